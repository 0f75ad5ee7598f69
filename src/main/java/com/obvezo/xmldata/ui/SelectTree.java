package com.obvezo.xmldata.ui;

import com.obvezo.xmldata.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A JTree where nodes can have bold font as well as normal font.
 * Bold font is controlled through the TreePath of the node.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SelectTree extends JTree {
    private static final long serialVersionUID = -40313640548621253L;

    protected DefaultTreeModel model;


    public SelectTree() {
        // initializes the tree root node with a dummy user object 
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Object");
        // The root holds a plain String rather than NodeData, so setRowTextBold ignores it and it
        // never renders bold.
        model = new DefaultTreeModel(root);
        setModel(model);
        setCellRenderer(new SelectTreeCellRenderer());

        setOpaque(false);
        // The viewport background is copied later, because the tree has no parent yet while its
        // constructor runs.
        setParentBackground();

        addMouseListener();
    }

    /*
     * Adds a node programmatically. All nodes have the bold text turned off when added.
     * 
     *    @param parent parent node.
     *    @param nodeText name of the node
     *    @return new node
     */
    public DefaultMutableTreeNode addNode(DefaultMutableTreeNode parent, String nodeText) {
        // Nodes go into the tree's node structure only. The model sends no insert event, so
        // callers must reload or notify the model before new nodes show.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeData(nodeText, false));
        parent.add(node);
        return node;
    }

    /**
     * Sets the boldness of the specified node's text.
     */
    public void setRowTextBold(TreePath path, boolean bold) {
        Object o = path.getLastPathComponent();
        if (o instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
            if (node.getUserObject() instanceof NodeData) {
                NodeData nodeData = (NodeData) node.getUserObject();
                nodeData.setBoldText(bold);
                // causes the renderer to be updated 
                Rectangle rect = getPathBounds(path);
                if (rect != null) {
                    repaint(rect);
                }
            }
        }
    }

    /**
     * Determines whether the text of the specified node is bold.
     */
    public boolean isRowTextBold(TreePath path) {
        boolean isBold = false;
        Object o = path.getLastPathComponent();
        if (o instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
            if (node.getUserObject() instanceof NodeData) {
                NodeData nodeData = (NodeData) node.getUserObject();
                isBold = nodeData.isBoldText();
            }
        }
        return isBold;
    }

    /**
     * When a mouse press does not hit a node, the closest row is looked up. If the press lies
     * within that row's vertical bounds, the event is re-sent to the tree at the row's left
     * edge so that the row reacts as if it had been clicked.
     */
    private void addMouseListener() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Point p = e.getPoint();
                int row = getRowForLocation(p.x, p.y);
                // A press to the right of a row's text, or in the indent, hits no row. This
                // retries using the nearest row.
                if (row == -1) {
                    // there is no row at that point - is the user anywhere in a row?        
                    row = getClosestRowForLocation(p.x, p.y);
                    if (row > -1) {
                        // ok, there is a row, so modify the event and send it on to the tree                 
                        TreePath path = getPathForRow(row);
                        Rectangle pathBounds = getPathBounds(path);
                        // getClosestRowForLocation returns a row even for a press below the last
                        // row, so the press is dropped unless it falls within that row's height.
                        if (p.y < pathBounds.y || p.y > pathBounds.getMaxY()) {
                            return;
                        }
                        // fake a mouse event so the tree thinks the user clicked on it 
                        MouseEvent newEvent = new MouseEvent(
                                (Component) e.getSource(),
                                e.getID(),
                                e.getWhen(),
                                e.getModifiers(),
                                pathBounds.x + 2,
                                p.y,
                                e.getClickCount(),
                                e.isPopupTrigger(),
                                e.getButton());
                        dispatchEvent(newEvent);
                    }
                }
            }

        });

    }

    /*
     * When the tree is displayed inside a viewport, the viewport's background is set
     * to the tree's background so that the area not covered by nodes matches the tree.
     */
    private void setParentBackground() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only a JViewport parent, such as a scroll pane's, is recoloured. Any other
                // parent keeps its own background.
                if (getParent() instanceof JViewport) {
                    getParent().setBackground(getBackground());
                }
            }
        });
    }

    /** 
     * Allows a tree selection to extend across the whole horizontal range.
     * Some look and feels only highlight the selection behind the text
     * instead of using the full width. To derive the color used for selection, the tree's
     * cell renderer is consulted.
     * 
     * @param g - graphics context
     */
    @Override
    protected void paintComponent(Graphics g) {
        Color oldColor = g.getColor();

        // The fill covers the tree in its own coordinates, whatever its offset in the parent
        // (a scrolled viewport gives a negative one).
        Rectangle bounds = new Rectangle(getSize());
        g.setColor(getBackground());
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                // for look and feels that only paint a partial background behind the text
                // we want to overlay a fill operation using the selection's color over the full width
                Color bknd = UIManager.getColor("Tree.selectionBackground");
                TreeCellRenderer renderer = getCellRenderer();
                if (renderer instanceof DefaultTreeCellRenderer) {
                    DefaultTreeCellRenderer dRenderer = (DefaultTreeCellRenderer) renderer;
                    bknd = dRenderer.getBackgroundSelectionColor();
                }
                Rectangle pathBounds = getPathBounds(path);
                // Rows that are not visible give null or empty bounds and are skipped.
                if (pathBounds != null && !pathBounds.isEmpty()) {
                    // Only the row's height is kept. Its x and width are widened to the full
                    // width, so the highlight spans the whole tree rather than just the label.
                    pathBounds.x = bounds.x;
                    pathBounds.width = bounds.width;
                    g.setColor(bknd);
                    g.fillRect(pathBounds.x, pathBounds.y, pathBounds.width, pathBounds.height);
                }
            }
        }

        // The colour is restored before the normal painting, so the JTree painting does not
        // inherit the selection colour.
        g.setColor(oldColor);
        // after preparing the background so that it appears under the selection,
        // allow the normal tree painting to take place
        super.paintComponent(g);
    }


    /**
     * User data for tree node containing node name and info about its text style.
     */
    class NodeData {
        private String nodeText;
        private boolean isBoldText;

        NodeData(String nodeText, boolean boldText) {
            this.nodeText = nodeText;
            isBoldText = boldText;
        }

        public boolean isBoldText() {
            return isBoldText;
        }

        public void setBoldText(boolean boldText) {
            isBoldText = boldText;
        }

        public String getNodeText() {
            return nodeText;
        }

        public void setNodeText(String nodeText) {
            this.nodeText = nodeText;
        }

        @Override
        public String toString() {
            return nodeText;
        }
    }

    /**
     * A customized TreeCellRenderer appropriate for those trees who wish to control the boldness of individual
     * nodes.
     */
    class SelectTreeCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = -3784082150874327319L;
        private Font normalFont = null;
        private Font boldFont = null;

        public SelectTreeCellRenderer() {
            super();
        }

        /**
         * This is the only method we need to modify.  We'll store a reference to the normal font (and
         * a bold one) and then set it if the value calls for it.
         */
        @Override
        public Component getTreeCellRendererComponent(
                JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
            super.getTreeCellRendererComponent(
                    tree, value, sel, expanded, leaf, row, hasFocus);
            boolean isBold = false;

            // get the normal font the first time through
            if (normalFont == null) {
                // The first font seen is cached as the normal font and reused for every later row,
                // so a later change to the tree's font does not reach this renderer.
                normalFont = getFont();
            }

            // if it is a SelectTree node then check whether it needs the bold font
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                if (node.getUserObject() instanceof NodeData) {
                    NodeData nodeData = (NodeData) node.getUserObject();
                    if (nodeData.isBoldText()) {
                        if (boldFont == null) {
                            // The bold font is derived once from the font current at that point,
                            // which is the cached normal font set on earlier calls, and is reused
                            // afterwards.
                            boldFont = getFont().deriveFont(Font.BOLD);
                        }
                        isBold = true;
                    }
                }
            }
            // The font is set on every call because one renderer component is shared by all rows,
            // and the previous row's font would otherwise carry over.
            setFont(isBold ? boldFont : normalFont);
            return this;
        }
    }

}
