package com.obvezo.xmldata.ui;

import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Data Suite Common\r\n\r\n© Copyright Example Vendor 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Vendor.\r\n\r\n")
public class ManagedImportPanel implements ManagedPanel {
	
	// names of the controls on the panel
	public static final String RECORDS = "xmlReader.records";
	public static final String FIELDS = "xmlReader.fields";
	public static final String TREE = "treeDisplay";
	
	public static final String MOVE_ROW = "moveRowButton";
	public static final String MOVE_COLUMN = "moveColumnButton";
	public static final String MOVE_COLUMNS = "moveColumnsButton";
	
	// Map used to cache and quickly return controls
	private HashMap<String, JComponent> componentMap = new HashMap<String, JComponent>();
	
	// Context used to create the managed UI elements
	private ManagedPanelContext managedPanelContext = null;
	
	private ExtensionObjectSwingUI extensionSwingUI = null;
	
	// one XPath holder per row of the fields table
	private ArrayList<XPathHolder> tableXPaths = new ArrayList<XPathHolder>();
	
	// set while the panel itself updates the fields table
	private boolean inTableUpdate = false;
	
	private ItemMover tableItemMover;
	
	// Holds the XPaths of one fields table row
	private class XPathHolder {
		
		// full XPath of the node; the fixed path is derived from it relative to the records value
		private String fullPath; 
		
		// this is a field purely used for UI
		private String customPath; 
		
		XPathHolder(String fullPath) {
			this.fullPath = fullPath;
			this.customPath = "";
		}
		
		String getFullPath() {
			return null == fullPath ? "" : fullPath;
		}
		
		public void setFullPath(String newValue) {
			this.fullPath = newValue;
		}
		
		String getFixedPath() {
			
			String retVal = "";			
			
			// Derives the path relative to the records value. With records "/a/b/c" and full path
			// "/a/x/y" the common path is "/a", leaving "x/y", and "/b/c" has two levels, so the
			// result is "../../x/y". With records "/a/b" and full path "/a/b/c" the result is
			// "/c". A full path equal to the records value gives ".", and an empty records value
			// returns the full path unchanged.
			JTextComponent textField = getRecordsField();
			String text = textField.getText();
			
			// if record field is empty
			if (null == text || 0 == text.length())
				return fullPath;
			
			// path outside the record: go up with ../ from the record to the common path
			if (!fullPath.startsWith(text)) {
				
				String commonPath = findCommonPath(text, fullPath);
				
				String workString = fullPath.substring(commonPath.length());
				
				if (workString.startsWith("/"))
					workString = workString.substring(1);
				
				// If nothing is left after the common part, only the last segment of the full path
				// is kept.
				if (0 == workString.length())
					workString = fullPath.substring(fullPath.lastIndexOf("/") + 1);
				
				String recordRemain = text.substring(commonPath.length());
				
				int dotCount = levelCount(recordRemain);
				StringBuffer buffer = new StringBuffer();
				
				for (int i = 0; i < dotCount; i ++) {
					buffer.append("../");
				}
				buffer.append(workString);
				
				retVal = buffer.toString();
				
			} else {
				
				if (fullPath.equals(text))
					return ".";
				
				retVal = fullPath.substring(text.length());
				
				if (!retVal.startsWith("/"))
					retVal = "/" + retVal;
				
			}			
			
			return retVal;
		}
		
		/**
		 * Counts the non-empty segments, so "/b/c" and "b/c/" both give 2. This is the number of
		 * "../" steps needed to climb out of the records value.
		 */
		int levelCount(String path) {
			
			int count = 0;
			// counts the non-empty path segments
			String[] subPaths = path.split("/");
			
			for (String s : subPaths) {
				if (!s.equals(""))
					++count;
			}
			
			return count;
		}
		
		String getAnyLocationPath() {
			
			String retVal = fullPath;
			int index = fullPath.lastIndexOf("@");
			
			if (index > 0) {
				retVal = "/" + retVal.substring(index);
			} else {
				index = fullPath.lastIndexOf("/");
				if (index > 0)
					retVal = retVal.substring(index);
			}
			
			return ("/" + retVal);
		}
		
		String getCustomPath() {
			return this.customPath;
		}
		
		void setCustomPath(String customPath) {
			this.customPath = customPath;
		}
		
		// checks whether the full path exists in the catalog tree
		boolean isValid() {
			
			DefaultTreeModel model = (DefaultTreeModel)getTreeControl().getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
			String[] paths = getPaths(getFullPath());
			
			return match(root, paths);
		}
	}
	
	/**
	 * Updates whether attributes are shown in the catalog tree
	 * 
	 * @param show tree nodes showing attributes
	 */
	public void showAttributes(boolean show) {
		ManagedTree tree = getTreeControl();
		if (tree.isShowAttributes() != show) {
			tree.setShowAttributes(show);
		}
	}

	
	/**
	 * Sets the reference to the ExtensionObject Swing UI.  This is
	 * needed to locate and store controls.
	 * 
	 * @param extensionSwingUI ExtensionObject Swing UI
	 */
	public void setExtensionSwingUI(ExtensionObjectSwingUI extensionSwingUI) {
		this.extensionSwingUI = extensionSwingUI;
		
		// setup the drag/drop controls on the panel
		Component compControl = findComponent(extensionSwingUI.getRootComponent(), MOVE_ROW);
		if (compControl != null) {
			setupMoveRowButton((JComponent)compControl);
		}
		compControl = findComponent(extensionSwingUI.getRootComponent(), MOVE_COLUMN);
		if (compControl != null) {
			setupMoveColumnButton((JComponent)compControl);
		}
		compControl = findComponent(extensionSwingUI.getRootComponent(), RECORDS);
		if (compControl != null) {
			setupRecordsField((JComponent)compControl);
		}
		
		// setup the fields table
		setupTableControl();
	}
	
