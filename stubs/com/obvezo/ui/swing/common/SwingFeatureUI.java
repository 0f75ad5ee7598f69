/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common;

public interface SwingFeatureUI {
    ControlManager getControlManager();
}
