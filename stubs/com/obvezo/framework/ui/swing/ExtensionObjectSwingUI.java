/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** The host's dialog of a node. */
public interface ExtensionObjectSwingUI {
    SwingResourceProvider getSwingResourceProvider();

    ExtensionObject getExtensionObject();

    JComponent getRootComponent();

    ManagedPanel getManagedPanel(String id);

    PropertyControl getPropertyControl(String id);

    Object getControlValue(String id);

    void setControlValue(String id, Object value);

    Properties getControlValues();

    JTabbedPane getJTabbedPane();

    UICallbackRequest newUICallbackRequest(String actionName, Object parameter);

    Object invokeUICallback(UICallbackRequest request);
}
