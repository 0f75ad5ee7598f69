/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class SessionCallbackRequest {
    private final SessionCallbackType type;
    private final String helpLinkId;

    public SessionCallbackRequest(SessionCallbackType type, String helpLinkId, ExtensionObject extensionObject) {
        this.type = type;
        this.helpLinkId = helpLinkId;
    }

    public SessionCallbackType getType() { return type; }

    public String getHelpLinkId() { return helpLinkId; }
}
