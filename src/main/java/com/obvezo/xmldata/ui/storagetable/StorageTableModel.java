/*
 * A Swing table model that lists data fields with an override checkbox and a storage type, and
 * keeps a second list of default storage types for restoring a field. setValue loads rows from
 * structures that carry "field", "override" and "storage" attributes, and the table edits them
 * through setValueAt. getValue then rebuilds structures of the same shape. setDefaultValue must
 * supply defaults in the same row order as setValue, because the defaults are looked up by row
 * position when an override is cleared. The storage cell can be edited only while that row's
 * override is checked.
 */
package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.xmldata.Copyright;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n"
		+ "Example Products: Modeler Common\r\n\r\n"
		+ "\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class StorageTableModel extends AbstractTableModel implements SortedTable {
	private static final long serialVersionUID = -8618644425996106475L;
	/**
	 * Column indexes shared by isCellEditable, getColumnClass, getValueAt and setValueAt; they
	 * also index columnNames, so that array must keep the same order.
	 */
	public static final int NAME_COLUMN = 0;
	public static final int OVERRIDE_STORAGE_COLUMN = 1;
	public static final int STORAGE_COLUMN = 2;
	private SwingResourceProvider resources;
	/**
	 * Column headers are resource keys made from this prefix plus a column name, e.g. column 1
	 * becomes "storageTable.overrideStorage".
	 */
	private String tableColumnPrefix = "storageTable.";
	private static final String[] columnNames = { "fieldName",
			"overrideStorage", "fieldStorage" };
	private List<String> tableIndex;
	/** model backing the table */
	private List<StorageModel> fieldsStorageModel;
	/** default storage of each field, restored when the override is cleared */
	private List<StorageModel> defaultStorageModel;

	/*
	 * private class to represent a single item in the storage table
	 */
	private class StorageModel {
		private String fieldName;
		private boolean overridStorage;
		/**
		 * Mutable: replaced by edits in the storage column or by the default when the override is
		 * cleared.
		 */
		private StorageType fieldStorage;

		public StorageModel(String name, boolean override, StorageType storage) {
			fieldName = name;
			overridStorage = override;
			fieldStorage = storage;
		}

		public String getFieldName() {
			return fieldName;
		}

		public boolean getOverrideStorage() {
			return overridStorage;
		}

		public StorageType getStorageType() {
			return fieldStorage;
		}

		public void setOverrideStorage(boolean override) {
			overridStorage = override;
		}

		public void setStorageType(StorageType storage) {
			fieldStorage = storage;
		}
	}

	public StorageTableModel(SwingResourceProvider resources) {
		this.resources = resources;
		fieldsStorageModel = new ArrayList<StorageModel>();
		tableIndex = new ArrayList<String>();
		defaultStorageModel=new ArrayList<StorageModel>();
	}

	/**
	 * set the default storage of the fields
	 * 
	 * @param values
	 */
	public void setDefaultValue(List<Structure> values) {
		// Replaces rather than appends; entry i becomes the default for row i, so the list must
		// follow the same field order as the one given to setValue.
		defaultStorageModel.clear();
		for (Structure value : values) {
			String field = (String) value.getAttributeValue("field");
			// The cast and unboxing throw if "override" is absent or not a Boolean, so every
			// structure must carry all three attributes.
			boolean override = ((Boolean) value.getAttributeValue("override"))
					.booleanValue();
			String storage = (String) value.getAttributeValue("storage");
			StorageType storageType = getStorageType(storage);
			StorageModel model = new StorageModel(field, override, storageType);
			defaultStorageModel.add(model);
		}
	}

	/**
	 * get the storage the specified row of table
	 * 
	 * @param rowIndex
	 * @return StorageType
	 */
	public StorageType getFieldStorage(int rowIndex) {
		return fieldsStorageModel.get(rowIndex).getStorageType();
	}

	/**
	 * get the measurement level for the specified row of table
	 * 
	 * @param rowIndex
	 * @return MeasurementType
	 */
	public MeasurementType getFieldMeasure(int rowIndex) {
		// Integer and real map to continuous; string, time, date and timestamp map to discrete;
		// e.g. a row stored as date reports discrete, while unknown and any other value report
		// typeless.
		MeasurementType measureType = MeasurementType.typeless;
		switch (fieldsStorageModel.get(rowIndex).getStorageType()) {
		case integer:
		case real:
			measureType = MeasurementType.continuous;
			break;
		case string:
		case time:
		case date:
		case timestamp:
			measureType = MeasurementType.discrete;
			break;
		case unknown:
			measureType = MeasurementType.typeless;
			break;
		default:
			measureType = MeasurementType.typeless;
			break;
		}
		return measureType;
	}

	/**
	 * set the model value with the value list
	 * 
	 * @param values
	 *            the datamodel values
	 */
	public void setValue(List<Structure> values) {
		// Both lists are cleared first so each call fully replaces the rows.
		tableIndex.clear();
		fieldsStorageModel.clear();
		for (Structure value : values) {
			String field = (String) value.getAttributeValue("field");
			boolean override = ((Boolean) value.getAttributeValue("override"))
					.booleanValue();
			String storage = (String) value.getAttributeValue("storage");
			StorageType storageType = getStorageType(storage);
			StorageModel model = new StorageModel(field, override, storageType);
			tableIndex.add(field);
			fieldsStorageModel.add(model);
		}
		// One data-changed event covers every row, since the row count may differ from the
		// previous load.
		fireTableDataChanged();
	}

	/**
	 * get this field storage object
	 * 
	 * @return this field storage object
	 */
	public List<Structure> getValue() {
		// The definition carries the same three attributes that setValue and setDefaultValue read,
		// so the returned list can be fed straight back into either.
		DefaultStructureDefinition def = new DefaultStructureDefinition(
				"fieldStorage");
		def.addAttribute(new StringProperty("field"));
		def.addAttribute(new BooleanProperty("override"));
		def.addAttribute(new StringProperty("storage"));
		// init the fields storage
		ArrayList<Structure> fieldsStorage = new ArrayList<Structure>();
		for (StorageModel model : fieldsStorageModel) {
			Object[] values = { model.getFieldName(),
					model.getOverrideStorage(),
					model.getStorageType().toString() };
			Structure fieldStorage = new DefaultStructure(def, values);
			fieldsStorage.add(fieldStorage);
		}
		return fieldsStorage;
	}

	/*
	 * convert a storage name to a StorageType
	 */
	private StorageType getStorageType(String storageName) {

		// Matching is exact and case-sensitive, so "Integer" or any unlisted name yields unknown,
		// and a null name throws NullPointerException.
		if (storageName.equals("string")) {
			return StorageType.string;
		}
		if (storageName.equals("integer")) {
			return StorageType.integer;
		}
		if (storageName.equals("real")) {
			return StorageType.real;
		}
		if (storageName.equals("time")) {
			return StorageType.time;
		}
		if (storageName.equals("date")) {
			return StorageType.date;
		}
		if (storageName.equals("timestamp")) {
			return StorageType.timestamp;
		}
		return StorageType.unknown;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == NAME_COLUMN) {
			return false;
		} else if (col == OVERRIDE_STORAGE_COLUMN) {
			return true;
		} else if (col == STORAGE_COLUMN) {
			// Ties editability to the override flag, so the storage cell is locked while the field
			// keeps its default.
			return fieldsStorageModel.get(row).getOverrideStorage();
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == NAME_COLUMN) {
			return String.class;
		} else if (columnIndex == OVERRIDE_STORAGE_COLUMN) {
			return Boolean.class;
		} else if (columnIndex == STORAGE_COLUMN) {
			return StorageType.class;
		} else {
			// Unlike getValueAt, which returns null, an out-of-range column throws here.
			throw new IndexOutOfBoundsException();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return fieldsStorageModel.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException before any resource
		// lookup.
		return resources.getString(tableColumnPrefix
				+ columnNames[columnIndex]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == NAME_COLUMN) {
			return fieldsStorageModel.get(rowIndex).getFieldName();
		} else if (columnIndex == OVERRIDE_STORAGE_COLUMN) {
			return fieldsStorageModel.get(rowIndex).getOverrideStorage();
		} else if (columnIndex == STORAGE_COLUMN) {
			return fieldsStorageModel.get(rowIndex).getStorageType();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex == OVERRIDE_STORAGE_COLUMN) {
			// Unboxing assumes the editor passes a non-null Boolean for this column.
			if ((Boolean) value) {
				fieldsStorageModel.get(rowIndex).setOverrideStorage(
						(Boolean) value);
			} else {// reset the storage to the field's default storage
				// Clearing the override puts back the storage held at the same row index in
				// defaultStorageModel; if fewer defaults than rows were set, this throws
				// IndexOutOfBoundsException.
				fieldsStorageModel.get(rowIndex)
						.setOverrideStorage((Boolean) value);
				fieldsStorageModel.get(rowIndex).setStorageType(
						defaultStorageModel.get(rowIndex).getStorageType());
				// Refreshes the table so the storage cell shows the restored value and its
				// now-locked state; checking the override or editing the storage fires no event.
				fireTableDataChanged();
			}

		} else if (columnIndex == STORAGE_COLUMN) {
			fieldsStorageModel.get(rowIndex).setStorageType((StorageType) value);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#sortTableColumn(int, boolean)
	 */
	public void sortTableColumn(int column, boolean ascending) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#sortTableColumn(int, int)
	 */
	public void sortTableColumn(int column, int newSortOrder) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#getRealIndex(int)
	 */
	public int getRealIndex(int index) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#getSortColumn()
	 */
	public int getSortColumn() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#isAscending()
	 */
	public boolean isAscending() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#isDescending()
	 */
	public boolean isDescending() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#isNaturalOrder()
	 */
	public boolean isNaturalOrder() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see SortedTable#toggleSort()
	 */
	public void toggleSort() {

	}
}
