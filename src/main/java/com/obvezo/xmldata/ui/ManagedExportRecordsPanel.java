/*
 * Connects a tree control and a read-only records text field so that a record can be dragged
 * between them inside a managed panel. The framework first calls initManagedPanel to store the
 * context, then createManagedUIElement to build the tree, and setExtensionSwingUI must also be
 * called before the button setup or preview handling runs. The records field is found lazily by
 * climbing the tree's parent chain and searching by name, so the tree must already sit in its
 * final layout when that lookup first runs. Drag adapters and drop listeners are attached when the
 * tree or field gains focus, and they are registered on a DragPane installed as the root pane's
 * glass pane. Dropping a single tree item on the field sets its text and the tree's record node,
 * and dragging the field back to the tree empties it, which clears that node again.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.common.FeatureUI;
import com.obvezo.ui.swing.common.DialogUtil;
import com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragDropAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragPane;
import com.obvezo.ui.swing.common.drag_drop.DropEvent;
import com.obvezo.ui.swing.common.drag_drop.IDropListener;
import com.obvezo.xmldata.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n\u00a9 Copyright Northwind Software 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
public class ManagedExportRecordsPanel implements ManagedPanel {
    /**
     * Serves as the only instance id that createManagedUIElement answers, and as the tree's UI
     * element name.
     */
    public static final String TREE_NAME = "recordTree";
    /**
     * Component name searched for below the tree's fifth ancestor to locate the records field.
     */
    public static final String RECORDS_NAME = "xmlExport.records";
    /**
     * Key for the move-row button's lookup and tooltip, and the matching action given to both drag
     * adapters.
     */
    public static final String RECORDROWBUTTON_NAME = "moveRecordRowButton";

    // ------------ PRIVATE DATA AND METHODS -----------------
    private ManagedTree tree = null;
    /**
     * Resolved on first use by initializeRecordsField and cached; null before that and after
     * disposeManagedPanel.
     */
    private JTextComponent recordsField = null;
    /**
     * Each adapter and listener pair is rebuilt whenever the root pane's glass pane differs from
     * the DragPane the adapter was created for.
     */
    private TreeDragAdapter treeDragAdapter = null;
    private TreeDropListener treeDropListener = null;
    private RecordsDragAdapter recordsDragAdapter = null;
    private TextBoxDropListener textBoxDropListener = null;
    /**
     * Required by findComponent(String) and setupMoveRowButton, so it must be set before the
     * field's text is removed or the button is configured.
     */
    private ExtensionObjectSwingUI extensionSwingUI = null;

    /**
     * Set by initManagedPanel and read by setupTreeControl, so initialization has to come before
     * createManagedUIElement.
     */
    private ManagedPanelContext context;

    /**
     * Re-checks the records field and clears the tree's record node if the field is empty.
     */
    public void recordChanged() {
        handleRecordChange();
    }

    /**
     * Requires the tree from createManagedUIElement; before that the tree field is null.
     */
    public void setTreeData(String content, String rootName) {
        ManagedTree.CatalogInfo info = new ManagedTree.CatalogInfo(content, rootName);
        tree.setData(info);
    }

    
    @Override
    public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) {
        this.context = context;
    }

    @Override
    public ManagedUIElement createManagedUIElement(String instanceId) {
        ManagedUIElement uiElement = null;
        // Any id other than TREE_NAME gets null, and no other element is created.
        if (TREE_NAME.equals(instanceId))
            uiElement = setupTreeControl(context);
        return uiElement;
    }

    @Override
    public void disposeManagedPanel() {
        tree = null;
        recordsField = null;
    }

    
    public void setExtensionSwingUI(ExtensionObjectSwingUI extensionSwingUI) {
        this.extensionSwingUI = extensionSwingUI;
        // The button is searched among the extension UI's focusable components, so the field above
        // must be assigned first; no match leaves the button untouched.
        Component comp = this.findComponent(RECORDROWBUTTON_NAME);
        if (comp != null) {
            setupMoveRowButton((JComponent)comp);
        }
    }

    @SuppressWarnings({ "unchecked"})
    private ManagedUIElement setupTreeControl(ManagedPanelContext context) {
        // Selection is restricted to one row, and the drag adapters are not added here but on
        // first focus, because a root pane and glass pane only exist once the tree is shown.
        tree = new ManagedTree();
        tree.setExtensionObject(context.getExtensionObjectUI().getExtensionObject());
        tree.initUIElement(TREE_NAME, context.getExtensionObjectUI().getSwingResourceProvider());
        TreeSelectionModel selmodel = tree.getSelectionModel();
        selmodel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                checkDragAdapters();
            }
        });
        return tree;
    }

    private void setupMoveRowButton(JComponent button) {
        SwingResourceProvider provider = extensionSwingUI.getSwingResourceProvider();
        // With no provider the button keeps its current tooltip.
        if (provider != null) {
            String toolTipText = provider.getTooltip(RECORDROWBUTTON_NAME);
            button.setToolTipText(toolTipText);
            if (button.getAccessibleContext() != null) {
                // The tooltip text doubles as the accessible name when an accessible context
                // exists.
                button.getAccessibleContext().setAccessibleName(toolTipText);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initializeRecordsField() {
        // Runs the search only once; later calls reuse the cached field.
        if (recordsField != null) {
            return;
        }
        // Go up the component hierarchy in order to find the "records" control.
        // Note: the following code depends on the layout of the panel around the tree.
        Container parent = tree.getParent().getParent();
        // Five getParent steps in total; if the layout changes and the name is not found below
        // that ancestor, setupRecordsField receives null and fails on its first call.
        parent = parent.getParent();
        parent = parent.getParent();
        parent = parent.getParent();
        Component comp = findComponent(parent, RECORDS_NAME);
        setupRecordsField((JComponent) comp);
    }

    private void setupRecordsField(JComponent comp) {
        // The cast requires the component named RECORDS_NAME to be a text component.
        recordsField = (JTextComponent) comp;
        //
        // The field stays focusable, but users will not be able to type into it.
        //
        recordsField.setEditable(false);
        recordsField.setBackground(Color.white);
        // Every document change re-runs handleRecordChange, so emptying the field in any way also
        // clears the tree's record node.
        recordsField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent evt) {
                handleRecordChange();
            }
            public void insertUpdate(DocumentEvent evt) {
                handleRecordChange();
            }
            public void removeUpdate(DocumentEvent evt) {
                handleRecordChange();
                // A removal also empties the preview control and disables the preview button;
                // setText on a non-empty field removes before inserting, so replacing a record
                // resets the preview as well.
                extensionSwingUI.setControlValue("xmlPreview.preview_xml", "");
                Component buttonComp = findComponent("previewExport");
                if (buttonComp != null) {
                    buttonComp.setEnabled(false);
                }
            }
        });
        recordsField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                checkDragAdapters();
                // The select-all is queued for later so it runs after the focus event has been
                // handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        recordsField.selectAll();
                    }
                });
            }
        });
    }

    private void handleRecordChange() {
        initializeRecordsField();
        // For example, after setText("") the length is 0 and a non-null record node is reset to
        // null; any non-empty text leaves the node unchanged.
        if (recordsField.getDocument().getLength() == 0) {
            if (tree.getRecordNode() != null) {
                tree.setRecordNode(null);
            }
        }
    }

    @SuppressWarnings({ "unchecked" })
    private void checkDragAdapters() {
        if (tree.getRootPane() != null) { 
            DragPane dragPane = getDragPane(tree);
            if (dragPane != null && (treeDragAdapter == null || dragPane != treeDragAdapter.getDragPane())) {
                DragPane oldDragPane = null;
                if (treeDragAdapter != null) {
                    oldDragPane = treeDragAdapter.getDragPane();
                    oldDragPane.removeMouseListener(treeDragAdapter);
                    tree.removeMouseListener(treeDragAdapter);
                    tree.removeMouseMotionListener(treeDragAdapter);
                }
                treeDragAdapter = new TreeDragAdapter(dragPane, RECORDROWBUTTON_NAME);
                String javaVersion = System.getProperty("java.specification.version");
                // Plain string comparison: "1.5" sorts before "1.6" and takes the DialogUtil path,
                // while "1.8" or "17" sort after and get ordinary listeners.
                if (javaVersion != null && javaVersion.compareTo("1.6") < 0) {
                    DialogUtil.modifyMouseInputListeners(tree, treeDragAdapter);
                } else {
                    tree.addMouseListener(treeDragAdapter);    
                    tree.addMouseMotionListener(treeDragAdapter);    
                }
                // The old drop listener is removed from the pane it was added to, not from the new
                // one.
                if (treeDropListener != null && oldDragPane != null) {
                    oldDragPane.removeDropListener(treeDropListener);
                }
                treeDropListener = new TreeDropListener();
                dragPane.addDropListener(treeDropListener);
            }
        }
        initializeRecordsField();
        if (recordsField.getRootPane() != null) { 
            DragPane dragPane = getDragPane(recordsField);
            if (dragPane != null && (recordsDragAdapter == null || dragPane != recordsDragAdapter.getDragPane())) {
                DragPane oldDragPane = null;
                if (recordsDragAdapter != null) {
                    oldDragPane = recordsDragAdapter.getDragPane();
                    oldDragPane.removeMouseListener(recordsDragAdapter);
                    recordsField.removeMouseListener(recordsDragAdapter);
                    recordsField.removeMouseMotionListener(recordsDragAdapter);
                }
                recordsDragAdapter = new RecordsDragAdapter(dragPane, RECORDROWBUTTON_NAME);
                // The field always goes through DialogUtil, whatever the Java version.
                DialogUtil.modifyMouseInputListeners(recordsField, recordsDragAdapter);
                if (textBoxDropListener != null && oldDragPane != null) {
                    oldDragPane.removeDropListener(textBoxDropListener);
                }
                textBoxDropListener = new TextBoxDropListener();
                dragPane.addDropListener(textBoxDropListener);
            }
        }
    }

    private DragPane getDragPane(JComponent comp) {
        // Reuses the root pane's glass pane if it is already a DragPane, otherwise installs a new
        // one, so the tree and field in one window share a pane; callers check that a root pane
        // exists first.
        DragPane dragPane = null;
        if (! (comp.getRootPane().getGlassPane() instanceof DragPane)) {
            dragPane = new DragPane();
            comp.getRootPane().setGlassPane(dragPane);
        } else {
            dragPane = (DragPane)comp.getRootPane().getGlassPane();
        }
        return dragPane;
    }

    private Component findComponent(Container parent, String instanceID) {
        // Depth-first search in child order: the first component with a matching name wins, every
        // Container child is searched in turn, and null means no match.
        Component result = null;
        Component[] comps = parent.getComponents();
        for (Component comp : comps) {
            if (instanceID.equals(comp.getName())) {
                result = comp;
                break;
            } else if (comp instanceof Container) {
                result = findComponent((Container) comp, instanceID);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Component findComponent(String theName) {
        // Looks only at the extension UI's focusable components, which requires that UI to be a
        // FeatureUI; returns null when no name matches.
        FeatureUI featureUI = (FeatureUI) extensionSwingUI;
        List<Object> components = featureUI.getFocusableComponents();
        for (Object element : components) {
            if (element instanceof Component && theName.equals(((Component) element).getName())) {
                return (Component) element;
            }

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    class TreeDragAdapter extends ComponentDragAdapter {

        public TreeDragAdapter(DragPane dragPane, String theMatchingAction) {
            super(dragPane, theMatchingAction);
        }

        protected void acquireTransferData() {
            // TextBoxDropListener later accepts this data only if it is a list of exactly one
            // element.
            mTransferData = tree.getTransferData("", true);
        }

        @SuppressWarnings("deprecation")
        protected BufferedImage getDragImage(Component theComponent) {
            // A null selection becomes an empty array, and sorting keeps the stacked cells in
            // on-screen row order.
            int[] selRows = tree.getSelectionRows();
            if (selRows == null) {
                selRows = new int[0];
            }
            Arrays.sort(selRows);
            int totalWidth = 0;
            int totalHeight = 0;
            // First pass measures only: width is the widest cell and height the sum, so cells of
            // 80x16 and 120x16 give 120x32.
            for (int i = 0; i < selRows.length; i++) {
                int row = selRows[i];
                TreePath path = tree.getPathForRow(row);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Component rendererComp = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.buildPath(path, "any"), true, tree.isExpanded(path), node.isLeaf(), row, false);
                Dimension dim = rendererComp.getPreferredSize();
                totalWidth = Math.max(totalWidth, dim.width);
                totalHeight += dim.height;
            }
            // With no selection both sizes stay 0, and the minimum of 2 keeps the image size
            // valid, since BufferedImage rejects zero dimensions.
            totalWidth = Math.max(totalWidth, 2);
            totalHeight = Math.max(totalHeight, 2);
            BufferedImage bufferedImage = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bufferedImage.getGraphics();
            for (int i = 0; i < selRows.length; i++) {
                int row = selRows[i];
                TreePath path = tree.getPathForRow(row);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Component rendererComp = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.buildPath(path, "any"), true, tree.isExpanded(path), node.isLeaf(), row, false);
                Dimension dim = rendererComp.getPreferredSize();
                // Each renderer is sized and painted at the origin, then the origin moves down by
                // its height so the next row draws below it.
                rendererComp.setSize(dim);
                rendererComp.paint(g);
                g.translate(0, dim.height);
            }
            g.dispose();
            return bufferedImage;
        }
    }

    @SuppressWarnings("unchecked")
    class TreeDropListener implements IDropListener {

        public boolean canDrop(DragDropAdapter theAdapter) {
            // Accepts drags from any adapter except the tree's own, so a tree item cannot be
            // dropped back onto the tree.
            return ! (theAdapter instanceof TreeDragAdapter);
        }

        public boolean contains(Point theScreenPoint) {
            // Tree bounds are relative to its parent, so the corner is converted to screen
            // coordinates before testing the point.
            Rectangle rect = tree.getBounds();
            Point loc = rect.getLocation();
            SwingUtilities.convertPointToScreen(loc, tree.getParent());
            rect.setLocation(loc);
            return rect.contains(theScreenPoint);
        }

        public Cursor dragItemOver(Point theScreenPoint, DragDropAdapter theAdapter) {
            // While the records field is being dragged, the no-drop cursor shows over the field
            // itself and the default cursor everywhere else.
            if ((theAdapter instanceof RecordsDragAdapter)) {
                initializeRecordsField();
                if (controlContains(recordsField, theScreenPoint)) {
                    return DragPane.getNoDropCursor();
                }
                return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
            if (contains(theScreenPoint)) {
                return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }
            return null;
        }

        @SuppressWarnings({ "deprecation" })
        public void itemDropped(DropEvent theDropEvent) {
            // Only drags whose source is the records field are handled; any other source returns
            // without changes.
            boolean removeFromRecords = theDropEvent.getSource() == recordsField;
            if (controlContains(recordsField, theDropEvent.getDropLocation())) {
                // Dropping back onto the records field does nothing
                return;
            }
            if (theDropEvent.getSource() == recordsField) {
                Object obj = theDropEvent.getTransferData();
                // Clearing the field needs a non-empty list as transfer data; the resulting
                // removal event resets the record node and the preview, then focus moves to the
                // tree.
                if ((obj instanceof List) && ((List<?>) obj).size() >= 1) {
                    if (removeFromRecords) {
                        recordsField.setText("");
                    }
                    tree.requestFocusInWindow();
                }
            }
        }

        boolean controlContains(JComponent theControl, Point theScreenPoint) {
            // Same parent-to-screen conversion as contains, for any control.
            Rectangle rect = theControl.getBounds();
            Point loc = rect.getLocation();
            SwingUtilities.convertPointToScreen(loc, theControl.getParent());
            rect.setLocation(loc);
            return rect.contains(theScreenPoint);
        }
    }

    @SuppressWarnings({ "unchecked"})
    class RecordsDragAdapter extends ComponentDragAdapter {

        RecordsDragAdapter(DragPane theDragPane, String theMatchingAction) {
            super(theDragPane, theMatchingAction);
        }

        public void mousePressed(MouseEvent theEvent) {
            // After the base handling, a press on the field selects all its text and focuses it,
            // so the whole value is what gets dragged.
            super.mousePressed(theEvent);
            initializeRecordsField();
            recordsField.selectAll();
            recordsField.requestFocusInWindow();
        }

        public void acquireTransferData() {
            // Transfer data is always a one-element list holding the field's current text, even
            // when that text is empty.
            ArrayList<Object> obj = new ArrayList<Object>();
            obj.add(recordsField.getText());
            mTransferData = obj;
        }

        protected BufferedImage getDragImage(Component theComponent) {
            initializeRecordsField();
            // The image is the text's pixel width plus 4 and the component's height; the component
            // paints from the left, so only that part shows, and empty text gives an image 4
            // pixels wide.
            int width = SwingUtilities.computeStringWidth(recordsField.getFontMetrics(recordsField.getFont()), recordsField.getText());
            BufferedImage bufferedImage = new BufferedImage(width + 4, theComponent.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = bufferedImage.getGraphics();
            theComponent.paint(g);
            g.dispose();
            return bufferedImage;
        }
    }

    @SuppressWarnings({ "unchecked" })
    class TextBoxDropListener implements IDropListener {

        public boolean canDrop(DragDropAdapter theAdapter) {
            // True only for tree drags carrying exactly one item; a list of two items or data that
            // is not a list is rejected.
            boolean rightCount = false;
            Object dropdata = theAdapter.getTransferData();
            if (dropdata instanceof List) {
                rightCount = ((List<?>) dropdata).size() == 1;
            }
            return (theAdapter instanceof TreeDragAdapter) && rightCount;
        }

        public boolean contains(Point theScreenPoint) {
            initializeRecordsField();
            Rectangle rect = recordsField.getBounds();
            Point loc = rect.getLocation();
            SwingUtilities.convertPointToScreen(loc, recordsField.getParent());
            rect.setLocation(loc);
            return rect.contains(theScreenPoint);
        }

        public Cursor dragItemOver(Point theScreenPoint, DragDropAdapter theAdapter) {
            if (contains(theScreenPoint)) {
                if (!(theAdapter instanceof RecordsDragAdapter)) {
                    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                }
            }
            return null;
        }

        @SuppressWarnings({ "deprecation" })
        public void itemDropped(DropEvent theDropEvent) {
            if (!contains(theDropEvent.getDropLocation())) {
                // The drop has to happen inside the records field
                return;
            }
            initializeRecordsField();
            String totalKey = null;
            Object obj = theDropEvent.getTransferData();
            if ((obj instanceof List) && ((List<?>) obj).size() >= 1) {
                // Drops that start from the field itself leave it unchanged.
                if (theDropEvent.getSource() != recordsField) {
                    totalKey = ((List<?>) obj).get(0).toString();
                    // Everything from the last "@" on is cut, so "a@b@c" becomes "a@b"; text
                    // without "@" is kept whole.
                    if (totalKey.contains("@")) {
                        totalKey = totalKey.substring(0, totalKey.lastIndexOf("@"));
                    }
                    // Setting the text fires the document listener, which runs handleRecordChange
                    // and, if old text was removed, resets the preview.
                    recordsField.setText(totalKey);
                    recordsField.selectAll();
                    recordsField.requestFocusInWindow();
                    // The tree's current selection path becomes the record node that an empty
                    // field later clears.
                    tree.setRecordNode(tree.getSelectionPath());
                }
            }
        }
    }

}
