/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

public interface FrameworkSwingSupport {
    /** True when the host showed help for the dialog's current tab itself. */
    boolean helpRequested(ExtensionObjectSwingUI ui);
}
