/*
 * Presents a Swing table of fields, each row holding an override flag and a storage type, and
 * hands it to the property framework as a PropertyControl. initControl must run first: it builds
 * the table model, registers one popup Action per command, builds the dropdown menus and the popup
 * menu through MenuUtil, then sets up the table, header and scroll panel. A right-click or
 * Shift+F10 opens the popup. The do methods select rows by measure or storage, or write override
 * and storage values into the selected rows. The control value is the model's list of structures,
 * and dataModelUpdated copies it to the extension object's storage property only when its
 * key-value pairs differ.
 */
package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.xmldata.Copyright;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This is the Swing UI of the storage selection object
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ManagedStorageTable extends JTable implements PropertyControl {

	private static final long serialVersionUID = -5241495063917609546L;
	
	//the meta data storage property name
	public static final String UI_STORAGE_PROPERTY = "xmlReader.ui_storages";
    // menu keys
    private static final String FIELD_SELECTION_MENU = "SelectByFieldCategory_MENU";
    /**
     * Keys ending in _MENU name submenus: MenuUtil.createMenuItem looks these up among the menus
     * already built instead of creating a new item.
     */
    private static final String SET_OVERRIDE_STORAGE_MENU = "SetOverrideStorageAs_MENU";
    private static final String SET_FIELD_STORAGE_MENU = "SetFieldStorageAs_MENU";
    private static final String SELECT_ALL = "SelectAllFields";
    private static final String SELECT_NONE = "SelectNoFields";
    private static final String SELECT_DISCRETE = "SelectDiscreteFields";
    private static final String SELECT_RANGE = "SelectRangeFields";
    private static final String SELECT_TYPELESS = "SelectTypelessFields";
    private static final String SELECT_STRING = "SelectStringFields";
    private static final String SELECT_NUMBER = "SelectNumberFields";
    private static final String SELECT_DATETIME = "SelectDateTimeFields";

    private static final String TRUE = "True";
    private static final String FALSE = "False";
    
    private static final String UNKNOWN = "Unknown";
    private static final String STRING = "String";
    private static final String INTEGER = "Integer";
    private static final String REAL = "Real";
    private static final String TIME = "Time";
    private static final String DATE = "Date";
    private static final String TIMESTAMP = "Timestamp";

    //the Actions for popup menu
    protected static Map<String, Action> popupActionTable = new HashMap<String, Action>();
    //the popup menu commands
    private static final String[] TEXT_IMPORT_TABLE_MENU_COMMANDS = new String[] {
        SELECT_ALL,
        SELECT_NONE };

    //the popup menu items
    private static final String[] TEXT_IMPORT_TABLE_MENU_ITEM = new String[] {
        SELECT_ALL,
        SELECT_NONE,
        FIELD_SELECTION_MENU,
        MenuUtil.SEPARATOR,
        SET_OVERRIDE_STORAGE_MENU,
        SET_FIELD_STORAGE_MENU };

    /**
     * Separator entries get no Action and become a menu separator when the dropdown is built.
     */
    public static final String[] FIELD_SELECTION_MENU_COMMANDS = new String[] {
        SELECT_DISCRETE,
        SELECT_RANGE,
        SELECT_TYPELESS,
        MenuUtil.SEPARATOR,
        SELECT_STRING,
        SELECT_NUMBER,
        SELECT_DATETIME };

    public static String[] OVERIDE_COMMANDS = new String[] {
        TRUE,
        FALSE};
    
    /**
     * Each entry is both the key of a registered popup Action and the resource key that labels its
     * menu item.
     */
    public static String[] SET_STORAGE_COMMANDS = new String[] {
        UNKNOWN,
        STRING,
        INTEGER,
        REAL,
        TIME,
        DATE,
        TIMESTAMP
    };

    /**
     * Static, so every instance shares it; each createPopupMenu call replaces it, and initTable
     * hands the current menu to the new table's listeners.
     */
    private static JPopupMenu tablePopupMenu;
    /**
     * MenuUtil puts every created menu item and dropdown here, keyed by command; the top-level
     * popup finds its submenus here by their _MENU keys.
     */
    private static Hashtable<String, JMenuItem> popupMenuItems = new Hashtable<String, JMenuItem>();
    
    /**
     * Holds the scroll pane around the table; null until initTable runs, so getUIComponent returns
     * null before initControl.
     */
    private JPanel containerPanel;
    private boolean isControlEnabled;
    private SwingResourceProvider resources;

    private ExtensionObjectSwingUI extensionOjectSwingUI;
    private StorageTableModel model;

    public void initControl(String propertyName, Properties properties,
            PropertyControlContext propertyControlContext) {
        // The context must be an ExtensionObjectSwingUI; its resource provider labels the menus
        // and is passed to the model and the storage cell control.
        this.extensionOjectSwingUI = (ExtensionObjectSwingUI) propertyControlContext;
        this.resources = extensionOjectSwingUI.getSwingResourceProvider();
        this.model = new StorageTableModel(resources);
        //initialize the popup menu
        initialPopupMenuAction();
        // Actions are registered before the menus are built, because MenuUtil disables any item
        // whose command has no Action and leaves its label empty. The popup must also exist before
        // initTable, which hands it to the gesture listeners.
        createPopupMenu();
        //initialize the table
        initTable(model);
    }

    public JComponent getUIComponent() {
        return containerPanel;
    }

    public Object getControlValue() {
        // Reads whichever model the table holds now, so with a model of another type this returns
        // null and setControlValue does nothing.
        TableModel model = getModel();
        if (model instanceof StorageTableModel) {
            return ((StorageTableModel) model).getValue();
        }
        return null;
    }

    public void setControlValue(Object value) {
        TableModel model = getModel();
        // The value must be a List of Structure; any other type fails at the cast.
        if (model instanceof StorageTableModel) {
            ((StorageTableModel) model).setValue((List<Structure>)value);
        }
    }

    public void setControlEnabled(boolean value) {
        this.isControlEnabled = value;
    }

    public boolean isControlEnabled() {
        return isControlEnabled;
    }

    
    public void dataModelUpdated(DataModel dataModel) {
        // The property is written only when the table's pairs differ from the stored ones, so an
        // unchanged table leaves the extension object untouched.
        if(isUIStorageChanged()){
            extensionOjectSwingUI.getExtensionObject().setProperty(UI_STORAGE_PROPERTY,
                    getControlValue());
        }
    }

    public void disposeControl() {        
    }
    

    /**
     * Select all fields in the storage table
     */
    public void doSelectAllFields() {
        selectAll();
    }
    
    /**
     * Select no fields in the storage table
     */
    public void doSelectNoFields() {
        clearSelection();
    }

    /**
     * Select discrete fields in the storage table. 
     */
    public void doSelectDiscreteFields() {
        doSelectColumnByMeasure(MeasurementType.discrete);
    }

    /**
     * Select continuous fields in the storage table.
     */
    public void doSelectRangeFields() {
        doSelectColumnByMeasure(MeasurementType.continuous);
    }

    /**
     * Select typeless fields in the storage table.
     */
    public void doSelectTypelessFields() {
        doSelectColumnByMeasure(MeasurementType.typeless);
    }

    /**
     * Select string fields in the storage table.
     */
    public void doSelectStringFields() {
        doSelectColumnByStorage(StorageType.string, true);
    }

    /**
     * Select number fields in the storage table.
     */
    public void doSelectNumberFields() {
        // The first pass clears the selection and the second adds to it, so integer and real rows
        // end up selected together: integer rows 0 and 3 plus real row 5 give rows 0, 3 and 5.
        doSelectColumnByStorage(StorageType.integer, true);
        doSelectColumnByStorage(StorageType.real, false);
    }


    /**
     * Select date and time fields in the storage table.
     */
    public void doSelectDateTimeFields() {
        // Only the date pass clears, so date, time and timestamp rows build up one selection.
        doSelectColumnByStorage(StorageType.date, true);
        doSelectColumnByStorage(StorageType.time, false);
        doSelectColumnByStorage(StorageType.timestamp, false);
    }
    
    /**
     * Set True to all the selected fields.
     */
    public void doTrue(){    
        // Only the override column changes; the storage column keeps its value.
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        repaint();
    }
    
    /**
     * Set False to all the selected fields.
     */
    public void doFalse() {
        doSetValue(false, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        repaint();
    }
    
    /**
     * Set Unknown to all the selected fields.
     */
    public void doUnknown() {
        // Setting a storage also turns the override on for each selected row.
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.unknown, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }


    /**
     * Set String to all the selected fields.
     */
    public void doString() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.string, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }
    
    /**
     * Set Integer to all the selected fields.
     */
    public void doInteger() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.integer, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }

    /**
     * Set Real to all the selected fields.
     */
    public void doReal() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.real, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }

    /**
     * Set Time to all the selected fields.
     */
    public void doTime() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.time, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }

    /**
     * Set Date to all the selected fields.
     */
    public void doDate() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.date, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }

    /**
     * Set Timestamp to all the selected fields.
     */
    public void doTimestamp() {
        doSetValue(true, StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        doSetValue(StorageType.timestamp, StorageTableModel.STORAGE_COLUMN);
        repaint();
    }

    /**
     * Given a specified storage type, selects those fields in the spreadsheet having that
     * storage.
     */
    private void doSelectColumnByStorage(StorageType storage, boolean clear) {
        // With clear false the matches are added to the current selection, which is how several
        // storage types are combined.
        if (clear) {
            clearSelection();
        }
        for (int i = getRowCount() - 1; i >= 0; i--) {
            // Sorting is done inside the model itself, so a table row index is also the model's
            // row index. StorageType constants are matched by identity.
            if (model.getFieldStorage(i) == storage) {
                addRowSelectionInterval(i, i);
            }
        }
    }

    /**
     * Given a measure type, selects those fields of that type.
     */
    private void doSelectColumnByMeasure(MeasurementType measure) {
        // Measure selections always start from an empty selection, so they replace the current one
        // rather than extend it.
        clearSelection();
        for (int i = getRowCount() - 1; i >= 0; i--) {
            if (model.getFieldMeasure(i) == measure) {
                addRowSelectionInterval(i, i);
            }
        }
    }
    
    /**
     * Sets the value for all selected fields.
     */
    private void doSetValue(Object value, int column){
        // With no selected rows nothing is written.
        int[] selectedRows = getSelectedRows();
        
        for (int i : selectedRows) {
            // JTable.setValueAt reads column as a view index; it matches the model constant
            // because initHeader turns off column reordering.
            this.setValueAt(value, i, column);
        }
        repaint();
    }
    
    /**
     * Initial the popup Actions
     */
    private void initialPopupMenuAction(){
        // The map is static, so it is emptied before this instance registers its own Actions, each
        // created with this control's class.
        popupActionTable.clear();
        addActions(TEXT_IMPORT_TABLE_MENU_COMMANDS);
        addActions(FIELD_SELECTION_MENU_COMMANDS);
        
        addActions(OVERIDE_COMMANDS);
        addActions(SET_STORAGE_COMMANDS);
    }
    
    private void addActions(String[] actionCmds) {
        for (String actionCmd : actionCmds) {
            // Separators need no Action; the reference comparison relies on every array holding
            // the MenuUtil.SEPARATOR constant itself.
            if (actionCmd != MenuUtil.SEPARATOR) {
                popupActionTable.put(actionCmd, new PopupMenuAction(this.getClass(), actionCmd));
            }
        }
    }
    
    /**
     * Create the popup menu
     */
    private void createPopupMenu(){
        
        // dropdown menu of field selection presets
        MenuUtil.createDropdownMenu(FIELD_SELECTION_MENU, popupActionTable, 
        				FIELD_SELECTION_MENU_COMMANDS, popupMenuItems, 
        				true, resources);
        // dropdown menu of override settings
        MenuUtil.createDropdownParameterMenu(SET_OVERRIDE_STORAGE_MENU, popupActionTable,
        		OVERIDE_COMMANDS, popupMenuItems, resources);
        // dropdown menu of (parameter) set storage
        MenuUtil.createDropdownParameterMenu(SET_FIELD_STORAGE_MENU, popupActionTable,
        		SET_STORAGE_COMMANDS, popupMenuItems, resources);
                
        // The three dropdowns above must be built first: the popup finds each _MENU key in
        // popupMenuItems and would leave out any submenu not yet built. A null title gives an
        // untitled popup.
        tablePopupMenu = MenuUtil.createPopupMenu(null, popupActionTable,
        		TEXT_IMPORT_TABLE_MENU_ITEM, popupMenuItems, resources);
        
        
    }
    
    
    /**
     * Is the override/storage information was changed by the user
     */
    private boolean isUIStorageChanged(){
        // Both the stored list and the table's list are reduced to key-value maps before
        // comparison, so the order of the structures does not matter.
        List<Structure> uiStorage = (List<Structure>)extensionOjectSwingUI.getExtensionObject().getProperty(UI_STORAGE_PROPERTY);
        Map<String, String> values = getStructureValue(uiStorage);
        Map<String, String> controlValues = getStructureValue((List<Structure>)getControlValue());
        return !equals(values, controlValues);
    }
    
    /**
     * Fill the map with the structure value
     */
    private Map<String, String> getStructureValue(List<Structure> structureProperties){
        Map<String, String> structureMap = new HashMap<String, String>();
        for(Structure structure : structureProperties){
            // Attribute 0 is the key and the string form of attribute 1 the value; when two
            // structures share a key, the later one wins.
            structureMap.put((String)structure.getAttributeValue(0), structure.getAttributeValue(1).toString());
        }
        return structureMap;
    }

    /**
     * A modified version of java.util.AbstractMap.equals(object obj)
     */
	private boolean equals(Map<String, String> a, Map<String, String> b) {
		// Keeps the map equality contract: {a=x} equals {a=x}, {a=x} differs from {a=y}, and maps
		// of different sizes differ before any entry is compared.
		if (a == b) {
			return true;
		}

		if (a.size() != b.size()) {
			return false;
		}

		Iterator<Map.Entry<String, String>> entryIt = a.entrySet().iterator();
		while (entryIt.hasNext()) {
			Map.Entry<String,String> e = entryIt.next();
			String key = e.getKey();
			String value = e.getValue();
			if (value == null) {
				// A null value matches only when the other map holds the same key mapped to null,
				// not when the key is absent.
				if (!(b.get(key) == null && b.containsKey(key))) {
					return false;
				}
			} else {
				if (!value.equals(b.get(key))) {
					return false;
				}
			}
		}

		return true;
	}

    /**
     * Opens the popup from the keyboard with Shift+F10, at the top-left corner of the first cell
     * of the first selected row. The event source must be a ManagedStorageTable, since getTable
     * casts it.
     */
    protected static class TablePopupGestureKeyListener extends KeyAdapter {
        private final JComponent target;
        private final JPopupMenu popupMenu;

        public TablePopupGestureKeyListener(JComponent target, JPopupMenu popupMenu) {
            this.target = target;
            this.popupMenu = popupMenu;
        }

        @Override
		public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F10 // Shift+F10 opens the popup menu
                    && e.isShiftDown()) {
                ManagedStorageTable table = getTable(e);
                int row = table.getSelectedRow();
                // With no row selected getSelectedRow returns -1, so no popup opens and the key is
                // left unconsumed.
                if (row >= 0) {
                    Rectangle rect = table.getCellRect(row, 0, false);
                    // The cell rectangle is in table coordinates and must be converted, because
                    // the popup is shown relative to target.
                    rect = SwingUtilities.convertRectangle(table, rect, target);
                    popupMenu.show(target, rect.x, rect.y);
                    e.consume();
                }
            }
        }

        private ManagedStorageTable getTable(KeyEvent e) {
            return (ManagedStorageTable) e.getSource();
        }
    }

    /**
     * Shows the popup on a right-button popup trigger. The check runs on both press and release
     * because platforms raise the trigger on different events.
     */
    protected static class TablePopupGestureMouseListener extends MouseAdapter {
        private final JComponent target;
        private final JPopupMenu popupMenu;

        public TablePopupGestureMouseListener(JComponent target, JPopupMenu popupMenu) {
            this.target = target;
            this.popupMenu = popupMenu;
        }

        private ManagedStorageTable getTable(MouseEvent e) {
            return (ManagedStorageTable) e.getSource();
        }

        private void checkPopupGesture(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger()) {
                Point p = SwingUtilities.convertPoint(getTable(e), e.getPoint(), target);
                popupMenu.show(target, p.x, p.y);
            }
        }

        @Override
		public void mousePressed(MouseEvent e) {
            ManagedStorageTable table = getTable(e);
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0 && SwingUtilities.isRightMouseButton(e)) {
                // Right-clicking a row that is already selected keeps the whole multi-row
                // selection, so popup commands act on all of it; otherwise the clicked row alone
                // becomes selected.
                if (!table.isRowSelected(row)) {
                    table.setRowSelectionInterval(row, row);
                }
            }
            checkPopupGesture(e);
        }

        @Override
		public void mouseReleased(MouseEvent e) {
            checkPopupGesture(e);
        }
    }

    /**
     * Sorts the model when a column header is left-clicked.
     */
    protected static class TableHeaderMouseListener extends MouseAdapter {

        @Override
		public void mouseClicked(MouseEvent e) {

            if (SwingUtilities.isLeftMouseButton(e)) {
                JTableHeader tableHeader = (JTableHeader) e.getSource();
                ManagedStorageTable tableView = (ManagedStorageTable) tableHeader.getTable();
                StorageTableModel sorter = ((StorageTableModel) tableView.getModel());
                TableColumnModel columnModel = tableView.getColumnModel();

                // Outside every column getColumnIndexAtX returns -1, which
                // convertColumnIndexToModel passes through, so the sort is skipped.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);

                // An edit in progress is committed first, so its value reaches its row before the
                // rows are reordered.
                if (tableView.isEditing()) {
                    tableView.getCellEditor().stopCellEditing();
                }

                if (column != -1) {
                    // Clicking the current sort column toggles its direction. Clicking another
                    // column sorts it ascending.
                    if (column == sorter.getSortColumn()) {
                        sorter.toggleSort();
                    } else {
                        sorter.sortTableColumn(column, SortedTable.SORT_ASCENDING);
                    }
                    // The data-change event makes the table redraw the reordered rows.
                    sorter.fireTableDataChanged();
                    tableView.getTableHeader().repaint();
                }

            }
        }
    }

    /**
     * Must run after the popup menu is built, because the gesture listeners keep the menu passed
     * to them here.
     */
    public void initTable(StorageTableModel model) {
        setModel(model);

        initHeader();
        initColumn();

        // An edit in progress ends when the table loses focus, and typing into a cell moves focus
        // to its editor.
        putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE);
        setSurrendersFocusOnKeystroke(true);
        containerPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(this);
        scrollPane.add(this);
        scrollPane.setColumnHeaderView(getTableHeader());
        scrollPane.setViewportView(this);
        // The panel, not the table, is what getUIComponent hands to the framework.
        containerPanel.setPreferredSize(new Dimension(120, 80));
        containerPanel.add(scrollPane, BorderLayout.CENTER);

        addPopupMenuInvokerListenerToTable(this, tablePopupMenu);
    }
    
    private void initHeader(){
        JTableHeader header = getTableHeader();
        if ( header == null )
            setTableHeader( createDefaultTableHeader() );

        addTableHeaderMouseListener();
        getTableHeader().setReorderingAllowed( false );

        // One shared renderer is set on each column that exists now; this relies on setModel
        // having already created the columns from the model.
        SortColumnRenderer renderer = new SortColumnRenderer();
        TableColumnModel columns = getColumnModel();
        for (int i = 0, n = columns.getColumnCount(); i < n; i++) {
            columns.getColumn( i ).setHeaderRenderer( renderer );
        }

    }
    
    private void initColumn(){
        //initial override renderer/editor
        TableColumnModel columnModel = getColumnModel();
        // Assumes the model has at least three columns.
        TableColumn overrideColumn = columnModel.getColumn(StorageTableModel.OVERRIDE_STORAGE_COLUMN);
        // With focus requests off, clicking the check box does not take focus from the table.
        JCheckBox editBox = new JCheckBox();
        editBox.setHorizontalAlignment( SwingConstants.CENTER );
        editBox.setRequestFocusEnabled( false );
        overrideColumn.setCellEditor( new DefaultCellEditor( editBox ) );
        
        //Initial the storage renderer/editor
        TableColumn storageColumn = columnModel.getColumn( StorageTableModel.STORAGE_COLUMN );
		// One StorageControl instance renders every storage cell and supplies the editor
		// component.
		StorageControl storageCell = new StorageControl(this.resources);
        storageCell.setEditableShown(true);
        storageColumn.setCellRenderer(storageCell);  
        
        storageColumn.setCellEditor(new MetadataTableEditor(storageCell.getEditor()));

    }
    
    /**
     * Both listeners cast the event source to ManagedStorageTable, so they work only on this kind
     * of table.
     */
    public void addPopupMenuInvokerListenerToTable(JComponent target, JPopupMenu popupMenu) {
        addMouseListener(new TablePopupGestureMouseListener(target, popupMenu));
        addKeyListener(new TablePopupGestureKeyListener(target, popupMenu));
    }

    protected void addTableHeaderMouseListener() {
        // Selection stays row-based, so the do methods can work from getSelectedRows.
        setColumnSelectionAllowed( false );

        getTableHeader().addMouseListener( new TableHeaderMouseListener() );
    }
    
}
