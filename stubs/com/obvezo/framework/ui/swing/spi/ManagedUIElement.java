/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing.spi;

import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.util.List;

import javax.swing.JComponent;

public interface ManagedUIElement extends ItemMover<Object> {
    JComponent getLayoutComponent();

    List<JComponent> getFocusComponents();

    void initUIElement(String id, SwingResourceProvider resources);
}
