/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.common;

public class UICallbackRequest {
    private final String actionName;

    public UICallbackRequest(String actionName, Object parameter) {
        this.actionName = actionName;
    }

    public String getActionName() { return actionName; }
}
