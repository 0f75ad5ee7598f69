/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common;

import com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragPane;
import com.obvezo.ui.swing.common.drag_drop.ListDragAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class DialogUtil {
    public static Insets getStandardDialogInsets() { return new Insets(12, 12, 12, 12); }

    public static Insets getStandardButtonInsets() { return new Insets(2, 5, 2, 5); }

    public static int getMainButtonGap() { return 10; }

    public static void addUsingGBL(JPanel panel, Component component, GridBagConstraints gbc,
            int x, int y, int w, int h, int anchor, Insets insets) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = anchor;
        gbc.insets = insets == null ? new Insets(0, 0, 0, 0) : insets;
        panel.add(component, gbc);
    }

    /** The host groups a dialog's command buttons; here the panel that holds them is group enough. */
    public static void createCmdButtonGroup(JPanel panel) {
    }

    public static void normalizeButtonWidths(JPanel panel) {
        int width = 0;
        for (Component c : panel.getComponents()) {
            if (c instanceof AbstractButton) {
                width = Math.max(width, c.getPreferredSize().width);
            }
        }
        for (Component c : panel.getComponents()) {
            if (c instanceof AbstractButton) {
                c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
            }
        }
    }

    /** Hands the component's mouse input to the drag adapter. */
    public static void modifyMouseInputListeners(JComponent component, ComponentDragAdapter adapter) {
        component.addMouseListener(adapter);
        component.addMouseMotionListener(adapter);
    }

    public static void addDragAdapters(DragPane dragPane, JList list) {
        ListDragAdapter adapter = new ListDragAdapter(dragPane, list);
        list.addMouseListener(adapter);
        list.addMouseMotionListener(adapter);
    }

    public static void removeDragAdapters(DragPane dragPane, JList list) {
        for (MouseListener listener : list.getMouseListeners()) {
            if (listener instanceof ListDragAdapter && ((ListDragAdapter) listener).getDragPane() == dragPane) {
                list.removeMouseListener(listener);
                list.removeMouseMotionListener((ListDragAdapter) listener);
            }
        }
    }
}
