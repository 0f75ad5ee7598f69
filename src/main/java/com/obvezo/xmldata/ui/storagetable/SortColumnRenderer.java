/*
 * Renders column header cells, adding a SortIcon after the text when the table's model implements
 * SortedTable and the cell is that model's sort column. The three icons are built once in the
 * constructor, and one component is reused for every header cell.
 */
package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.xmldata.Copyright;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This is a special column renderer for the column header. When the column is
 * sorted, it will draw an arrow at the column.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SortColumnRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -4973570719008250520L;
	private Icon downIcon;
	private Icon upIcon;
	private Icon barIcon;

	public SortColumnRenderer() {
		super();
		// The icon is three points smaller than the font; a 12-point font gives size 9.
		int fontSize = getFont().getSize() - 3;
		downIcon = new SortIcon(fontSize, SortIcon.SORT_DESCENDING);
		upIcon = new SortIcon(fontSize, SortIcon.SORT_ASCENDING);
		barIcon = new SortIcon(fontSize, SortIcon.SORT_NATURAL);
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setHorizontalTextPosition(SwingConstants.LEADING);
		// Not opaque, so the header's own background shows behind the cell.
		this.setOpaque(false);
		this.setIcon(null);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		TableModel model = table.getModel();
		Icon icon = null;

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		if (model instanceof SortedTable) {
			SortedTable sorter = (SortedTable) model;
			// The view column is converted to a model index because columns may be reordered; view
			// column 0 showing model column 2 gets the icon when getSortColumn returns 2.
			if (table.convertColumnIndexToModel(column) == sorter.getSortColumn()) {
				if (sorter.isAscending()) {
					icon = upIcon;
				} else if (sorter.isDescending()) {
					icon = downIcon;
				} else {
					icon = barIcon;
				}
			}
		}

		setText(value == null ? " " : value.toString());
		// Setting null on unsorted columns clears an icon left over from rendering a previous
		// header cell.
		setIcon(icon);
		return this;
	}
} // end SortColumnRenderer class
