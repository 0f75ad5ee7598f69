/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.common;

public class UICallbackRequest {
    private final String actionName;
    private final Object parameter;

    public UICallbackRequest(String actionName, Object parameter) {
        this.actionName = actionName;
        this.parameter = parameter;
    }

    public String getActionName() { return actionName; }

    public Object getParameter() { return parameter; }
}