	/**
	 * Set the managed tree content with XML data catalog
	 * 
	 * @param content XML catalog
	 * @param rootName name of the root
	 */
	public void setTreeData(String content, String rootName) {
		
		// wrap the catalog for the tree
		ManagedTree.CatalogInfo catalogInfo = new ManagedTree.CatalogInfo(content, rootName);

		// update the tree control data
		getTreeControl().setData(catalogInfo);
	}
	
	/**
	 * Called when the records value changed.
	 */
	public void recordChanged() {
		
		handleRemovedRecord();
		updateTableXPaths(getRecordsField().getText());
	}
	
	/**
	 * Initializes the ManagedPanel
	 */
	public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) {
		this.managedPanelContext = context;
	}

	/**
	 * Initialize and return the specified ManagedUIElement that UI is asking for
	 */
	public ManagedUIElement createManagedUIElement(String id) {
		
		ManagedUIElement uiElement = null;
		
		if (TREE.equals(id)) {
			
			uiElement = setupTreeControl(managedPanelContext);
		} else if (MOVE_COLUMNS.equals(id)){
			
			uiElement = setupMoveColumnsButton();
			
		}
		
		return uiElement;
	}
	
	/**
	 * Dispose of the ManagedPanel's resources or references 
	 */
	public void disposeManagedPanel() {
		
		componentMap.clear();
		tableXPaths.clear();
		
		tableItemMover = null;
	}

	/**
	 * Configure the Records text field
	 * Use drop listener to accept a single node dragged from the tree
	 */
	private void setupRecordsField(JComponent compControl) {
	
		if (compControl instanceof JTextComponent) {
			JTextComponent textComp = (JTextComponent)compControl;
			componentMap.put(textComp.getName(), textComp);
			textComp.setEditable(false);
			textComp.setBackground(Color.white);
			
			// listen for records changing
			textComp.getDocument().addDocumentListener(new DocumentListener() {
				
				private String lastRecords = null;
				
				public void changedUpdate(DocumentEvent evt) {}
				
				public void insertUpdate(DocumentEvent evt) {
					
					// refresh the XPaths and remember the records value
					// so that a later removal can use it
					
					handleRemovedRecord();
					updateTableXPaths(null);
					this.lastRecords = getRecordsField().getText();
				}

				public void removeUpdate(DocumentEvent evt) {
					
					// get back to the xpath values
					handleRemovedRecord();
					updateTableXPaths(lastRecords);
				}
			});
			
			// select the whole records value when the field gains focus
			textComp.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Deferred so that selectAll runs after the default focus handling, which
					// would otherwise reset the selection.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JTextComponent comp = getRecordsField();
							comp.selectAll();
						}
					});
				}
			});
			
			// since we are adding components to the glass pane, we need to try this once the entire GUI has built
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JTextComponent textBox = getRecordsField();
					// If the field is still not in a root pane at this point, no drag and drop is
					// installed for it.
					if (textBox.getRootPane() != null) {
						// get the DragPane of the root pane, installing one if needed
						DragPane dragPane = getDragPane(textBox);
						if (dragPane != null) {
							RecordsDragAdapter recordsItemMover = 
									new RecordsDragAdapter(dragPane, MOVE_ROW);
							
							// hand the field's mouse input over to the drag adapter
							DialogUtil.modifyMouseInputListeners(textBox, recordsItemMover);
							
							// add the drop listener for the field
							dragPane.addDropListener(new TextBoxDropListener());
						}
					}					
				}
			});
		}
	}

	/**
	 * Sets up the move row button on a JPanel
	 * Needed to set the tooltip since localized string id is passed instead of string
	 */
	private void setupMoveRowButton(JComponent compControl) {
		// get the tooltip
		SwingResourceProvider srp = extensionSwingUI.getSwingResourceProvider();
		if (srp != null) {
			String text = srp.getTooltip(MOVE_ROW);
			compControl.setToolTipText(text);
			if (compControl.getAccessibleContext() != null) {
				compControl.getAccessibleContext().setAccessibleName(text);
			}
		}
	}
	
	/**
	 * Sets up the move column button on a JPanel
	 * Needed to set the tooltip since localized string id is passed instead of string
	 */
	private void setupMoveColumnButton(JComponent compControl) {
		// get the tooltip
		SwingResourceProvider srp = extensionSwingUI.getSwingResourceProvider();
		if (srp != null) {
			String text = srp.getTooltip(MOVE_COLUMN);
			compControl.setToolTipText(text);
			if (compControl.getAccessibleContext() != null) {
				compControl.getAccessibleContext().setAccessibleName(text);
			}
		}
	}
	
	/**
	 * Sets up the move columns button under a ManagedPanel
	 */
	private ManagedUIElement setupMoveColumnsButton() {
		
		DoubleArrowButton button = new DoubleArrowButton();
		SwingResourceProvider srp = managedPanelContext.getExtensionObjectUI().getSwingResourceProvider();
		button.initUIElement(MOVE_COLUMNS, srp);
		
		componentMap.put(button.getName(), button);

		// get the tooltip
		if (srp != null) {
			String text = srp.getTooltip(button.getName());
			button.setToolTipText(text);
			if (button.getAccessibleContext() != null) {
				button.getAccessibleContext().setAccessibleName(text);
			}
		}
		
		return button;
	}
	
	/**
	 * Sets up the tree control as a ManagedUIElement
	 */
	private ManagedUIElement setupTreeControl(ManagedPanelContext context) {
		
		final ManagedTree tree = new ManagedTree();
		tree.setExtensionObject(context.getExtensionObjectUI().getExtensionObject());
		tree.setName(TREE);
		componentMap.put(tree.getName(), tree);
		
		// since we are adding components to the glass pane, we need to try this once the entire GUI has built
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (tree.getRootPane() != null) {
					// get the DragPane of the root pane, installing one if needed
					DragPane dragPane = getDragPane(tree);
					if (dragPane != null) {
						TreeDragAdapter treeDragAdapter = new TreeDragAdapter(dragPane, MOVE_ROW);
						
						// before Java 1.6 the mouse input is handed over to the adapter,
						// otherwise the adapter is added as an extra listener
						String javaSpecVersion = System.getProperty("java.specification.version");
						// A missing specification version is treated like 1.6 or later.
						if (javaSpecVersion == null || javaSpecVersion.compareTo("1.6") >= 0) {
							tree.addMouseListener(treeDragAdapter);
							tree.addMouseMotionListener(treeDragAdapter);
						} else {
							DialogUtil.modifyMouseInputListeners(tree, treeDragAdapter);
						}
						
						// Add the drop listener for the selected component
						TreeDropListener treeDropListener = new TreeDropListener();
						dragPane.addDropListener(treeDropListener);
					}
				}
			}
		});
		
		return tree;
	}
	
	private void setupTableControl() {
		// update XPath holder every time when fields table content is changed
		
		final JTable table = getTableControl();
		table.getModel().addTableModelListener(new TableModelListener() {
			
			public void tableChanged(TableModelEvent evt) {
				
				// do my own updating on JTable
				if (inTableUpdate)
					return;
				
				int eventType = evt.getType();
				
				int firstRow = evt.getFirstRow();
				int lastRow = evt.getLastRow();
				
				int col = evt.getColumn();

				// when update(s) occurred
				if (eventType == TableModelEvent.UPDATE) {
					handleTableUpdate(firstRow, col);
				} else if (eventType == TableModelEvent.INSERT){
					
					handleTableRowInsert(firstRow, lastRow);
				} else if (eventType == TableModelEvent.DELETE) {

					handleTableRowDelete(firstRow, lastRow);
				}
			}
		});
		
		// Runs after createManagedUIElement has put the MOVE_COLUMNS button into componentMap,
		// whose item target is used for table moves.
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				JComponent compControl = componentMap.get(MOVE_COLUMNS);
				tableItemMover = ((DoubleArrowButton)compControl).getItemTarget();
				
				final JTable table = getTableControl();
				
				if (table.getRootPane() != null) {
					// get the DragPane of the root pane, installing one if needed
					DragPane dragPane = getDragPane(table);
					if (dragPane != null) {
						TableDragAdapter tableDragAdapter = new TableDragAdapter(dragPane, MOVE_COLUMN);
						
						// before Java 1.6 the mouse input is handed over to the adapter,
						// otherwise the adapter is added as an extra listener
						String javaSpecVersion = System.getProperty("java.specification.version");
						if (javaSpecVersion == null || javaSpecVersion.compareTo("1.6") >= 0) {
							table.addMouseListener(tableDragAdapter);
							table.addMouseMotionListener(tableDragAdapter);
						} else {
							DialogUtil.modifyMouseInputListeners(table, tableDragAdapter);
						}
						
						// Add the drop listener for the selected component
						TableDropListener listener = new TableDropListener();
						dragPane.addDropListener(listener);
					}
				}
			}
		});
	
		setupTableRender(table);
	}
	
	private void setupTableRender(JTable table) {
		
		// make sure XPath renderer can pick up the invalid path with red color
		final JTable finalTable = table;
		// The renderer colors the XPath red when it does not resolve in the catalog tree. It also
		// revalidates the records field on every cell paint.
		table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = -82625230637829094L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				// revalidate the records field as well
				validateRecordFields();
				
				// Rows without a holder are painted with the default colors.
				if (tableXPaths.size() > row) {
					
					boolean validFlag = tableXPaths.get(row).isValid();
					
					if (validFlag)
						cell.setForeground(UIManager.getColor("Table.foreground"));
					else
						cell.setForeground(Color.RED);
					
				}
				
				return cell;
			}
		});
		
		ManagedTree tree = getTreeControl();
		
		// Table colors depend on the tree contents, so any tree reload or mapping change repaints
		// the table.
		tree.addNodeMapListener(new NodeMapListener() {

			public void notifyTreeLoaded() {
				// when tree was refreshed, need to repaint table
				finalTable.repaint();
			}
			
			public void nodeMappingRemoved(String text) {
				finalTable.repaint();
			}
			
			public void nodeMappingAdded(DefaultMutableTreeNode node) {
				finalTable.repaint();
			}
		});
	}
	
	/**
	 * Colors the records text red when its path does not resolve from the tree root. An empty
	 * value counts as valid and is shown in black.
	 */
	private void validateRecordFields() {
		
		ManagedTree tree = getTreeControl();
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		JTextComponent textComp = getRecordsField();
		String recordValue = textComp.getText();
		
		String paths[] = getPaths(recordValue);
		
		boolean validFlag = match(root, paths);
		
		if (validFlag)
			getRecordsField().setForeground(Color.BLACK);
		else
			getRecordsField().setForeground(Color.RED);
		
		getRecordsField().updateUI();
	}
	
	/**
	 * Strips one leading and one trailing slash and splits the rest, so "/a/b/" gives ["a","b"].
	 * Null, "" and "/" give null, and match treats that as a match.
	 */
	private String[] getPaths(String path) {
		
		if (null == path || 0 == path.length())
			return null;
		
		// get rid of the leading and trailing slash
		if (path.startsWith("/"))
			path = path.substring(1);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		
		if (0 == path.length())
			return null;
		
		return path.split("/");
	}
	
	/**
	 * Returns the first child whose node text equals the given text, or null. Null or empty text
	 * never matches.
	 */
	private DefaultMutableTreeNode match(DefaultMutableTreeNode parent, String childText) {
		
		if (null == parent || null == childText || 0 == childText.length())
			return null;
		
		Enumeration<?> children = parent.children();
		
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.nextElement();
			ManagedTree.XmlNodeData data = (ManagedTree.XmlNodeData)node.getUserObject();
			String nodeText = data.getNodeText();
			
			if (childText.equals(nodeText))
				return node;
		}
		
		return null;
	}
	
	/**
	 * The first segment must equal the root node's own text. Each later segment must name a direct
	 * child of the node matched before it. A null path or an empty path counts as a match.
	 */
	private boolean match(DefaultMutableTreeNode root, String[] path) {
		
		if (null == path || path.length == 0)
			return true;
		
		if (null == root || null == root.getUserObject())
			return false;
		
		ManagedTree.XmlNodeData data = (ManagedTree.XmlNodeData)root.getUserObject();
		
		if (!data.getNodeText().equals(path[0]))
			return false;
		
		for (int i = 1; i < path.length; i ++) {
			root = match(root, path[i]);
			
			if (null == root)
				return false;
		}
		
		return true;
	}
	
	// keeps the XPath holder and the table in sync after a cell update
	private void handleTableUpdate(int row, int col) {

		// a whole-table or structure update (negative first row) or a row without a holder has
		// nothing to keep in sync
		if (row < 0 || row >= tableXPaths.size())
			return;
		
		inTableUpdate = true;
		
		JTable table = getTableControl();
		
		XPathHolder holder = tableXPaths.get(row);
		if (col == 0) {
			Object result = table.getValueAt(row, col);
			String value = result.toString();
			
			Component c = table.getEditorComponent();
			
			// An editor component is present only while the user is typing in the cell. In that
			// case the text is kept as a custom path and column 1 switches to "custom". Otherwise
			// the value is taken as a new full path, and the cell is rewritten with its fixed
			// form.
			if (c != null) {
				// indicates an editor on XPath
				holder.setCustomPath(value);
				table.setValueAt(new CFEnum( 2, "custom"), row, 1);
			} else {
				// get back the rightful path to update table with
				holder.setFullPath(value);
				table.setValueAt(holder.getFixedPath(), row, 0);
			}
			
		} else if (col == 1) {
			updateTableXPathValue(table, row);
		}
		
		inTableUpdate = false;
	}
	
	/**
	 * A holder is inserted at each inserted row's index, so the holder list keeps one entry per
	 * table row.
	 */
	private void handleTableRowInsert(int firstRow, int lastRow) {

		for (int i = firstRow; i <= lastRow; i ++) {
			if (tableXPaths.size() >= i) {
				tableXPaths.add(i, new XPathHolder(getTableControl().getValueAt(i, 0).toString()));
			}
		}
		
		updateTableXPaths(getRecordsField().getText());		
	}
	
	/**
	 * Removes from the last row to the first so that earlier indices stay valid while removing.
	 */
	private void handleTableRowDelete(int firstRow, int lastRow) {

		for (int i = lastRow; i >= firstRow; i --) {
			if (tableXPaths.size() > i)
				tableXPaths.remove(i);
		}
	}
	
	/**
	 * Rewrites column 0 to match the XPath kind chosen in column 1. For "custom" the cell is only
	 * restored when a custom path was stored. The row has a holder: handleTableUpdate checks that.
	 */
	private void updateTableXPathValue(JTable table, int row) {
		
		XPathHolder xpathHolder = tableXPaths.get(row);
		Object value = table.getValueAt(row, 1);
		
		if (value instanceof CFEnum) {
			
			CFEnum xpathDesc = ((CFEnum)value);
			String label = xpathDesc.getLabel();
			if (label.equals("custom")) {
				// does nothing for custom but to restore the custom xpath
				if (xpathHolder.getCustomPath().length() > 0)
					table.setValueAt(xpathHolder.getCustomPath(), row, 0);
			} else if (label.equals("fixed_path")) {
				// JTable refreshes itself for row refresh
				table.setValueAt(xpathHolder.getFixedPath(), row, 0);
			} else if (label.equals("any_location")) {
				// JTable refreshes itself for row refresh
				table.setValueAt(xpathHolder.getAnyLocationPath(), row, 0);
			}
		}
	}
	
	/**
	 * Reverses getFixedPath. Each leading "../" drops one trailing segment from the records value.
	 * With record "/a/b/c" and "../../x/y" the result is "/a/x/y". Once the record has no slash
	 * left, the remaining text is appended as it stands. A value of "." gives the record itself.
	 */
	private String parseFullPath(String record, String pathWithParent) {
		
		String retPath = record;
		
		if (pathWithParent.equals("."))
			return retPath;
		
		int pos = pathWithParent.indexOf("../");
		
		while (pos != -1) {
			if (retPath.endsWith("/"))
				retPath = retPath.substring(0, retPath.length() - 1);
			
			int slashIndex = retPath.lastIndexOf("/");
			
			if (slashIndex == -1)
				break;
			
			retPath = retPath.substring(0, slashIndex);
			// Cuts off "..", leaving the slash in front of the rest. The next "../" is therefore
			// found at position 1, and the final remainder keeps its leading slash for the append.
			pathWithParent = pathWithParent.substring(pos + 2);
			pos = pathWithParent.indexOf("../");
		}
		
		retPath += pathWithParent;
		
		return retPath;
	}
	
	// updates fields list with new XPaths per new records if List content does not match xpaths from Table
	private void updateTableXPaths(String records) {
		
		// The flag keeps the model listener from reacting to the setControlValue below.
		inTableUpdate = true;
		
		Object control = extensionSwingUI.getControlValue(FIELDS);
		
		if (control instanceof java.util.List) {
			
			ArrayList<Object> newStructs = new ArrayList<Object>();
			List<?> oldStructs = (List<?>)control;
			
			int row = 0;
			
			for (Object obj : oldStructs) {
				if (obj instanceof Structure) {
					Structure struct = (Structure)obj;
					
					if (struct.getAttributeCount() > 1) {
						CFEnum enumValue = (CFEnum)struct.getAttributeValue(1);
						
						// update Table display to be consistent with XPath holder
						XPathHolder holder = tableXPaths.get(row);
						String textValue = getRecordsField().getText();
						
						// full path is internally used for validation and accuracy purpose
						// if current full path matched records field, it keeps unchanged
						if (holder.getFullPath().equals("") || !partiallyMatch(holder.getFullPath(), textValue)) {
							Object newObj = getTableControl().getValueAt(row, 0);
							if (null != newObj && !newObj.equals("")) {
								// derive the full path from the records value
								if (null == textValue || 0 == textValue.length())
									textValue = records;
								
								// Only an absolute records value can resolve "../" steps. Any
								// other value takes the cell text as the full path.
								if (null != textValue && textValue.startsWith("/"))
									holder.setFullPath(parseFullPath(textValue, newObj.toString()));
								else {
									holder.setFullPath(newObj.toString());
								}
							}
						}
						
						String enumValueText = enumValue.getLabel();
						if (enumValueText.equals("custom")) {
							if (holder.getCustomPath().length() > 0)
								newStructs.add(struct.changeAttributeValue(0, holder.getCustomPath()));
							else
							// remain unchanged
								newStructs.add(struct);
						} else if (enumValueText.equals("fixed_path")) {
							newStructs.add(struct.changeAttributeValue(0, holder.getFixedPath()));
						} else if (enumValueText.equals("any_location")) {
							newStructs.add(struct.changeAttributeValue(0, holder.getAnyLocationPath()));
						}
					}
				}
				row++;
			}
			
			// prevents the struct value in table from disappearing
			if (newStructs.size() == oldStructs.size()) {
				extensionSwingUI.setControlValue(FIELDS, newStructs);
			}
		}
		
		inTableUpdate = false;
	}
	
	// whether the path shares a common prefix with the records value
	private boolean partiallyMatch(String fullPath, String recordValue) {
		
		if (fullPath.startsWith(recordValue)) {
			return true;
		} else {
			
			String commonPath = findCommonPath(recordValue, fullPath);
			
			if (!commonPath.equals(""))
				return true;
		}
		
		return false;
	}
	
	// longest leading part of the record, cut at a slash, that the full path also starts with
	private String findCommonPath(String record, String fullPath) {
		
		String commonPath = "";
		
		for (int slashPos = record.lastIndexOf("/"); slashPos > 0; slashPos = record.lastIndexOf("/", slashPos - 1)) {
			if (record.regionMatches(0, fullPath, 0, slashPos)) {
				commonPath = record.substring(0, slashPos);
				break;
			}
		}
		
		return commonPath;
	}
	
	/**
	 * Clearing the records value also clears the tree's record node.
	 */
	private void handleRemovedRecord() {
		
		String records = extensionSwingUI.getControlValue(RECORDS).toString();
		
		ManagedTree tree = getTreeControl();
		
		if (records.length() == 0 && tree.getRecordNode() != null) {
			tree.setRecordNode(null);
		}
	}
	
	/**
	 * @return instance of the drag pane for the JPanel
	 */

	private DragPane getDragPane(JComponent compControl) {
		DragPane dragPane = null;
		if (!(compControl.getRootPane().getGlassPane() instanceof DragPane)) {
			// If there isn't a DragPane installed, add one
			dragPane = new DragPane();
			compControl.getRootPane().setGlassPane(dragPane);
		} else {
			dragPane = (DragPane) (compControl.getRootPane().getGlassPane());
		}
		return dragPane;
	}
	
	/**
	 * Looks the control up in the component tree once, then caches it in componentMap.
	 */
	private ManagedTree getTreeControl() {
		ManagedTree tree = (ManagedTree)componentMap.get(TREE);
		if (tree == null) {
			tree = (ManagedTree)findComponent(extensionSwingUI.getRootComponent(), TREE);
			componentMap.put(TREE, tree);
		}
		
		return tree;
	}
	
	private JTextComponent getRecordsField() {
		JTextComponent textComp = (JTextComponent)componentMap.get(RECORDS);
		if (textComp == null) {
			textComp = (JTextComponent)findComponent(extensionSwingUI.getRootComponent(), RECORDS);
			componentMap.put(RECORDS, textComp);
		}
		
		return textComp;
	}
	
	private JTable getTableControl() {
		
		JTable table = (JTable)componentMap.get(FIELDS);
		if (table == null) {
			table = (JTable)findComponent(extensionSwingUI.getRootComponent(), FIELDS);
			componentMap.put(FIELDS, table);
		}
		
		return table;
	}
	
	/**
	 * Depth-first search that returns the first component with the given name, or null.
	 */
	private Component findComponent(Container c, String id) {
		for (Component sub : c.getComponents()) {
			if (id.equals(sub.getName())) {
				return sub;
			}
			if (sub instanceof Container) {
				Component ret = findComponent((Container)sub, id);
				if (ret != null) {
					return ret;
				} 
			}
		}
		return null;
	}

	/**
	 * ComponentDragAdapter implementation for the tree control
	 */
	private class TreeDragAdapter extends ComponentDragAdapter {
		
		public TreeDragAdapter(DragPane dragPane, String operation) {
			super(dragPane, operation);
		}

		/**
		 * @see ComponentDragAdapter#acquireTransferData()
		 */
		@Override
		protected void acquireTransferData() {
			mTransferData = getTreeControl().getTransferData("", true);
		}

		/**
		 * @see com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter#getDragImage
		 */
		@Override
		protected BufferedImage getDragImage(Component component) {
			// Go through all the selected rows, storing the images and computing the required
			// dimensions when needed
			BufferedImage dragImage = null;
			ManagedTree tree = getTreeControl();
			// Grab the selection rows
			int[] selnRows = tree.getSelectionRows();
			if (selnRows == null) {
				// null when nothing is selected
				selnRows = new int[0];
			}
			Arrays.sort(selnRows);

			int maxWidth = 0;
			int maxHeight = 0;
			// First, go through and compute the total dimensions
			for (int row : selnRows) {
				TreePath path = tree.getPathForRow(row);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.buildPath(path, "any"), true,
						tree.isExpanded(path), node.isLeaf() , row, false);
				Dimension prefSize = c.getPreferredSize();
				maxWidth = Math.max(maxWidth, prefSize.width);
				maxHeight += prefSize.height;
			}
			// BufferedImage needs a width and height of at least 1. With an empty selection the
			// image falls back to 2 by 2.
			maxWidth = Math.max(maxWidth, 2);
			maxHeight = Math.max(maxHeight, 2);
			dragImage = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics g = dragImage.getGraphics();
			for (int row : selnRows) {
				// Paint each component into the image at the current vertical offset
				TreePath path = tree.getPathForRow(row);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.buildPath(path, "any"), true,
						tree.isExpanded(path), node.isLeaf() , row, false);
				Dimension prefSize = c.getPreferredSize();
				c.setSize(prefSize);
				c.paint(g);
				// Each row is painted below the one before it, so the image height is the sum of
				// the row heights.
				g.translate(0, prefSize.height);
			}
			g.dispose();
			return dragImage;
		}
	}

	/**
	 * IDropListener implementation for the tree control
	 */
	private class TreeDropListener implements IDropListener {

		/**
		 * @see IDropListener#canDrop(DragDropAdapter)
		 */
		public boolean canDrop(DragDropAdapter dragSource) {
			// items dragged from the tree itself cannot be dropped back on it
			return !(dragSource instanceof TreeDragAdapter);
		}

		/**
		 * @see IDropListener#contains(Point)
		 */
		public boolean contains(Point point) {
			ManagedTree tree = getTreeControl();
			Rectangle bounds = tree.getBounds();
			Point location = bounds.getLocation();
			SwingUtilities.convertPointToScreen(location, tree.getParent());
			bounds.setLocation(location);
			return bounds.contains(point);
		}

		/**
		 * @see IDropListener#dragItemOver(Point, DragDropAdapter)
		 */
		public Cursor dragItemOver(Point point, DragDropAdapter dragSource) {
			// A records value or table rows dragged off their own control show the default cursor
			// anywhere else. That signals the item will be removed on drop.
			if (dragSource instanceof RecordsDragAdapter) {
				// no drop while still over the records field
				if (!controlContains(getRecordsField(), point)) {
					return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				} else {
					return DragPane.getNoDropCursor();
				}
			} else if (dragSource instanceof TableDragAdapter) {
				// no drop while still over the table
				if (!controlContains(getTableControl(), point)) {
					return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				} else {
					return DragPane.getNoDropCursor();
				}
			} else if (contains(point)) {
				// Required that the dragSource != this, which is checked in canDrop
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			} else {
				return null;
			}
		}

		/**
		 * @see IDropListener#itemDropped(DropEvent)
		 */
		public void itemDropped(DropEvent dropEvent) {
			// A drop outside the records field and the table removes
			// the dragged record or the dragged table rows
			JTextComponent textBox = getRecordsField();
			Object source = dropEvent.getSource();
			boolean isTextboxSource = (source == textBox);
			JTable table = getTableControl();
			boolean isTableSource = (source == table);
			
			if (controlContains(getRecordsField(), dropEvent.getDropLocation()) ||
				controlContains(getTableControl(), dropEvent.getDropLocation())) {
				// if dropped over text or table
				return;
			}

			if (dropEvent.getSource() == textBox || dropEvent.getSource() == table) {
				Object obj = dropEvent.getTransferData();
				if (obj instanceof List && ((List<?>)obj).size() >= 1) {
					ManagedTree tree = getTreeControl();

					if (isTextboxSource) {
						// Delete if we originated from a drag of the textbox
						textBox.setText("");
					} else if (isTableSource) {
						tableItemMover.getTransferData(MOVE_COLUMN, true);						
					}

					// move the focus back to the tree
					tree.requestFocusInWindow();	
				}
			}
		}

		/**
		 * Compares the point in screen coordinates. The control bounds are converted from the
		 * parent's coordinate space.
		 */
		boolean controlContains(JComponent control, Point point) {
			Rectangle bounds = control.getBounds();
			Point location = bounds.getLocation();
			SwingUtilities.convertPointToScreen(location, control.getParent());
			bounds.setLocation(location);
			return bounds.contains(point);
		}
	}

	/**
	 * ComponentDragAdapter implementation for the text box
	 */
	private class RecordsDragAdapter extends ComponentDragAdapter {

		/**
		 * Constructor
		 * @param dragPane Top level drag pane
		 * @param operation Drag operation
		 */
		RecordsDragAdapter(DragPane dragPane, String operation) {
			super(dragPane, operation);
		}

		/**
		 * @see MouseListener#mousePressed(MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent event) {
			// Selecting the whole value on press means the drag always carries the full records
			// value.
			super.mousePressed(event);

			JTextComponent textBox = getRecordsField();
			textBox.selectAll();
			textBox.requestFocusInWindow();
		}

		/**
		 * @see ComponentDragAdapter#acquireTransferData()
		 */
		@Override
		public void acquireTransferData() {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(getRecordsField().getText());
			mTransferData = list;
		}


		/**
		 * @see com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter#getDragImage
		 */
		@Override
	    protected BufferedImage getDragImage(Component component)
	    {
			JTextComponent textBox = getRecordsField();
			int width = SwingUtilities.computeStringWidth(textBox.getFontMetrics(textBox.getFont()), textBox.getText());
			BufferedImage dragImage;
			// The image width is the text width plus 4 pixels, and the height follows the field.
			dragImage = new BufferedImage(width + 4, component.getHeight(), BufferedImage.TYPE_INT_ARGB);
	        Graphics g = dragImage.getGraphics();
	        component.paint(g);
	        g.dispose();
	        return dragImage;
	    }
	}

	/**
	 * IDropListener implementation for the text box
	 */
	private class TextBoxDropListener implements IDropListener {

		/**
		 * @see IDropListener#canDrop(DragDropAdapter)
		 */
		public boolean canDrop(DragDropAdapter dragSource) {
			// Accepts only a tree drag carrying exactly one item, since the records field holds a
			// single path.
			boolean single = false;

			Object obj = dragSource.getTransferData();
			if (obj instanceof List) {
				List<?> list = (List<?>)obj;
				single = list.size() == 1;
			}

			// Only allow TreeDragAdapters when only one item is selected in the tree
			return dragSource instanceof TreeDragAdapter && single;
		}

		/**
		 * @see IDropListener#contains(Point)
		 */
		public boolean contains(Point point) {
			JTextComponent textBox =  getRecordsField();
			Rectangle bounds = textBox.getBounds();
			Point location = bounds.getLocation();
			SwingUtilities.convertPointToScreen(location, textBox.getParent());
			bounds.setLocation(location);
			return bounds.contains(point);
		}

		/**
		 * @see IDropListener#dragItemOver(Point, DragDropAdapter)
		 */
		public Cursor dragItemOver(Point point, DragDropAdapter dragSource) {
			if (contains(point) && dragSource instanceof RecordsDragAdapter == false && dragSource instanceof TableDragAdapter == false) {
				// Required that the dragSource != this, which is checked in canDrop
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			} else {
				return null;
			}
		}

		/**
		 * @see IDropListener#itemDropped(DropEvent)
		 */
		public void itemDropped(DropEvent dropEvent) {
			// Assume we've had a successful drop over this component and since
			// we can only be dropped upon when canDrop has returned true, that
			// we have only one item

			if (!contains(dropEvent.getDropLocation())) {
				// The drop was not on the text box
				return;
			}

			Object obj = dropEvent.getTransferData();
			JTextComponent textBox = getRecordsField();
			if ((obj instanceof List && ((List<?>)obj).size() >= 1) && dropEvent.getSource() != textBox) {
				// Set the field to the path, ignoring attributes
				String node = ((List<?>)obj).get(0).toString();
				if (node.contains("@")) {
					node = node.substring(0, node.lastIndexOf("@"));
				}
				textBox.setText(node);
				textBox.selectAll();
				textBox.requestFocusInWindow();
				
				ManagedTree tree = getTreeControl();
				// The tree selection at drop time is recorded as the record node.
				tree.setRecordNode(tree.getSelectionPath());
			}
		}
	}

	/**
	 * ComponentDragAdapter implementation for the table control
	 */
	private class TableDragAdapter extends ComponentDragAdapter {
		
		TableDragAdapter(DragPane dragPane, String operation) {
			super(dragPane, operation);
		}

		/**
		 * @see ComponentDragAdapter#acquireTransferData()
		 */
		@Override
		protected void acquireTransferData() {
			// "any" is passed through to the item mover unchanged, and false is passed as the
			// second argument.
			mTransferData = tableItemMover.getTransferData("any", false);
		}

		/**
		 * @see com.obvezo.ui.swing.common.drag_drop.ComponentDragAdapter#getDragImage
		 */
		@Override
		protected BufferedImage getDragImage(Component component) {
			// Currently only images single column item, but its really an xpath string
			BufferedImage dragImage = null;
			JTable table = getTableControl();

			int maxWidth = 0;
			int maxHeight = 0;
			// Only column 0 is imaged, one entry per selected row.
			int rows[] = table.getSelectedRows();
			// First, go through and compute the total dimensions since the items are all strings we
			// only need to look at the first column
			for (int row : rows) {
				TableCellRenderer renderer = table.getCellRenderer(row, 0);
				Component cellComponent = renderer.getTableCellRendererComponent(table,
							table.getValueAt(row, 0), true, false, row, 0);
				Dimension prefSize = cellComponent.getPreferredSize();
				maxWidth = Math.max(maxWidth, prefSize.width);
				maxHeight += prefSize.height;
			}
			maxWidth = Math.max(maxWidth, 2);
			maxHeight = Math.max(maxHeight, 2);
			dragImage = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics g = dragImage.getGraphics();
			for (int row : rows) {
				// Paint each component into the image at the current vertical offset
				TableCellRenderer renderer = table.getCellRenderer(row, 0);
				Component cellComponent = renderer.getTableCellRendererComponent(table,
						table.getValueAt(row, 0), true, false, row, 0);
				Dimension prefSize = cellComponent.getPreferredSize();
				cellComponent.setSize(prefSize);
				cellComponent.paint(g);
				g.translate(0, prefSize.height);
			}
			g.dispose();
			return dragImage;
		}
	}

	/**
	 * IDropListener implementation for the table control
	 */
	private class TableDropListener implements IDropListener {

		/**
		 * @see IDropListener#canDrop(DragDropAdapter)
		 */
		public boolean canDrop(DragDropAdapter dragSource) {
			// Only allow TreeDragAdapters
			return dragSource instanceof TreeDragAdapter;
		}

		/**
		 * @see IDropListener#contains(Point)
		 */
		public boolean contains(Point point) {
			JTable table = getTableControl();
			Rectangle bounds = table.getBounds();
			Point location = bounds.getLocation();
			SwingUtilities.convertPointToScreen(location, table.getParent());
			bounds.setLocation(location);
			return bounds.contains(point);
		}

		/**
		 * @see IDropListener#dragItemOver(Point, DragDropAdapter)
		 */
		public Cursor dragItemOver(Point point, DragDropAdapter dragSource) {
			JTable table = getTableControl();
			// Only tree items show the drop cursor, and only over the enabled table.
			if (table.isEnabled() && contains(point) && canDrop(dragSource)) {
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			} else {
				return null;
			}
		}

		/**
		 * @see IDropListener#itemDropped(DropEvent)
		 */
		public void itemDropped(DropEvent dropEvent) {
			// Only tree items dropped on the enabled table are moved into it
			JTable table = getTableControl();
			if (table.isEnabled() && contains(dropEvent.getDropLocation())) {
				Object obj = dropEvent.getTransferData();
				// Only a drag that started on the tree is moved into the table.
				if (obj instanceof List && ((List<?>)obj).size() >= 1 &&
						dropEvent.getSource() == getTreeControl())	{
					
					tableItemMover.transferData((List<?>)obj);
					table.requestFocusInWindow();
				}
			}
		}
	}
}
