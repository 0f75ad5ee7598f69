/*
 * Shows a catalog string as a Swing tree and maps tree nodes to field names. Setting a CatalogInfo
 * rebuilds the tree: the catalog is parsed, one Node's skeleton is picked by root name, and each
 * element becomes a node labelled by its tag, with its non-"path" attributes as "@" children when
 * attributes are shown. Each node's XPath is derived from the labels along its tree path, so the
 * records node is kept as a path string and found again after each rebuild. Mapping changes reach
 * the NodeMapListeners unless notifications are switched off, and for transfers the tree hands out
 * XPaths or mapped field names.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.xmldata.peer.DataModelParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows the catalog of an XML document or schema (see DataModelParser for its format) as a
 * tree of elements and "@" attributes, and hands out the absolute XPaths of its nodes.
 * A node can be mapped to a field, and one node can be marked as the records node.
 */
public class ManagedTree extends SelectTree implements ManagedUIElement {
    private static final long serialVersionUID = 1L;
    /**
     * "Node" tags one root's skeleton in the catalog; "path" is the attribute holding each
     * element's own XPath, so it is never shown as an attribute node.
     */
    private static final String NODE = "Node";
    private static final String PATH = "path";

    /**
     * Null until setData gets a CatalogInfo; while null, buildNodes leaves the tree without a
     * root.
     */
    private CatalogInfo catalogInfo = null;
    private boolean showAttributes = true;
    /**
     * When false, setNodeField still changes the node but fires no mapping events.
     */
    private boolean notifyChanges = true;
    /**
     * The TreePath points at node objects of the current model only, so recordPath keeps the same
     * node as an XPath string that buildNodes looks up in each new tree.
     */
    private TreePath recordNode = null;
    private String recordPath = null;
    /**
     * Each notification loop walks a copy, so a listener added during a notification is first
     * called on the next event.
     */
    private final List<NodeMapListener> nodeMapListeners = new ArrayList<NodeMapListener>();
    private SwingResourceProvider resources;
    /**
     * Made on first request and reused, so the tree sits in a single scroll pane.
     */
    private JPanel layoutPanel;

    /**
     * The catalog to show and the name of its root.
     */
    public static class CatalogInfo {
        private final String catalog;
        private final String rootName;

        public CatalogInfo(String catalog, String rootName) {
            // Nulls become empty strings so findRootElement can call length and equals on both
            // without checks.
            this.catalog = catalog == null ? "" : catalog;
            this.rootName = rootName == null ? "" : rootName;
        }

        public String getCatalog() {
            return catalog;
        }

        public String getRootName() {
            return rootName;
        }
    }

    /**
     * The user object of every node: the element's name or "@" + the attribute's name,
     * and the field mapped to it.
     */
    public class XmlNodeData extends NodeData {
        /**
         * Null and empty both mean the node is unmapped, as hasMappedSelection and setNodeField
         * treat them.
         */
        private String fieldName;

        XmlNodeData(String nodeText) {
            super(nodeText, false);
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    public ManagedTree() {
        // Until setData supplies a catalog the tree has no root and shows nothing.
        model.setRoot(null);
    }

    /**
     * The tree shows the catalog it is given and needs nothing of the node itself.
     */
    public void setExtensionObject(ExtensionObject extensionObject) {
    }

    public SwingResourceProvider getResources() {
        return resources;
    }

    /**
     * Shows the catalog held by a CatalogInfo, the records node kept where the new tree has it,
     * then tells the listeners that the tree is loaded.
     */
    public void setData(Object data) {
        // Listeners are told the tree is loaded even when data is not a CatalogInfo and nothing
        // was rebuilt.
        if (data instanceof CatalogInfo) {
            catalogInfo = (CatalogInfo) data;
            buildNodes();
        }
        for (NodeMapListener listener : new ArrayList<NodeMapListener>(nodeMapListeners)) {
            listener.notifyTreeLoaded();
        }
    }

    public boolean isShowAttributes() {
        return showAttributes;
    }

    /**
     * Shows or hides the attribute nodes: the same catalog is seen anew, the records node kept.
     */
    public void setShowAttributes(boolean showAttributes) {
        this.showAttributes = showAttributes;
        // The rebuilt nodes carry no field names of their own; handleFieldPath is where a subclass
        // can set them again.
        buildNodes();
    }

    /**
     * Builds the whole node tree and installs it before running handleFieldPath over it in
     * preorder, so the hook sees each node with its complete path to the root.
     */
    private void buildNodes() {
        DefaultMutableTreeNode root = null;
        Element rootElement = catalogInfo == null ? null : findRootElement(catalogInfo.getCatalog(), catalogInfo.getRootName());
        if (rootElement != null) {
            root = createNode(rootElement);
        }
        model.setRoot(root);
        if (root != null) {
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
                handleFieldPath((DefaultMutableTreeNode) e.nextElement());
            }
        }
        // getRowCount is read on every pass and expanding a row inserts its children below it, so
        // the loop reaches and expands every node, not only the first level.
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
        if (recordPath != null) {
            DefaultMutableTreeNode node = findNode(recordPath);
            // The old TreePath belongs to the discarded tree; clearing it first keeps
            // setRecordNode from un-bolding it. If the path is absent now, such as an attribute
            // while attributes are hidden, setRecordNode(null) also drops recordPath, so that
            // records node is not restored later.
            recordNode = null;
            setRecordNode(node == null ? null : new TreePath(node.getPath()));
        }
    }

