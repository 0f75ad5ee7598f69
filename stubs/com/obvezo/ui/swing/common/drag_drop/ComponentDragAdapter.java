/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

/** Drags the data of a tree, text field or table. */
public abstract class ComponentDragAdapter extends DragDropAdapter {
    public ComponentDragAdapter(DragPane dragPane, String action) {
        super(dragPane, action);
    }
}
