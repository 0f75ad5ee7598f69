/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.session.SessionCallbackType;

public class SessionCallbackRequest {
    private final String helpLinkId;

    public SessionCallbackRequest(SessionCallbackType type, String helpLinkId, ExtensionObject extensionObject) {
        this.helpLinkId = helpLinkId;
    }

    public String getHelpLinkId() { return helpLinkId; }
}
