/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.common;

import java.util.List;

public interface FeatureUI {
    List<Object> getFocusableComponents();
}
