/*
 * Lets the user map input fields onto the nodes of an XML schema tree in an export dialog, either
 * with the map and unmap buttons or by dragging between the fields list and the tree.
 * setExtensionSwingUI takes the tree from the "xmlExport.map" property control and listens for
 * input data model changes. The fields list and the attributes checkbox are located later, by
 * component name, under the unmap button's grandparent. Tree mappings move names out of the list
 * and unmapping moves them back, while addedFields and lastTreeValue let a cancelled subdialog
 * undo the changes. initManagedPanel must run before setExtensionSwingUI, because setupTreeControl
 * reads managedPanelContext without a null check.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.common.DialogUtil;
import com.obvezo.ui.swing.common.SubdialogNotifier;
import com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragDropAdapter;
import com.obvezo.ui.swing.common.drag_drop.DragPane;
import com.obvezo.ui.swing.common.drag_drop.DropEvent;
import com.obvezo.ui.swing.common.drag_drop.IDropListener;
import com.obvezo.ui.swing.common.drag_drop.ListDragAdapter;
import com.obvezo.ui.swing.common.field.AbstractMutableFieldListModel;
import com.obvezo.ui.swing.common.field.FieldList;
import com.obvezo.ui.swing.common.field.SourceFieldListModel;
import com.obvezo.xmldata.Copyright;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@Copyright("\r\n" +
"\r\n" +
"Licensed Materials - Property of Acme Software\r\n" +
"\r\n" +
"Acme Software SPSS Products: Modeler Common\r\n" +
"\r\n" +
"© Copyright Acme Software 1994, 2011\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
"Schedule Contract with Acme Software.\r\n" +
"\r\n") 
public class ManagedExportFieldsPanel implements ManagedPanel, DataModelListener, ListDataListener, SubdialogNotifier
{
    /**
     * Supplies the "xmlExport.map" property control that holds the tree, and an extension object
     * that is cast to Feature to reach the input data model.
     */
    private ExtensionObjectSwingUI extensionSwingUI = null;
    /**
     * Set by initManagedPanel. Its extension UI's resource provider supplies button resources and
     * tooltips, so it must be set before any button is created or the tree is wired.
     */
    private ManagedPanelContext managedPanelContext = null;

    /**
     * Stays null until initializeFieldsList finds it from setTreeData, subDialogLoading or
     * autoMapFields. dataModelChanged checks for null, and contentsChanged is only reached once
     * setupFieldsList has registered this panel on the list's model.
     */
    private JList fieldsList;
    private MapFieldsButton mapFieldsButton;
    private UnmapFieldsButton unmapFieldsButton;
    private MappingTree mappingTree;
    private JCheckBox checkBox;
    /**
     * The drag adapter now attached to the tree. Its drag pane is compared with the root pane's
     * current glass pane so that checkDragAdapters rewires only when that pane changes.
     */
    private TreeDragAdapter treeDragAdapter;
    private TreeDropListener treeDropListener;
    /**
     * Tree control value captured when the subdialog opens. subDialogClosing restores it on
     * cancel, then clears it on every close.
     */
    private Object lastTreeValue;
    /**
     * Names recorded by nodeMappingAdded while the subdialog is open. On cancel they are
     * transferred back to the fields list, and the list is cleared on every close.
     */
    private ArrayList<Object> addedFields; 
    
    /**
     * Class Constructor.
     */
    public ManagedExportFieldsPanel() 
    {
        this.mapFieldsButton = null;
        this.unmapFieldsButton = null;
        this.mappingTree = null;
        this.checkBox = null;
        this.lastTreeValue = null;
        // Created here rather than on subdialog open, because the node map listener may add to it
        // whenever a mapping is made.
        this.addedFields = new ArrayList<Object>();
    }

    /**
     * Sets the ExtensionObjectSwingUI object for this Managed Panel.
     * 
     * @param uiObject The ExtensionObjectSwingUI object for this UI object.
     */
    public void setExtensionSwingUI(ExtensionObjectSwingUI uiObject)
    {
        this.extensionSwingUI = uiObject;

        // Assumes the control's UI component has a scroll pane as its first child, with a
        // MappingTree as that pane's view. Any other layout makes the casts below throw
        // ClassCastException.
        PropertyControl control = this.extensionSwingUI.getPropertyControl("xmlExport.map");
        JScrollPane scrollPane = (JScrollPane)control.getUIComponent().getComponent(0);
        MappingTree tree = (MappingTree)scrollPane.getViewport().getView();
        
        // Needs managedPanelContext and, when resources exist, both buttons. Those must already
        // exist when this setter runs.
        setupTreeControl(tree);

        Feature feature = (Feature)(this.extensionSwingUI.getExtensionObject());
        // After this registration, dataModelChanged refreshes the fields list whenever the input
        // fields change.
        feature.getInputDataModelProvider().addDataModelListener(this);
    }
    
    /**
     * Set the document for the mappingTree, which is only the schema tree.
     * @param document Document to be shown.
     * @param rootNodeName Name for root node of document.
     */
    public void setTreeData(String document, String rootNodeName)
    {
        // The list is found on first use, here or in subDialogLoading, as the tree data and the
        // list refresh both need the panel to be built.
        if (this.fieldsList == null)
        {
            // The list is searched for under the unmap button's ancestors, so the map_field and
            // unmap_field elements must have been created and placed in the panel first.
            initializeFieldsList();
        }
        
        ManagedTree.CatalogInfo data = new ManagedTree.CatalogInfo(document, rootNodeName);
        // Loads the new schema. The list is refreshed afterwards so it matches the fields
        // available against this tree.
        mappingTree.setData(data);
        ((FieldList)this.fieldsList).getFieldListModel().refreshContents();
    }
    
    /**
     *  Toggle the display of attributes in tree.
     *  @param fShow true iff attributes should be shown
     */
    public void showAttributes(boolean fShow)
    {
        // Calls the setter only when the requested state differs from the tree's current one. A
        // repeated call with the same flag does nothing.
        if (this.mappingTree.isShowAttributes() != fShow)
        {
            this.mappingTree.setShowAttributes(fShow);
        }
    }
    
    /**
     * @see ManagedPanel#initManagedPanel(String, Properties, ManagedPanelContext) 
     */
    @SuppressWarnings("unused")
    public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context)
    {
        this.managedPanelContext = context;
    }

    /**
     * @see ManagedPanel#createManagedUIElement(java.lang.String)
     */
    public ManagedUIElement createManagedUIElement(String id)
    {
        ManagedUIElement retVal = null;
        
        // An id other than "map_field" or "unmap_field" returns null, which means no element is
        // created for it.
        if ("map_field".equals(id))
        {
            retVal = setupMapButton();
        }
        else if ("unmap_field".equals(id))
        {
            retVal = setupUnmapButton();
        }

        return retVal;
    }

    /**
     * @see ManagedPanel#disposeManagedPanel() 
     */
    @SuppressWarnings("unused")
    public void disposeManagedPanel()
    {}
    
    /*
     *  Called when the subdialog opens.  Remembers the current tree value so it can be
     *  restored if the subdialog is cancelled.
     */
    @SuppressWarnings("unused")
    public void subDialogLoading()
    {
        if (this.fieldsList == null)
        {
            initializeFieldsList();
        }
        ((SourceFieldListModel)((FieldList)this.fieldsList).getFieldListModel()).addExclusionTarget("xmlExport.map");
        // The exclusion target is registered on the source list model first. Then the tree value
        // is captured, so a cancel can restore exactly the state the user saw on opening.
        this.lastTreeValue = this.mappingTree.getControlValue();
    }

    /*
     *  Called when the subdialog closes.  The flag is true if the user continued,
     *  false if the subdialog was cancelled.
     */
    public void subDialogClosing(boolean ok)
    {
        // on cancel, restore the previous tree value and return the fields mapped meanwhile
        if (!ok)
        {
            // On cancel the tree goes back to its opening value. Names mapped meanwhile are handed
            // to the unmap button's item source, which puts them back in the fields list.
            this.mappingTree.setControlValue(lastTreeValue);
            ItemMover im = this.unmapFieldsButton.getItemSource();
            im.transferData(this.addedFields);
        }

        // Cleared whether the user continued or cancelled, so the next opening records only its
        // own mappings.
        this.addedFields.clear();
        this.lastTreeValue = null;
    }

    /*
     *  Validates the subdialog; always accepts.
     */
    public boolean subDialogValidate()
    {
        return true;
    }
    
    private void setupFieldsList(JList fields)
    {
        this.fieldsList = fields;
        // Single selection matches the drop handler, which maps only one field name per drop.
        this.fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Focus triggers checkDragAdapters because the glass pane can only be checked once the
        // list sits in a root pane.
        this.fieldsList.addFocusListener(new FocusAdapter()
                {
                    public void focusGained(@SuppressWarnings("unused") FocusEvent e)
                    {
                        checkDragAdapters();
                    }
                });
        this.fieldsList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Acts only on the final selection event, so the map arrow is not flipped
                // repeatedly while the user drags the mouse across rows.
                if (!e.getValueIsAdjusting())
                {
                    mapFieldsButton.setArrowOrientationForSource(fieldsList);
                }
            }
        });
        
        // Makes this panel receive contentsChanged, which copies the list model's naming style
        // onto the tree.
        this.fieldsList.getModel().addListDataListener(this);
    }

    private ManagedUIElement setupMapButton()
    {
        this.mapFieldsButton = new MapFieldsButton();
        this.mapFieldsButton.initUIElement("map_field", this.managedPanelContext.getExtensionObjectUI().getSwingResourceProvider());
        // Clearing the fixed sizes lets the button size itself from its content.
        // normalizeButtonWidths later pins both buttons to one width.
        this.mapFieldsButton.setMinimumSize(null);
        this.mapFieldsButton.setPreferredSize(null);
        this.mapFieldsButton.setMaximumSize(null);
        // getMargin returns an Insets that is edited and passed back through setMargin, giving 4
        // pixel side margins. Top and bottom margins are unchanged.
        Insets margin = this.mapFieldsButton.getMargin();
        margin.left = 4;
        margin.right = 4;
        this.mapFieldsButton.setMargin(margin);
        
        return this.mapFieldsButton;
    }
    
    private ManagedUIElement setupUnmapButton()
    {
        this.unmapFieldsButton = new UnmapFieldsButton();
        // Built the same way as the map button, so both start from content-based sizes before
        // their widths are evened out.
        this.unmapFieldsButton.initUIElement("unmap_field", this.managedPanelContext.getExtensionObjectUI().getSwingResourceProvider());
        this.unmapFieldsButton.setMinimumSize(null);
        this.unmapFieldsButton.setPreferredSize(null);
        this.unmapFieldsButton.setMaximumSize(null);
        Insets margin = this.unmapFieldsButton.getMargin();
        margin.left = 4;
        margin.right = 4;
        this.unmapFieldsButton.setMargin(margin);
        
        // The resize runs later on the event thread and reads mapFieldsButton, so the map button
        // must exist by the time that runnable executes.
        normalizeButtonWidths();
        return this.unmapFieldsButton;
    }

    private void setupTreeControl(MappingTree mappingTree)
    {
        this.mappingTree = mappingTree;
        // Single tree selection is required because the drop handlers read one selection path and
        // treat its last node as the dragged or target node.
        mappingTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Tooltips and accessible names are applied only when a resource provider exists.
        // Otherwise the buttons keep those values unset.
        SwingResourceProvider resources = this.managedPanelContext.getExtensionObjectUI().getSwingResourceProvider();
        if (resources != null)
        {
            String tip = resources.getTooltip("map_button_arrow");
            this.mapFieldsButton.setToolTipText(tip);
            if (this.mapFieldsButton.getAccessibleContext() != null)
            {
                this.mapFieldsButton.getAccessibleContext().setAccessibleName(tip);
            }
            tip = resources.getTooltip("unmap_button_arrow");
            this.unmapFieldsButton.setToolTipText(tip);
            if (this.unmapFieldsButton.getAccessibleContext() != null)
            {
                this.unmapFieldsButton.getAccessibleContext().setAccessibleName(tip);
            }
        }

        // Like the list, the tree rechecks its drag wiring on focus, because it may be moved into
        // a different window or glass pane between uses.
        mappingTree.addFocusListener(new FocusAdapter()
                {
                    public void focusGained(@SuppressWarnings("unused") FocusEvent e)
                    {
                        checkDragAdapters();
                    }
                });
        // Both arrows follow the tree's selection so each points in the direction its button would
        // move items.
        mappingTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(@SuppressWarnings("unused") TreeSelectionEvent e)
            {
                mapFieldsButton.setArrowOrientationForSource(mappingTree);
                unmapFieldsButton.setArrowOrientationForSource(mappingTree);
            }
        });

        /*
         *  Listener for tree control to let code know when items have been mapped and unmapped.
         */
        NodeMapListener nodeMappingListener = new NodeMapListener() 
                                          {
                                            // Runs when the tree maps a field onto a node. The
                                            // checkbox state is recomputed first, then the field
                                            // name is recorded for a possible cancel.
                                            public void nodeMappingAdded(DefaultMutableTreeNode node)
                                            {
                                                updateLowerControls();
                                                
                                                // remember the field so a cancelled subdialog can
                                                // return it to the fields list
                                                String fieldName = mappingTree.getFieldName(node);
                                                // A node without a field name is not recorded, so a
                                                // cancel returns only real field names.
                                                if (fieldName != null)
                                                {
                                                    addedFields.add(fieldName);
                                                }
                                            }
                                            
                                            // The removed name is wrapped in a mutable
                                            // single-element list because transferData takes a
                                            // list. The unmap item source then returns it to the
                                            // fields list.
                                            public void nodeMappingRemoved(String fieldName)
                                            {
                                                ItemMover im = unmapFieldsButton.getItemSource();
                                                ArrayList<Object> removed = new ArrayList<Object>(Collections.singletonList(fieldName));
                                                im.transferData(removed);
                                                // Recomputed after the removal, so removing the last
                                                // attribute mapping enables the checkbox again.
                                                updateLowerControls();
                                            }
                                            
                                            // Fired when the tree has loaded a schema.
                                            // Auto-mapping is queued on the event thread, so it
                                            // runs after the current event finishes.
                                            public void notifyTreeLoaded()
                                            {
                                                SwingUtilities.invokeLater(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // Each load therefore maps every field or group
                                                        // whose name matches exactly one node and takes it
                                                        // out of the list.
                                                        autoMapFields();
                                                    }
                                                });
                                            }
                                          };
        // The tree reports mapping changes through this listener. The panel is also passed to the
        // tree as its subdialog notifier.
        mappingTree.addNodeMapListener(nodeMappingListener);
        mappingTree.setSubdialogNotifier(this);
    }

    /*
     * Automatically map each input field and field group to the tree node
     * that uniquely matches its name, and remove it from the fields list.
     */
    private void autoMapFields ()
    {  
        // make sure fields list exists before using it
        if (this.fieldsList == null) {
          // Auto-mapping can be triggered by a tree load before setTreeData or subDialogLoading
          // has run, so the list is located here as well.
          initializeFieldsList();
        }
        
        // All field names come first, then all field group names. For two fields a, b and a group
        // g the order is a, b, g.
        ArrayList<String> displayList = new ArrayList<String>();
        DataModel dataModel = ((Feature)this.extensionSwingUI.getExtensionObject()).getInputDataModelProvider().getDataModel();
        for (int i = 0; i < dataModel.getFieldCount(); i++) displayList.add(dataModel.getFieldName(i));
        for (int i = 0; i < dataModel.getFieldGroupCount(); i++) displayList.add(dataModel.getFieldGroup(i).getFieldGroupName());

        for (String fieldName : displayList)
        {
            // A null result means no single node matches the name, and the name stays in the list
            // unmapped.
            DefaultMutableTreeNode node = this.mappingTree.findUniqueNode(fieldName);
            if (node != null)
            {
                // Maps the node and then removes the name from the list. Removal relies on list
                // entries being plain field name strings.
                this.mappingTree.setNodeField(node, fieldName);
                ((FieldList)this.fieldsList).getFieldListModel().removeElement(fieldName);
            }
        }
    }

    private void initializeFieldsList()
    {
        // Depth-first search for the component named "fields_list", starting from the unmap
        // button's grandparent. The button must therefore be created and placed two levels deep.
        Component component = findComponent(this.unmapFieldsButton.getParent().getParent(), "fields_list");
        if (component instanceof JPanel)
        {
            // Follows a fixed layout: the panel's second child, then that child's second child, is
            // expected to be a scroll pane. Otherwise fieldsList stays null.
            Component comp = ((JComponent)((JPanel)component).getComponent(1)).getComponent(1); 
            if (comp instanceof JScrollPane)
            {
                setupFieldsList((JList)((JScrollPane)comp).getViewport().getView());
            }
        }
    }

    /**
     * @see DataModelListener#dataModelChanged(DataModelEvent) 
     */
    public void dataModelChanged(@SuppressWarnings("unused") DataModelEvent eventData)
    {
        // Until setTreeData or subDialogLoading finds the list there is nothing to refresh.
        if (this.fieldsList != null) 
        {
          ((FieldList)this.fieldsList).getFieldListModel().refreshContents();

          // The tree may not be set yet if the data model fires before setExtensionSwingUI
          // completes. The refreshed list is then left as is.
          if (this.mappingTree != null)
          {
            // remove any field in the field list if its in the mapping nodes
            ArrayList<Object> mappingObject = this.mappingTree.getFieldMappings();
            if (mappingObject.size() > 0)
            {
              ArrayList<String> mappingFieldName = new ArrayList<String>();
              for (Object obj : mappingObject)
              {
                // Each mapping is expected to be a Structure whose attribute 1 holds the mapped
                // field name. Entries with fewer than two attributes are skipped.
                if (obj instanceof Structure)
                {
                  Structure s = (Structure)obj;
                  if (s.getAttributeCount() >= 2) mappingFieldName.add((String)s.getAttributeValue(1));
                }
              }
              // Removes the mapped names from the freshly refreshed list. For mappings naming
              // "age" and "id", both names disappear from the list.
              if (mappingFieldName.size() > 0)
              {
                ((FieldList)this.fieldsList).getFieldListModel().removeElements(mappingFieldName);
              }
            }
          }
        }
    }

    private void initializeCheckBox()
    {
        // Searches for the component named "xmlPreview.display_attributes" in the same subtree as
        // the fields list. Any other type leaves checkBox null.
        Component component = findComponent(this.unmapFieldsButton.getParent().getParent(), "xmlPreview.display_attributes");
        if (component instanceof JCheckBox)
        {
            setupCheckboxControl((JCheckBox)component);
        }
    }
    
    private void setupCheckboxControl(JCheckBox checkBox)
    {
        this.checkBox = checkBox;
            
        this.checkBox.addChangeListener(new ChangeListener()
        {
            public void stateChanged(@SuppressWarnings("unused") ChangeEvent e)
            {
                // Copies the box state onto the tree, but only when the two differ.
                boolean checked = checkBox.isSelected();
                if (mappingTree != null && mappingTree.isShowAttributes() != checked)
                {
                    mappingTree.setShowAttributes(checked);
                }
            }
          });
    }
    
    /**
     *  Makes sure the drag adapters of the fields list and the tree and the tree's drop
     *  listener are attached to the current glass pane of the tree.  Checked whenever the
     *  list or the tree gains focus.
     */
    private void checkDragAdapters()
    {
        // The root pane is null until the tree is added to a window. In that case nothing is wired
        // until a later focus event.
        if (this.mappingTree.getRootPane() != null)
        {
            DragPane dragPane = getDragPane(this.mappingTree);
            // Rewires only on first use or when the root pane's glass pane differs from the one
            // the current adapter uses. Repeated focus events in the same window do nothing.
            if (dragPane != null && (this.treeDragAdapter == null || dragPane != this.treeDragAdapter.getDragPane()))
            {
                if (this.treeDragAdapter != null)
                {
                    // The list adapters must leave the old pane before being added to the new one,
                    // or drags from the list would reach both panes.
                    DialogUtil.removeDragAdapters(this.treeDragAdapter.getDragPane(), this.fieldsList);
                }
                DialogUtil.addDragAdapters(dragPane, this.fieldsList);
    
                DragPane oldDragPane = null;
                if (this.treeDragAdapter != null)
                {
                    // The old adapter is removed from the old pane and from the tree's mouse
                    // listeners, so the tree drives only one adapter.
                    oldDragPane = this.treeDragAdapter.getDragPane();
                    oldDragPane.removeMouseListener(this.treeDragAdapter);
                    this.mappingTree.removeMouseListener(this.treeDragAdapter);
                    this.mappingTree.removeMouseMotionListener(this.treeDragAdapter);
                }
                this.treeDragAdapter = new TreeDragAdapter(dragPane, "moveRowButton");
    
                // attach adapter to the tree depending on Java version; before 1.6 the
                // tree's mouse input listeners are modified instead
                @SuppressWarnings("nls")
                String javaVersion = System.getProperty("java.specification.version");
                // A plain string comparison of the specification version. "1.5" sorts before
                // "1.6", while "1.8", "9" and "11" do not, because their first differing character
                // is greater.
                if (javaVersion != null && javaVersion.compareTo("1.6") < 0)
                {
                    DialogUtil.modifyMouseInputListeners(this.mappingTree, this.treeDragAdapter);
                }
                else
                {
                    this.mappingTree.addMouseListener(this.treeDragAdapter);
                    this.mappingTree.addMouseMotionListener(this.treeDragAdapter);
                }
                
                // The drop listener is moved to the new pane as well, so drops are still delivered
                // to this tree.
                if (this.treeDropListener != null && oldDragPane != null)
                {
                    oldDragPane.removeDropListener(this.treeDropListener);
                }
                this.treeDropListener = new TreeDropListener();
                dragPane.addDropListener(this.treeDropListener); 
            }
        }
    }

    private void updateLowerControls()
    {
      // If an attribute field is mapped, then we can not use attributes 
      // in the schema tree.  Thus disable the checkbox that toggles attributes.
      ArrayList<Object> mappings = this.mappingTree.getFieldMappings();
      // One mapping whose node path (attribute 0) contains "@", such as "@id", marks an attribute
      // mapping and ends the scan.
      boolean hasMappedAttribute = false;

      for (Object mapping : mappings)
      {
        // Each mapping is cast to Structure. A mapping of any other type throws ClassCastException
        // here.
        Structure struct = (Structure)mapping;
        if (struct.getAttributeValue(0).toString().contains("@"))
        {
          hasMappedAttribute = true;
          break;
        }
      }

      // make sure checkbox exists before using it
      if (this.checkBox == null) {
        // The checkbox is found on first use. If it cannot be found, the enable step below is
        // skipped.
        initializeCheckBox();
      }
      if (this.checkBox != null) {
        // With an attribute mapped, the box is disabled so attributes cannot be hidden from the
        // tree while one is in use.
        this.checkBox.setEnabled(!hasMappedAttribute);
      }
    }
    
    private void normalizeButtonWidths()
    {
      SwingUtilities.invokeLater(new Runnable(){
        public void run()
        {
          // Both buttons get the larger of 40 pixels and their two preferred widths. Widths 35 and
          // 52 give 52 for both, and widths 30 and 28 give 40.
          int nMaxWidth = 40;
          int width = mapFieldsButton.getPreferredSize().width;
          nMaxWidth = nMaxWidth > width ? nMaxWidth : width;
          width = unmapFieldsButton.getPreferredSize().width;
          nMaxWidth = Math.max(nMaxWidth, width);
          // The same Dimension becomes preferred, maximum and minimum size, so the width is pinned
          // and each button keeps its own preferred height.
          Dimension dim = mapFieldsButton.getPreferredSize();
          dim.width = nMaxWidth;
          mapFieldsButton.setPreferredSize(dim);
          mapFieldsButton.setMaximumSize(dim);
          mapFieldsButton.setMinimumSize(dim);
          dim = unmapFieldsButton.getPreferredSize();
          dim.width = nMaxWidth;
          unmapFieldsButton.setPreferredSize(dim);
          unmapFieldsButton.setMaximumSize(dim);
          unmapFieldsButton.setMinimumSize(dim);
        }
      });
    }
    
    private DragPane getDragPane(JComponent component)
    {
        DragPane dragPane;
        // Installs a new DragPane as the root pane's glass pane when the current one is of another
        // type. Otherwise the existing pane is reused, so the list and the tree share it.
        if (!(component.getRootPane().getGlassPane() instanceof DragPane))
        {
            dragPane = new DragPane();
            component.getRootPane().setGlassPane(dragPane);
        }
        else
        {
            dragPane = (DragPane)component.getRootPane().getGlassPane();
        }
        
        return dragPane;
    }
    
    /**
     * Pre-order depth-first search that returns the first component whose name equals id, checking
     * a container before its children. It returns null when nothing matches.
     */
    private Component findComponent(Container parent, String id)
    {
        Component retVal = null;
        for (Component c : parent.getComponents())
        {
            if (id.equals(c.getName()))
            {
                retVal = c;
                break;
            }
            if (c instanceof Container)
            {
                Component comp = findComponent((Container)c, id);
                if (comp != null)
                {
                    retVal = comp;
                    break;
                }
            }
        }
        
        return retVal;
    }

    /**
     *  ComponentDragAdapter for the tree component.
     */
    class TreeDragAdapter extends ComponentDragAdapter
    {        
        /**
         *  Construct the instance tied to the given glass pane and action.
         *  @param dragPane On-screen container for the render item for drag.
         *  @param action Defines the source of the drag.
         */
        public TreeDragAdapter(DragPane dragPane, String action)
        {
            // Built by checkDragAdapters with "moveRowButton" as its action and the pane that the
            // list adapters also use.
            super(dragPane, action);
        }

        /**
         *  Collects the transfer data of the tree's selection for the drag.
         */
        protected void acquireTransferData()
        {
            // The dragged data is whatever the tree returns for its current selection when asked
            // with an empty action.
            this.mTransferData = ManagedExportFieldsPanel.this.mappingTree.getTransferData("", true);
        }
        
        /**
         *  Implementation of container drag image renderer when mouse moves
         *  across list and we're in the act of a user initiated drag.
         */
        protected BufferedImage getDragImage(Component unused)
        {
            // concatenate the renderers for the selected rows
            int[] selnRows = ManagedExportFieldsPanel.this.mappingTree.getSelectionRows();
            // getSelectionRows returns null when nothing is selected. An empty array then yields
            // the minimum 2 by 2 image.
            if (selnRows == null)
            {
                selnRows = new int[0];
            }
            // Rows are sorted so they are stacked in tree order from top to bottom.
            Arrays.sort(selnRows);
            
            // get combined size of the selected components
            int maxWidth = 0;
            int maxHeight = 0;
            // Image width is the widest row and height is the sum of row heights. Rows of 100x20
            // and 80x18 give a 100x38 image.
            for (int selnRow : selnRows)
            {
                TreePath path = ManagedExportFieldsPanel.this.mappingTree.getPathForRow(selnRow);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                Component comp = ManagedExportFieldsPanel.this.mappingTree.getCellRenderer().getTreeCellRendererComponent(ManagedExportFieldsPanel.this.mappingTree, node, false, ManagedExportFieldsPanel.this.mappingTree.isExpanded(path), node.isLeaf(), selnRow, false);
                Dimension prefSize = comp.getPreferredSize();
                maxWidth = Math.max(maxWidth, prefSize.width);
                maxHeight += prefSize.height;
            }
            
            // set image boundary to current selection and translate; the image
            // must not have a zero dimension
            maxWidth = Math.max(maxWidth, 2);
            // BufferedImage rejects a zero width or height, so each dimension is raised to at
            // least 2.
            maxHeight = Math.max(maxHeight, 2);
            BufferedImage dragImage = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics g = dragImage.getGraphics();
            for (int selnRow : selnRows)
            {
                TreePath path = ManagedExportFieldsPanel.this.mappingTree.getPathForRow(selnRow);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                Component comp = ManagedExportFieldsPanel.this.mappingTree.getCellRenderer().getTreeCellRendererComponent(ManagedExportFieldsPanel.this.mappingTree, node, false, ManagedExportFieldsPanel.this.mappingTree.isExpanded(path), node.isLeaf(), selnRow, false);
                Dimension prefSize = comp.getPreferredSize();
                // Renderer components are not laid out, so each is sized to its preference before
                // painting. The translate then moves the next row below it.
                comp.setSize(prefSize);
                comp.paint(g);
                g.translate(0, prefSize.height);
            }
            g.dispose();
            
            return dragImage;
        }
    }

    /**
     *  Drop listener for the tree.
     */
    class TreeDropListener implements IDropListener
    {        
        /**
         *  Return true if a drop from the indicated drag initiator is allowed.
         *  @param dragPaneAdapter Drag initiator.
         *  @return always true.
         */
        public boolean canDrop(DragDropAdapter dragPaneAdapter)
        {
            // Every initiator is accepted here. dragItemOver and itemDropped decide by the
            // adapter's type.
            return true;
        }
        
        /**
         *  Return true if the screen point lies within the tree.
         *  @param screenPoint Screen point being dragged over the container.
         *  @return true iff the point is inside the tree's bounds.
         */
        public boolean contains(Point screenPoint)
        {
            // getBounds is relative to the parent, so the location is converted to screen
            // coordinates through the parent before testing the point.
            Rectangle screenBounds = ManagedExportFieldsPanel.this.mappingTree.getBounds();
            
            Point screenLocation = screenBounds.getLocation();
            SwingUtilities.convertPointToScreen(screenLocation, ManagedExportFieldsPanel.this.mappingTree.getParent());
            screenBounds.setLocation(screenLocation);
            
            return screenBounds.contains(screenPoint);
        }

        /**
         *  Called when a drag is initiated and the mouse moves over the drop target
         *  component.  Both in the drop target and not in the drop target will result
         *  calls.
         *  @param location Mouse location in screen coordinates.
         *  @param adapter Drag initiator.
         *  @return Cursor for the drop position indicating if drop allowed.
         */
        public Cursor dragItemOver(Point location, DragDropAdapter adapter)
        {
            // A drag from the list selects the closest tree row under the cursor. That selected
            // node is where the drop will map the field.
            if (adapter instanceof ListDragAdapter)
            {
                if (contains(location))
                {
                    Point treePoint = new Point(location);
                    SwingUtilities.convertPointFromScreen(treePoint, ManagedExportFieldsPanel.this.mappingTree);
                    TreePath path = ManagedExportFieldsPanel.this.mappingTree.getClosestPathForLocation(treePoint.x, treePoint.y);
                    ManagedExportFieldsPanel.this.mappingTree.setSelectionPath(path);
                    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                }
                else
                {
                    // A list drag outside the tree shows the no-drop cursor.
                    return DragPane.getNoDropCursor();
                }
            }   
            else if (adapter instanceof TreeDragAdapter)
            {
                // A tree drag uses the current selection as the dragged node. Its user object is
                // expected to be XmlNodeData.
                TreePath path = ManagedExportFieldsPanel.this.mappingTree.getSelectionPath();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                ManagedTree.XmlNodeData nodeData = (ManagedTree.XmlNodeData)node.getUserObject();

                // a mapped node may only be dropped outside the tree
                if (nodeData.getFieldName() != null && nodeData.getFieldName().length() > 0  && !contains(location))
                {
                    // A mapped node shows a drop cursor only outside the tree. Unmapped nodes, or
                    // any position inside the tree, show the no-drop cursor.
                    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                }
                else
                {
                    return DragPane.getNoDropCursor();
                }
            }
            else
            {
                // Returning null leaves the cursor choice for other initiators to the drag pane.
                return null;
            }
        }
        
        /**
         *  Handle the drop action.  A field dropped from the list onto the tree is mapped;
         *  a mapped node dropped outside the tree returns its fields to the list.
         *  @param e Data related to the original source and point of drop.
         */
        public void itemDropped(DropEvent e)
        {
            DragDropAdapter adapter = e.getDragSourceAdapter();
            if (!canDrop(adapter))
            {
                return;
            }
            
            // A list item only counts when it is dropped inside the tree. Elsewhere the drop is
            // ignored.
            if (adapter instanceof ListDragAdapter)
            {
                if (!contains(e.getDropLocation()))
                {
                    return;
                }

                Object obj = e.getTransferData();
                if (obj instanceof FieldList.TransferData)
                {
                    if (((FieldList.TransferData)obj).getFieldNames().length > 0)
                    {
                        String[] names = ((FieldList.TransferData)obj).getFieldNames();
                        // Only the first name is mapped and removed from the list. Dropping ["a",
                        // "b"] maps "a" and leaves "b" in the list.
                        ManagedExportFieldsPanel.this.mappingTree.mapField(names[0]);
                        ((FieldList)ManagedExportFieldsPanel.this.fieldsList).getFieldListModel().removeElement(names[0]);
                        ManagedExportFieldsPanel.this.mappingTree.requestFocusInWindow();
                    }
                }
            }
            else if (adapter instanceof TreeDragAdapter)
            {
                // A tree node dropped back onto the tree is ignored. Only drops outside it unmap.
                if (contains(e.getDropLocation()))
                {
                    return;
                }
                
                TreePath path = ManagedExportFieldsPanel.this.mappingTree.getSelectionPath();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                ManagedTree.XmlNodeData nodeData = (ManagedTree.XmlNodeData)node.getUserObject();

                // only a mapped node returns fields to the list
                if (nodeData.getFieldName() != null && nodeData.getFieldName().length() > 0)
                {
                    ArrayList<String> fieldArray = new ArrayList<String>();
                    DataModel dataModel = ((Feature)ManagedExportFieldsPanel.this.extensionSwingUI.getExtensionObject()).getInputDataModelProvider().getDataModel();
                    // The tree is asked for the selection's data under the "unmap_field" action,
                    // and each entry's string form is treated as a field name.
                    List<Object> data = ManagedExportFieldsPanel.this.mappingTree.getTransferData("unmap_field", true);
                    for (Object o : data)
                    {
                        String fieldName = o.toString();
                        // Only names still present in the input data model return to the list.
                        // Names already in the list are not added twice.
                        if (dataModel.containsField(fieldName))
                        {
                            if (!((FieldList)ManagedExportFieldsPanel.this.fieldsList).getFieldListModel().contains(fieldName))
                            {
                                ((FieldList)ManagedExportFieldsPanel.this.fieldsList).getFieldListModel().addElement(fieldName);
                            }
                            fieldArray.add(fieldName);
                        }
                    }
                    // The returned fields are selected in the list, and the list gets focus so the
                    // user sees where they went.
                    if (fieldArray.size() > 0)
                    {
                        String[] fields = new String[fieldArray.size()];
                        ((FieldList)ManagedExportFieldsPanel.this.fieldsList).setSelection(fieldArray.toArray(fields));
                    }
                    ManagedExportFieldsPanel.this.fieldsList.requestFocusInWindow();
                }
            }
        }
        
        /**
         * Same screen-bounds test as contains, but for any control with a parent.
         */
        boolean controlContains(JComponent control, Point screenPoint)
        {
            Rectangle screenBounds = control.getBounds();
            
            Point screenLocation = screenBounds.getLocation();
            SwingUtilities.convertPointToScreen(screenLocation, control.getParent());
            screenBounds.setLocation(screenLocation);
            
            return screenBounds.contains(screenPoint);
        }
    }

    /**
     * Implementation of {@link ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)}.
     * Updates the tree's field naming style from the fields list model.
     */
    public void contentsChanged(@SuppressWarnings("unused") ListDataEvent evt)
    {
      // The list model is cast to AbstractMutableFieldListModel. On every contents change, its
      // naming style is copied onto the tree so both show field names the same way.
      AbstractMutableFieldListModel model = (AbstractMutableFieldListModel)this.fieldsList.getModel();
      mappingTree.setNameStyle(model.getNameStyle());
    }
    
    
    /**
     * Implementation of {@link ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)}.
     */
    public void intervalAdded(@SuppressWarnings("unused") ListDataEvent evt)
    {
    }
    
    /**
     * Implementation of {@link ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)}.
     */
    public void intervalRemoved(@SuppressWarnings("unused") ListDataEvent evt)
    {
    }
}
