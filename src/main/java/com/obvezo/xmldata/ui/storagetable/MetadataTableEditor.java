package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.xmldata.Copyright;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * <p>
 * We always want a single click to select an editor. We always want combo
 * boxes to respond immediately to the single click. Technically, this class is
 * a wrapper around the default DefaultCellEditor.
 * </p>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MetadataTableEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 2863886573127875425L;
	/**
	 * A count of zero lets editing start on any mouse event without waiting for repeated clicks.
	 */
	private static final int COMBOBOX_CLICK_COUNT = 0;

	public MetadataTableEditor(JComboBox editor) {
		super(editor);
		setClickCountToStart(COMBOBOX_CLICK_COUNT);
		// Stops the combo box from taking focus on request.
		editor.setRequestFocusEnabled(false);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		boolean val = super.shouldSelectCell(anEvent);
		if (val) { // if the cell is being selected, then only allow it when
					// the clicked row is already selected.
			if (anEvent instanceof MouseEvent) {
				MouseEvent event = (MouseEvent) anEvent;
				// Assumes a mouse event always comes from the JTable; any other source throws
				// ClassCastException.
				JTable table = (JTable) event.getSource();

				// rowAtPoint gives -1 outside any row, and isRowSelected(-1) is false, so no
				// selection happens there.
				int row = table.rowAtPoint(event.getPoint());

				return table.isRowSelected(row);
			} else {
				// Events that are not mouse events never select the cell.
				return false;
			}
		}
		return false;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

} // end MetadataTableEditor class
