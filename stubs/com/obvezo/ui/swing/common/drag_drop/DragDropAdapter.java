/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;

/**
 * Drags from one component: on a mouse drag it takes the data, shows the drag image on the
 * DragPane and, on release, drops it there.
 */
public abstract class DragDropAdapter extends MouseAdapter {
    private final DragPane dragPane;
    private Component dragSource;
    private boolean dragging;
    protected Object mTransferData;

    protected DragDropAdapter(DragPane dragPane, String action) {
        this.dragPane = dragPane;
    }

    public DragPane getDragPane() { return dragPane; }

    public Object getTransferData() { return mTransferData; }

    protected abstract void acquireTransferData();

    protected BufferedImage getDragImage(Component component) {
        BufferedImage image = new BufferedImage(Math.max(component.getWidth(), 1), Math.max(component.getHeight(), 1),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        dragSource = event.getComponent();
        dragging = false;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        if (dragSource == null) {
            return;
        }
        if (!dragging) {
            mTransferData = null;
            acquireTransferData();
            if (mTransferData == null || (mTransferData instanceof Collection && ((Collection<?>) mTransferData).isEmpty())) {
                dragSource = null;
                return;
            }
            dragging = true;
            dragPane.startDrag(getDragImage(dragSource));
        }
        dragPane.dragTo(this, event.getLocationOnScreen());
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (dragging) {
            dragging = false;
            dragPane.drop(this, dragSource, event.getLocationOnScreen());
        }
        dragSource = null;
    }

}
