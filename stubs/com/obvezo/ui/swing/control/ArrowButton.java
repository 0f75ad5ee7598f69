/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.control;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SystemResourceProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;

/** A button that moves the selected items from the side it points from to the other side. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ArrowButton extends JButton implements ActionListener {
    private static final long serialVersionUID = 1L;

    public enum ImageType { enabled, disabled, rollover, pressed }

    protected SwingResourceProvider resourceProvider;
    protected String sourceId;
    protected String targetId;
    protected ItemMover itemSource;
    protected ItemMover itemTarget;
    protected ArrowButtonOrientation arrowOrientation;
    private final Map<ArrowButtonOrientation, Map<ImageType, ImageIcon>> images =
            new EnumMap<ArrowButtonOrientation, Map<ImageType, ImageIcon>>(ArrowButtonOrientation.class);

    public ArrowButton(ArrowButtonOrientation orientation) {
        for (ArrowButtonOrientation o : ArrowButtonOrientation.values()) {
            images.put(o, new EnumMap<ImageType, ImageIcon>(ImageType.class));
            for (ImageType type : ImageType.values()) {
                images.get(o).put(type, drawArrow(o, type == ImageType.disabled ? Color.gray : Color.darkGray));
            }
        }
        setArrowOrientation(orientation);
        addActionListener(this);
    }

    public String getSourceId() { return sourceId; }

    public String getTargetId() { return targetId; }

    public ItemMover getItemSource() { return itemSource; }

    public ItemMover getItemTarget() { return itemTarget; }

    /**
     * Joins the button to the controls it moves items between; it follows their focus and
     * selection from then on.
     */
    public void setItems(ItemMover source, ItemMover target) {
        itemSource = source;
        itemTarget = target;
        for (ItemMover side : new ItemMover[] { source, target }) {
            final JComponent c = side.getComponent();
            Runnable follow = new Runnable() {
                public void run() { setArrowOrientationForSource(c); }
            };
            c.addFocusListener(new Follower(follow));
            if (c instanceof JTree) {
                ((JTree) c).addTreeSelectionListener(new Follower(follow));
            } else if (c instanceof JList) {
                ((JList) c).addListSelectionListener(new Follower(follow));
            } else if (c instanceof JTable) {
                ((JTable) c).getSelectionModel().addListSelectionListener(new Follower(follow));
            } else if (c instanceof JTextComponent) {
                ((JTextComponent) c).getDocument().addDocumentListener(new Follower(follow));
            }
        }
        setArrowOrientationForSource(source.getComponent());
    }

    /** Runs its task on any focus, selection or text change that it hears. */
    private static class Follower extends FocusAdapter implements TreeSelectionListener, ListSelectionListener, DocumentListener {
        private final Runnable task;

        Follower(Runnable task) { this.task = task; }

        @Override
        public void focusGained(FocusEvent e) { task.run(); }

        public void valueChanged(TreeSelectionEvent e) { task.run(); }

        public void valueChanged(ListSelectionEvent e) { task.run(); }

        public void insertUpdate(DocumentEvent e) { task.run(); }

        public void removeUpdate(DocumentEvent e) { task.run(); }

        public void changedUpdate(DocumentEvent e) { task.run(); }
    }

    public void setArrowOrientation(ArrowButtonOrientation orientation) {
        arrowOrientation = orientation;
        Map<ImageType, ImageIcon> icons = images.get(orientation);
        setIcon(icons.get(ImageType.enabled));
        setDisabledIcon(icons.get(ImageType.disabled));
        setRolloverIcon(icons.get(ImageType.rollover));
        setPressedIcon(icons.get(ImageType.pressed));
    }

    /** Loads the host's default arrow images, "arrow_<orientation>[_disabled]". */
    protected void loadButtonImages(SystemResourceProvider resources) {
        for (ArrowButtonOrientation o : ArrowButtonOrientation.values()) {
            URL url = resources.getImageURL("arrow_" + o);
            if (url != null) {
                images.get(o).put(ImageType.enabled, new ImageIcon(url));
            }
            url = resources.getImageURL("arrow_" + o + "_disabled");
            if (url != null) {
                images.get(o).put(ImageType.disabled, new ImageIcon(url));
            }
        }
        setArrowOrientation(arrowOrientation);
    }

    public void setItemImage(ImageType type, ArrowButtonOrientation orientation, ImageIcon image) {
        images.get(orientation).put(type, image);
        if (orientation == arrowOrientation) {
            setArrowOrientation(orientation);
        }
    }

    public ImageIcon getItemImage(ImageType type, ArrowButtonOrientation orientation) {
        return images.get(orientation).get(type);
    }

    /** Points the arrow away from the side that the source is, enabled while that side has a selection. */
    protected void setArrowOrientationForSource(Object source) {
        if (itemSource != null && (source == itemSource || source == itemSource.getComponent())) {
            setArrowOrientation(ArrowButtonOrientation.right);
            setEnabled(itemSource.hasSelection());
        } else if (itemTarget != null && (source == itemTarget || source == itemTarget.getComponent())) {
            setArrowOrientation(ArrowButtonOrientation.left);
            setEnabled(itemTarget.hasSelection());
        }
    }

    protected void setAccessibleContextName(SwingResourceProvider resources) {
        getAccessibleContext().setAccessibleName(getToolTipText());
    }

    public void actionPerformed(ActionEvent event) {
        boolean forward = arrowOrientation == ArrowButtonOrientation.right || arrowOrientation == ArrowButtonOrientation.down;
        ItemMover from = forward ? itemSource : itemTarget;
        ItemMover to = forward ? itemTarget : itemSource;
        if (from == null || to == null || !from.hasSelection()) {
            return;
        }
        List<Object> data = from.getTransferData(getName(), false);
        if (to.canTransfer(data)) {
            to.transferData(from.getTransferData(getName(), true));
            to.getComponent().requestFocusInWindow();
        }
    }

    private static ImageIcon drawArrow(ArrowButtonOrientation orientation, Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        int[] tipRight = { 12, 3, 3 };
        int[] sideRight = { 8, 2, 14 };
        switch (orientation) {
        case right: g.fillPolygon(tipRight, sideRight, 3); break;
        case left: g.fillPolygon(new int[] { 3, 12, 12 }, sideRight, 3); break;
        default: g.fillPolygon(sideRight, tipRight, 3); break;
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
