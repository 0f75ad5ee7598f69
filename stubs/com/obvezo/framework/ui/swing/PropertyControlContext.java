/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

public interface PropertyControlContext {
    ExtensionObjectSwingUI getExtensionObjectUI();

    void notifyControlValueChanged(String controlName);
}
