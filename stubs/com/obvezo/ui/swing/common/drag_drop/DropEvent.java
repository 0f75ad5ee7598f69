/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Point;
import java.util.EventObject;

public class DropEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Point dropLocation;
    private final DragDropAdapter dragSourceAdapter;

    /** @param source the component that the drag started from */
    public DropEvent(Object source, Point dropLocation, DragDropAdapter dragSourceAdapter) {
        super(source);
        this.dropLocation = dropLocation;
        this.dragSourceAdapter = dragSourceAdapter;
    }

    /** In screen coordinates. */
    public Point getDropLocation() { return new Point(dropLocation); }

    public Object getTransferData() { return dragSourceAdapter.getTransferData(); }

    public DragDropAdapter getDragSourceAdapter() { return dragSourceAdapter; }
}
