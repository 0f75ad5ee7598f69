package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.xmldata.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface SortedTable {

	/**
	 * The same values as the SortIcon direction constants.
	 */
	public final static int SORT_ASCENDING = 0;
	public final static int SORT_NATURAL = 1;
	public final static int SORT_DESCENDING = 2;

	public interface TableAccessor {
		public Object getDataAt(int column, int row);
		
		public Class<?> getColumnClass(int columnIndex);
		
		public int getRowCount();
	}
	
	/**
	 * The flipOrder argument selects whether the current order of this column is reversed.
	 */
	public abstract void sortTableColumn(int colIdx, boolean flipOrder);

	/**
	 * @param newState
	 *            the new sort state
	 */
	public void sortTableColumn(int colIdx, int newState);

	/**
	 * Maps a row index in the sorted view to the row index of the underlying data.
	 */
	public int getRealIndex(int actualIndex);
	

	/**
	 * @return the model index of the sort column
	 */
	public int getSortColumn();

	/**
	 * @return the sortAscending
	 */
	public boolean isAscending();

	/**
	 * @return the sortDescending
	 */
	public boolean isDescending();
	
	/**
	 * @return whether the rows are in their natural order
	 */
	public boolean isNaturalOrder();

	public void toggleSort();

}
