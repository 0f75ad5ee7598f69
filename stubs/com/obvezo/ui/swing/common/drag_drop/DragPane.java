/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** The glass pane that shows a drag and hands the drop to its drop listeners. */
public class DragPane extends JComponent {
    private static final long serialVersionUID = 1L;
    private final List<IDropListener> dropListeners = new ArrayList<IDropListener>();
    private BufferedImage image;
    private Point location;

    public static Cursor getNoDropCursor() {
        Cursor cursor = DragSource.DefaultMoveNoDrop;
        return cursor != null ? cursor : Cursor.getDefaultCursor();
    }

    public void addDropListener(IDropListener listener) { dropListeners.add(listener); }

    public void removeDropListener(IDropListener listener) { dropListeners.remove(listener); }

    void startDrag(BufferedImage dragImage) {
        image = dragImage;
        setVisible(true);
    }

    void dragTo(DragDropAdapter adapter, Point screenPoint) {
        Cursor cursor = null;
        for (IDropListener listener : new ArrayList<IDropListener>(dropListeners)) {
            Cursor c = listener.dragItemOver(screenPoint, adapter);
            if (c != null && (cursor == null || c == getNoDropCursor())) {
                cursor = c;
            }
        }
        setCursor(cursor != null ? cursor : getNoDropCursor());
        if (isShowing()) {
            location = new Point(screenPoint);
            SwingUtilities.convertPointFromScreen(location, this);
        }
        repaint();
    }

    void drop(DragDropAdapter adapter, Object source, Point screenPoint) {
        image = null;
        setVisible(false);
        setCursor(null);
        for (IDropListener listener : new ArrayList<IDropListener>(dropListeners)) {
            if (listener.canDrop(adapter)) {
                listener.itemDropped(new DropEvent(source, screenPoint, adapter));
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null && location != null) {
            g.drawImage(image, location.x + 8, location.y + 8, null);
        }
    }
}
