/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.control;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A dialog tab built from the node's control specification. */
public class CustomControlPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public CustomControlPanel(LayoutManager layout) {
        super(layout);
    }
}
