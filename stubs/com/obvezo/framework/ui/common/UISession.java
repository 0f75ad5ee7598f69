/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.common;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;

public interface UISession {
    Object handleCallback(SessionCallbackRequest request, SessionCallbackResponse response);

    Object getFrameworkUISupport();
}
