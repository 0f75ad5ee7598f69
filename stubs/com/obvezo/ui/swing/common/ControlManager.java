/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common;

import com.obvezo.core.property.PropertySetProvider;

public interface ControlManager {
    PropertySetProvider getPropertySetProvider();
}
