/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Cursor;
import java.awt.Point;

public interface IDropListener {
    boolean canDrop(DragDropAdapter dragSource);

    boolean contains(Point screenPoint);

    /** The cursor to show over the point, or null when this listener has no say there. */
    Cursor dragItemOver(Point screenPoint, DragDropAdapter dragSource);

    void itemDropped(DropEvent event);
}