    /**
     * Returns the first element inside the Node whose name attribute equals rootName, else that of
     * the first Node; for Nodes "orders" and "catalogue", "catalogue" gives the catalogue skeleton
     * and any other name the orders one. An empty or unparsable catalog, or one with no Node,
     * gives null.
     */
    private static Element findRootElement(String catalog, String rootName) {
        if (catalog.length() == 0) {
            return null;
        }
        try {
            Element first = null;
            for (Node n = DataModelParser.buildDOM(catalog).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && NODE.equals(n.getNodeName())) {
                    Element skeleton = firstElement(n);
                    if (first == null) {
                        first = skeleton;
                    }
                    if (rootName.equals(((Element) n).getAttribute("name"))) {
                        return skeleton;
                    }
                }
            }
            return first;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Skips text such as whitespace between tags and returns the first child element, or null.
     */
    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private DefaultMutableTreeNode createNode(Element element) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new XmlNodeData(element.getTagName()));
        if (showAttributes) {
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attribute = (Attr) attributes.item(i);
                if (!PATH.equals(attribute.getName())) {
                    node.add(new DefaultMutableTreeNode(new XmlNodeData("@" + attribute.getName())));
                }
            }
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                node.add(createNode((Element) n));
            }
        }
        return node;
    }

    /**
     * Called for each node that the tree makes, once the nodes are in place.
     */
    protected void handleFieldPath(DefaultMutableTreeNode newNode) {
    }

    /**
     * Linear preorder search that rebuilds each node's XPath and returns the first node whose
     * XPath equals the given one, or null when the tree is empty or nothing matches.
     */
    private DefaultMutableTreeNode findNode(String xpath) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        if (root == null) {
            return null;
        }
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (buildPath(new TreePath(node.getPath()), "any").equals(xpath)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Lets the user choose the root when the catalog has several.
     *
     * @return the chosen root's name, the only one, or "" when the catalog has none
     */
    public static String locateRootNodeName(Container owner, String catalog, SwingResourceProvider resources,
            ExtensionObject extensionObject, UISession session) {
        // Collects the name attribute of each Node under the catalog's top element; a parse
        // failure leaves the list empty.
        Vector<String> names = new Vector<String>();
        try {
            for (Node n = catalog.length() == 0 ? null : DataModelParser.buildDOM(catalog).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && NODE.equals(n.getNodeName())) {
                    names.add(((Element) n).getAttribute("name"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no names the result is "" and with one it is that name, so the dialog only appears
        // when there is a choice to make.
        if (names.size() < 2) {
            return names.isEmpty() ? "" : names.get(0);
        }
        // The owner's type picks the constructor; an owner that is neither a JDialog nor a JFrame
        // passes a null frame.
        RootSelectionDlg dlg = owner instanceof JDialog
                ? new RootSelectionDlg((JDialog) owner, names, resources, extensionObject, session)
                : new RootSelectionDlg(owner instanceof JFrame ? (JFrame) owner : null, names, resources, extensionObject, session);
        dlg.setVisible(true);
        // The choice is read once setVisible returns.
        return dlg.getSelectedRootName();
    }

    /**
     * @return the node's absolute XPath, such as "/orders/order/@id"
     */
    public String buildPath(TreePath path, String controlName) {
        // Appends "/" and each component's user object from the root down; nodes orders, order and
        // @id give "/orders/order/@id". The result is absolute only because the tree's root is the
        // catalog's top element.
        StringBuilder xpath = new StringBuilder();
        for (Object component : path.getPath()) {
            xpath.append('/').append(((DefaultMutableTreeNode) component).getUserObject());
        }
        return xpath.toString();
    }

    public TreePath getRecordNode() {
        return recordNode;
    }

    /**
     * Marks the records node bold; null clears it.
     */
    public void setRecordNode(TreePath path) {
        // The previous row is un-bolded and repainted through nodeChanged before the new one is
        // bolded, so only one row is bold as the records node.
        if (recordNode != null) {
            setRowTextBold(recordNode, false);
            model.nodeChanged((DefaultMutableTreeNode) recordNode.getLastPathComponent());
        }
        recordNode = path;
        // Kept as text as well, for buildNodes to find the node again after a rebuild.
        recordPath = path == null ? null : buildPath(path, "any");
        if (path != null) {
            setRowTextBold(path, true);
            model.nodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
        }
    }

    public void addNodeMapListener(NodeMapListener listener) {
        nodeMapListeners.add(listener);
    }

    public void setNotifyChanges(boolean notifyChanges) {
        this.notifyChanges = notifyChanges;
    }

    /**
     * Maps the field to the node; null unmaps it.
     */
    public void setNodeField(DefaultMutableTreeNode node, String fieldName) {
        XmlNodeData data = (XmlNodeData) node.getUserObject();
        String oldField = data.getFieldName();
        data.setFieldName(fieldName);
        ((DefaultTreeModel) getModel()).nodeChanged(node);
        if (notifyChanges) {
            // Events fire only for a real change: remapping qty to price fires removed for qty and
            // then added; mapping an unmapped node fires only added; setting the same field again
            // fires nothing.
            if (oldField != null && oldField.length() > 0 && !oldField.equals(fieldName)) {
                fireNodeMappingRemoved(oldField);
            }
            if (fieldName != null && fieldName.length() > 0 && !fieldName.equals(oldField)) {
                fireNodeMappingAdded(node);
            }
        }
    }

    public void mapField(String fieldName) {
        // Acts on the first selected path; without a selection nothing is mapped.
        TreePath path = getSelectionPath();
        if (path != null) {
            setNodeField((DefaultMutableTreeNode) path.getLastPathComponent(), fieldName);
        }
    }

    public boolean hasMappedSelection() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return false;
        }
        String fieldName = ((XmlNodeData) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getFieldName();
        return fieldName != null && fieldName.length() > 0;
    }

    protected void fireNodeMappingAdded(DefaultMutableTreeNode node) {
        for (NodeMapListener listener : new ArrayList<NodeMapListener>(nodeMapListeners)) {
            listener.nodeMappingAdded(node);
        }
    }

    protected void fireNodeMappingRemoved(String fieldName) {
        for (NodeMapListener listener : new ArrayList<NodeMapListener>(nodeMapListeners)) {
            listener.nodeMappingRemoved(fieldName);
        }
    }

    // ManagedUIElement

    public void initUIElement(String id, SwingResourceProvider resources) {
        setName(id);
        this.resources = resources;
    }

    public JComponent getLayoutComponent() {
        if (layoutPanel == null) {
            layoutPanel = new JPanel(new BorderLayout());
            layoutPanel.add(new JScrollPane(this), BorderLayout.CENTER);
        }
        return layoutPanel;
    }

    public List<JComponent> getFocusComponents() {
        // A new mutable list holding just the tree.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }

    // ItemMover

    public JComponent getComponent() {
        return this;
    }

    public boolean isCopy() {
        return true;
    }

    public boolean hasSelection() {
        return getSelectionCount() > 0;
    }

    /**
     * For "unmap_field" the fields mapped on the selected nodes (unmapped on commit);
     * otherwise the absolute XPaths of the selected nodes.
     */
    public List<Object> getTransferData(String operation, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        // getSelectionPaths gives null, not an empty array, when nothing is selected.
        TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            return data;
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            // For unmapping only mapped nodes contribute; with commit each is cleared through
            // setNodeField, which fires a removal while notifications are on. Any other operation
            // yields one XPath per selected node.
            if ("unmap_field".equals(operation)) {
                String fieldName = ((XmlNodeData) node.getUserObject()).getFieldName();
                if (fieldName != null && fieldName.length() > 0) {
                    data.add(fieldName);
                    if (commit) {
                        setNodeField(node, null);
                    }
                }
            } else {
                data.add(buildPath(path, operation));
            }
        }
        return data;
    }

    public boolean canTransfer(List<Object> data) {
        // Ignores the data and accepts whenever a node is selected.
        return hasSelection();
    }

    public void transferData(List<Object> data) {
    }
}
