/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.application.callback;

import com.obvezo.framework.common.session.SessionCallbackType;

public class SessionCallbackResponse {
    public SessionCallbackResponse(SessionCallbackType type) {
    }
}
