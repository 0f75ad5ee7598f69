package com.obvezo.xmldata.ui;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;
import com.obvezo.framework.common.core.StructureValueDescriptor;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.field.FieldDisplay;
import com.obvezo.ui.swing.common.SubdialogNotifier;
import com.obvezo.ui.swing.common.field.FieldProvider;
import com.obvezo.xmldata.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <code>MappingTree</code> is an extension of <code>ManagedTree</code>.
 * This adds several specific features including:
 * <ul>
 * <li>This serves as a property control.</li>
 * <li>This accepts transferred field names and maps them to the selected node.</li>
 * <li>This shows an arrow between the source node and the mapped field.</li>
 * <li>Allow the dialog to be informed of mapping changes.</li>
 * </ul>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MappingTree extends ManagedTree implements 
        PropertyControl, 
        SubdialogNotifier, 
        FieldProvider 
{
    private static final long serialVersionUID = 3680715746640518168L;
    /**
     * Holds the context from initControl; the notification, resource and field-lookup paths
     * dereference it without a null check, so they assume initControl ran first.
     */
    private PropertyControlContext m_propertyControlContext = null;
    /**
     * Non-null only while setShowAttributes rebuilds the view; handleFieldPath reads it to restore
     * mappings onto the new nodes.
     */
    private List<Object> m_savedStructs = null;
    private FieldDisplay.NameStyle m_nameStyle = FieldDisplay.NameStyle.name;
    private SubdialogNotifier m_subdialogNotifier = null;
    /**
     * Horizontal padding added to the composite mapping icon width; raised to 17 under the Cobalt
     * look and feel in initControl.
     */
    private int m_extraAddedPixels = 7;

    /**
     * {@inheritDoc}
     */
    public void initControl(String name, Properties properties, PropertyControlContext context) {
        // Set the extension object and property name.
        setExtensionObject(context.getExtensionObjectUI().getExtensionObject());
        setName(name);
        // Initialize the control with the given context.
        m_propertyControlContext = context;
        // Use the custom renderer that renders fields with icons depending
        // on their measurement type.
        Object oldDrawsFocusBorderAroundIcon = UIManager.get("Tree.drawsFocusBorderAroundIcon");
        UIManager.put("Tree.drawsFocusBorderAroundIcon", Boolean.TRUE);
        setCellRenderer(new FieldsTreeCellRenderer());
        UIManager.put("Tree.drawsFocusBorderAroundIcon", oldDrawsFocusBorderAroundIcon);
        
        if(UIManager.getLookAndFeel().getName().contains("CobaltLookAndFeel")) //$NON-NLS-1$
            m_extraAddedPixels = 17;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public JComponent getUIComponent() {
        // Returns the layout component provided by ManagedTree.
        return getLayoutComponent(); 
    }

    /**
     * {@inheritDoc}
     */
    public Object getControlValue() {
        return getFieldMappings();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void setControlValue(Object value) {
        // The finally block re-enables notification even if setFieldMappings throws, so a bad
        // value cannot leave the tree silently ignoring later user mappings.
        try {
            // When set, we don't want to fire any mapping events.
            setNotifyChanges(false);
            setFieldMappings((List<Object>)value);
        }
        finally {
            setNotifyChanges(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setControlEnabled(boolean enable) {
        setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isControlEnabled() {
        return isEnabled();
    }

    /**
     * {@inheritDoc}
     */
    public void dataModelUpdated(DataModel dataModel) {
    }

    /**
     * {@inheritDoc}
     */
    public void disposeControl() {
    }

    /**
     * Maps the first transferred field name to the selected node.
     * {@inheritDoc}
     */
    public void transferData(List<Object> dataToTransfer) {
        TreePath path = getSelectionPath();
        // Only the first transferred item is used; an empty list, null list or no selection does
        // nothing.
        if ((dataToTransfer != null) && (dataToTransfer.size() > 0) && (path != null)) {
            String fieldName = dataToTransfer.get(0).toString();
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
            setNodeField(treeNode, fieldName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(final Object data) {
        super.setData(data);
        if (null != m_propertyControlContext) {
            // The change notice is deferred to the event queue so listeners see the tree after
            // super.setData has fully finished rebuilding it.
            SwingUtilities.invokeLater(new Runnable() {
            	/** {@inheritDoc} */
                public void run() {
                    m_propertyControlContext.notifyControlValueChanged(getName());
                }
            });
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
    }

    /**
     * Find a node which is identified by a unique name passed in as an argument.
     * @param name
     * @return {@code DefaultMutableTreeNode} the node with the unique name.
     */
    public DefaultMutableTreeNode findUniqueNode(String name) 
    {
    	// Names are compared with a leading "@" stripped, so an attribute node "@id" matches "id",
    	// and an element named "id" elsewhere makes the name ambiguous.
    	DefaultMutableTreeNode retVal = null;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        if (null == root) {
        	return null;
        }
        Enumeration<DefaultMutableTreeNode> iter = root.preorderEnumeration();
        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode node = iter.nextElement();
            String testName = node.toString().startsWith("@") ? //$NON-NLS-1$
            		node.toString().substring(1) : node.toString();
        	if (testName.equals(name)) {
        		// A second match makes the name non-unique, so null is returned rather than either
        		// node; null also means no match at all.
        		if (null != retVal) {
        			// Found a second one; the name is not unique.
        			return null;
        		}
        		// Found a possible.
        		retVal = node;
        	}
        }
        return retVal;
    }
    
    /**
     * Return the resource provider
     * @return the resource provider.
     */
    @Override
    public SwingResourceProvider getResources() {
        // Throws if called before initControl, since the context is still null.
        return m_propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
    }

    /** {@inheritDoc} */
    @Override
    protected void fireNodeMappingAdded(DefaultMutableTreeNode node) {
        super.fireNodeMappingAdded(node);
        m_propertyControlContext.notifyControlValueChanged(getName());
    }

    /** {@inheritDoc} */
    @Override
    protected void fireNodeMappingRemoved(String fieldName) {
        super.fireNodeMappingRemoved(fieldName);
        m_propertyControlContext.notifyControlValueChanged(getName());
    }
    
    /**
     * Overridden so that we can save the mappings before the view changes, 
     * then re-establish the mappings after.  Since the nodes in the view are 
     * new objects after changing the view, the way to re-establish the mappings
     * is to use the XPath information in the original structs for the map 
     * property, which concept is implemented here.
     * {@inheritDoc}
     */
    @Override
    public void setShowAttributes(boolean showAttributes)
    {
        // The mappings are captured as path strings before the view rebuild, because the rebuild
        // creates new node objects and any node references would be lost. The field is cleared
        // afterwards so later handleFieldPath calls do nothing.
        m_savedStructs = getFieldMappings();
        super.setShowAttributes(showAttributes);
        m_savedStructs = null;
    }
    
    /**
     * Set the style used to display field names in the view.
     * @param style The field name style.
     */
    public void setNameStyle(FieldDisplay.NameStyle style) {
        if (m_nameStyle != style) {
            m_nameStyle = style;
            // Force a repaint.
            setCellRenderer(new FieldsTreeCellRenderer());
        }
    }
    
    /** {@inheritDoc} */
    public String getFieldName(DefaultMutableTreeNode node) {
        Object userObject = node.getUserObject();
        if (userObject instanceof XmlNodeData) {
            XmlNodeData data = (XmlNodeData)userObject;
            return data.getFieldName();
        }
        return null;
    }

    /** {@inheritDoc} */
    public void subDialogLoading() {
        if (null != m_subdialogNotifier) {
            m_subdialogNotifier.subDialogLoading();
        }
    }

    /** {@inheritDoc} */
    public void subDialogClosing(boolean isOk) {
        if (null != m_subdialogNotifier) {
            m_subdialogNotifier.subDialogClosing(isOk);
        }
    }

    /** {@inheritDoc} */
    public boolean subDialogValidate() {
        // With no notifier installed, validation passes.
        return ((null == m_subdialogNotifier) ||
                m_subdialogNotifier.subDialogValidate());
    }

    /**
     * Save the subdialog notifier
     * @param notifier
     */
    public void setSubdialogNotifier(SubdialogNotifier notifier) {
        m_subdialogNotifier = notifier;
    }

    /** {@inheritDoc} */
    public List<String> getFieldNames() {
        ArrayList<String> names = new ArrayList<String>();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        if (null == root) {
        	return names;
        }
        Enumeration<?> iter = root.preorderEnumeration();
        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode)iter.nextElement();
            String fieldName = getFieldName(tempNode);
            if ((null != fieldName) && (fieldName.length() > 0)) {
                names.add(fieldName);
            }
        }
        return names;
    }

    /**
     * Support mapping fields to using the view change.  See {@code setShowAttributes}.
     * {@inheritDoc}
     */
    @Override
    protected void handleFieldPath(DefaultMutableTreeNode newNode) {
        // Restoring saved mappings applies only to the control named "xmlExport.map"; other names
        // ignore the saved list.
        if (getName().equals("xmlExport.map")) { //$NON-NLS-1$
            if ((null != m_savedStructs)) {
                String fieldName = null;
                TreePath newPath = new TreePath(newNode.getPath());
                // The path is built with the property name as its second argument, while
                // getFieldMappings stores paths built with "any"; matching relies on both forms
                // producing the same string.
                String strNewPath = buildPath(newPath, getName());
                Iterator<?> iter = m_savedStructs.iterator();
                while (iter.hasNext()) {
                    Object o = iter.next();
                    if (!(o instanceof Structure)) {
                    	continue;
                    }
                    Structure ds = (Structure)o;
                    // Each structure holds the path at attribute 0 and the field name at attribute
                    // 1; the first structure whose path matches wins.
                    String structPath = ds.getAttributeValue(0).toString();
                    if (strNewPath.equals(structPath)) {
                        fieldName = ds.getAttributeValue(1).toString();
                        break;
                    }
                }
                if (null != fieldName) {
                    setNodeField(newNode, fieldName);
                }
                return;
            }
        }
    }
        
    /**
     * Return the current field mappings as an arraylist.
     * @return {@code List} of {@code Structure} with the following members:
     * <ul>
     * <li>member 0 - {@code String} xpath</li>
     * <li>member 1 - {@code String} fieldName</li>
     * </ul>
     */
    ArrayList<Object> getFieldMappings() {
        ArrayList<Object> retVal = new ArrayList<Object>();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        if (null == root) {
        	return retVal;
        }
        Enumeration<DefaultMutableTreeNode> iter = root.preorderEnumeration();

        // The cast assumes this property's descriptor is a StructureValueDescriptor; another
        // descriptor type throws ClassCastException.
        StructureValueDescriptor structureValueDescriptor = 
            (StructureValueDescriptor)m_propertyControlContext.getExtensionObjectUI()
            		.getExtensionObject().getPropertyValueDescriptor(getName());
        StructureDefinition structDef = structureValueDescriptor.getStructureDefinition();

        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode node = iter.nextElement();
            Object userObject = node.getUserObject();
            if (userObject instanceof XmlNodeData) {
                XmlNodeData data = (XmlNodeData)userObject;
                String fieldName = data.getFieldName();
                // Nodes with a null or empty field name are left out, so the list holds only
                // mapped nodes, in preorder.
                if ((null != fieldName) && (fieldName.length() > 0)) {
                    String xpath = buildPath(new TreePath(node.getPath()), "any"); //$NON-NLS-1$
	                Structure newStruct = structDef.newDefaultStructure();
	                // changeAttributeValue returns a new structure, so each result is reassigned
	                // rather than mutating in place.
	                newStruct = newStruct.changeAttributeValue(0, xpath);
                    newStruct = newStruct.changeAttributeValue(1, fieldName);
                    retVal.add(newStruct);
                }
            }
        }
        return retVal;
    }

    /**
     * Sets the field mappings.
     * @param structs {@code List} of {@code Structure}s
     */
    void setFieldMappings(List<Object> structs) {
        // All existing mappings are removed first, so the list fully replaces the current state
        // and an empty list unmaps everything. A null list throws after clearing.
        clearMappings();

        Iterator<Object> it = structs.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (!(o instanceof Structure)) {
            	continue;
            }

            Structure struct = (Structure)o;
            // Structures with fewer than two attributes lack a field name and are skipped; paths
            // with no matching node are dropped silently.
            if (struct.getAttributeCount() > 1) {
                String xPath = struct.getAttributeValue(0).toString();
                DefaultMutableTreeNode node = findNodeByXPath(xPath);
                if (null != node) {
                    setNodeField(node, struct.getAttributeValue(1).toString());
                }
			 }					 
        }
    }
	
	/**
     * Finds and returns the treenode with the xpath equal to the one specified.
     * @param xPath xpath locating target node  
     * @return the node.
     */
    private DefaultMutableTreeNode findNodeByXPath(String xPath) 
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        if (null == root) {
        	return null;
        }
        Enumeration<DefaultMutableTreeNode> iter = root.preorderEnumeration();
        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode node = iter.nextElement();
            // Every node's path is rebuilt on each lookup, so restoring n mappings over m nodes
            // costs about n times m path builds.
            String path = buildPath(new TreePath(node.getPath()), "any"); //$NON-NLS-1$
            if (path.equals(xPath)) {
				return node;
            }
        }
        return null;
    }

    /** 
     * Clears field mappings.
     */
    private void clearMappings() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        if (null == root) {
        	return;
        }
        Enumeration<DefaultMutableTreeNode> iter = root.preorderEnumeration();
        while (iter.hasMoreElements()) {
            DefaultMutableTreeNode node = iter.nextElement();
            setNodeField(node, null);
        } 
    }
    
    /**
     * <code>FieldsTreeCellRenderer</code> extends SelectTreeCellRenderer adding the
     * feature needed to render icons for mapped nodes.  The icon is generated
     * by drawing multiple parts.  First, an arrow showing the direction
     * of the mapping.  Then, the field measurement icon and finally the text.
     * The measurement icon is determined from the measurement type and storage.
     * The text is determined from the mapping field.  A separate icon is built
     * for removed fields.  Removed fields are shown in red.
     */
    class FieldsTreeCellRenderer extends SelectTree.SelectTreeCellRenderer
    {
		private static final long serialVersionUID = 6474243664645747046L;

		/**
         * Constructor.
         */
        FieldsTreeCellRenderer() {
            super();
            // Put the text before the icon.
            setHorizontalTextPosition(SwingConstants.LEADING);
        }

        /**
         * Configures node icons.
         * {@inheritDoc}
         */
        public Component getTreeCellRendererComponent(JTree tree,
                Object value, 
                boolean sel, 
                boolean expanded,
                boolean leaf, 
                int row, 
                boolean hasFocus) 
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, 
                    leaf, row, hasFocus);
            
            // The base renderer runs first so text, colours and selection state are set before the
            // icon is replaced; an unmapped node gets a null icon, clearing any icon left from a
            // previous row.
            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                Object userObject = node.getUserObject();
                if (userObject instanceof XmlNodeData) {
                    XmlNodeData nodeData = (XmlNodeData)userObject;
                    
                    String fieldName = nodeData.getFieldName();
                    ImageIcon icon = null;
                    if ((null != fieldName) && (fieldName.length() > 0)) {
                        // A name that the input data model no longer knows is treated as a removed
                        // field.
                        Field field = getField(fieldName);
                        if (null != field) {
                            icon = createMappingIcon(nodeData);
                        }
                        else {
                            // Removed field, so show a special icon.
                            icon = createRemovedIcon(fieldName);
                        }
                    }
                    setIcon(icon);
                }
            }
            return this;
        }

        /**
         * Returns the field information with the given name.
         * @param fieldName
         * @return the field information with the given name.
         */
        private Field getField(String fieldName) {
            DataModel dataModel = 
                ((Feature)m_propertyControlContext.getExtensionObjectUI().getExtensionObject()).
                getInputDataModelProvider().getDataModel();
            return dataModel.getField(fieldName);
        }

        /**
         * Creates the mapping icon for a removed field.
         * @param fieldName
         * @return the specially marked image icon.
         */
        private ImageIcon createRemovedIcon(String fieldName) {
            try {
                SwingResourceProvider resources = getResources();
                if (null == resources) {
                    return null;
                }
                
                URL url = resources.getImageURL("mapped_arrow"); //$NON-NLS-1$
                if (null == url) {
                    return null;
                }
                ImageIcon twoWayArrowImage = new ImageIcon(url);
    
                FontMetrics metrics = getFontMetrics(getFont());
                int width = SwingUtilities.computeStringWidth(metrics, fieldName);
                // Width is text width plus the arrow width plus padding; with a 60-pixel name, a
                // 16-pixel arrow and padding 7, the image is 83 pixels wide, covering the 3-pixel
                // left offset and 2-pixel gap.
                width += twoWayArrowImage.getIconWidth() + m_extraAddedPixels;
                int height = twoWayArrowImage.getIconHeight();
                
                BufferedImage image = new BufferedImage(width, height, 
                		BufferedImage.TYPE_INT_ARGB); 
                Graphics2D g2d = image.createGraphics();
                int xOffset = 3;
                g2d.drawImage(twoWayArrowImage.getImage(), xOffset, 0, null);
                xOffset += twoWayArrowImage.getIconWidth() + 2;
                
                // Display the name with red text instead of the usual
                // black.
                g2d.setColor(Color.red);
                g2d.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING, 
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                // Text is drawn at the font's maximum ascent, so its baseline sits just low enough
                // that the tallest glyphs stay inside the image.
                g2d.drawString(fieldName, xOffset, metrics.getMaxAscent());
                
                g2d.dispose();

                return new ImageIcon(image);    
            }
            catch (Exception ex) {
                // Any failure while building the icon is printed and yields null, so the node
                // simply shows no icon instead of breaking painting.
                ex.printStackTrace();
            }
            return null;
                }
            
        /**
         * Construct and return and image icon by drawing into 
                 * a newly created BufferedImage.  The mapped field is obtained
         * from the XmlNodeData.
         * @param nodeData
         * @return the constructed image icon.
         */
        private ImageIcon createMappingIcon(XmlNodeData nodeData) {
            try {
                String fieldName = nodeData.getFieldName();

                SwingResourceProvider resources = getResources();
                if (null == resources) {
                    return null;
                }

                // Get the icon for the two-way arrow image.
                URL url = resources.getImageURL("mapped_arrow"); //$NON-NLS-1$
                if (null == url) {
                    return null;
                }
                ImageIcon twoWayArrowImage = new ImageIcon(url);
                // Get the text that represents the mapped field.
                Field field = getField(fieldName);
                String showText = fieldName;
                if (FieldDisplay.NameStyle.label ==
                        m_nameStyle) {
                    // field comes from the same lookup the caller already checked as non-null; a
                    // label that is null or blank falls back to the field name.
                    String label = field.getFieldLabel();
                    if (null != label && label.trim().length() > 0) {
                        showText = label;
                    }
                }
                // Get the field measurement-based icon.
                ImageIcon measurementImage = new ImageIcon(
                    resources.getFieldIcon(
                        field.getFieldMeasurement(),
                        field.getFieldStorage()));
    
                FontMetrics metrics = getFontMetrics(getFont());
                int width = SwingUtilities.computeStringWidth(metrics, showText);
                width += twoWayArrowImage.getIconWidth() + 
                		measurementImage.getIconWidth() + 
                		m_extraAddedPixels;
                // The height is the taller of the two icons so neither is clipped; both are drawn
                // from the top edge.
                int height = Math.max(twoWayArrowImage.getIconHeight(), 
                        measurementImage.getIconHeight());
                
                // Finally, have the magick with Java2D to draw the
                // combined images and text into a single buffered image.
                BufferedImage image = new BufferedImage(width, height, 
                		BufferedImage.TYPE_INT_ARGB); 
                Graphics2D g2d = image.createGraphics();
                int xOffset = 3;
                g2d.drawImage(twoWayArrowImage.getImage(), xOffset, 0, null);
                xOffset += twoWayArrowImage.getIconWidth() + 2;
                g2d.drawImage(measurementImage.getImage(), xOffset, 0, null);
                xOffset += measurementImage.getIconWidth() + 2;
                g2d.setColor(Color.black);
                g2d.setRenderingHint(
                        RenderingHints.KEY_TEXT_ANTIALIASING, 
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2d.drawString(showText, xOffset, metrics.getMaxAscent());
                g2d.dispose();

                return new ImageIcon(image);    
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
