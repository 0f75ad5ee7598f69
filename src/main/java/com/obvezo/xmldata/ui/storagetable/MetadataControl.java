package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.xmldata.Copyright;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public abstract class MetadataControl extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7333167473552822696L;
	private MetadataRendererHelper rendererHelper;
	private ListCellRenderer comboRenderer = new MetadataComboRenderer();
	private JComboBox editor;
	/**
	 * When false every cell paints as editable, and the table is never asked whether a cell is
	 * editable.
	 */
	private boolean editableShown = false; // flag to indicate whether to show
											// the
											// cell as editable or not.

	public MetadataControl(SwingResourceProvider resources) {
		super();
		this.setHorizontalAlignment(SwingConstants.LEFT);
		setOpaque(true);
		// The helper is a shared single instance, so the resources passed by the first control
		// created are the ones every later control uses.
		this.rendererHelper = MetadataRendererHelper.getInstance(resources);
	}

	public void setEditableShown(boolean val) {
		this.editableShown = val;
	}

	public boolean isEditableShown() {
		return editableShown;
	}

	/**
	 * The model is filled once from getSelectableValues(); later changes to those values do not
	 * reach an editor already built.
	 */
	protected MutableComboBoxModel createComboBoxModel() {
		return new DefaultComboBoxModel(getSelectableValues());
	}

	protected JComboBox createComboBox(MutableComboBoxModel model) {
		return new JComboBox(model);
	}

	protected void configureComboBox(JComboBox comboBox) {
		comboBox.setBackground(UIManager.getColor("Table.background"));
		comboBox.setFont(this.getFont());
		// Without this renderer the dropdown would list the values' toString text instead of their
		// labels and icons.
		comboBox.setRenderer(getListCellRenderer());
	}

	/**
	 * A ListCellRenderer for the combobox. This is for use when the editor is
	 * shown.
	 */
	protected ListCellRenderer getListCellRenderer() {
		return comboRenderer;
	}

	protected void setListCellRenderer(ListCellRenderer renderer) {
		comboRenderer = renderer;
	}

	public abstract Object[] getSelectableValues();

	public String getLabel(Object value) {
		String label = rendererHelper.getLabel(value);
		// A value with no label falls back to toString; a null value stays a null label, which
		// leaves the cell empty.
		if (label == null && value != null) { // couldn't get a valid label for
												// this value, just return
												// toString
			return value.toString();
		}
		return label;
	}

	public Icon getIcon(Object value) {
		return rendererHelper.getIcon(value);
	}

	public void setValue(Object value) {
		setText(getLabel(value));
		setIcon(getIcon(value));
	}

	public String getText() {
		return super.getText();
	}

	/**
	 * @return a cell editor component used to provide the editing functionality
	 * 
	 */
	public JComboBox getEditor() {
		// The combo box is built on first call and the same instance is returned afterwards, so
		// every cell this control serves shares one editor.
		if (editor == null) {
			editor = createComboBox(createComboBoxModel());
			configureComboBox(editor);
		}
		return editor;
	}

	/**
	 * Return a Component used for rendering cell contents in a JTable.
	 * 
	 * Paint the table cell depending on isSelected and whether or not the
	 * column is editable.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The super call sets colours, font and border for the cell; the text, icon and colours
		// set below override what it set.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean editable = true;

		if (editableShown) {
			// Only checked when editableShown is set, so the table's editability rules only affect
			// colour when asked for.
			editable = table.isCellEditable(row, column);
		}

		if (isSelected) {
			// Non-editable cells are gray when selected and light gray otherwise, so they stay
			// apart from editable ones in either state.
			setBackground(editable ? table.getSelectionBackground() : Color.gray);
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(editable ? table.getBackground() : Color.lightGray);
			setForeground(table.getForeground());
		}

		setText(getLabel(value));
		setIcon(getIcon(value));
		return this;
	}

	/**
	 * Renderer for the lists of combobox items when they are being edited.
	 */
	protected class MetadataComboRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 2368012437237847137L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (isSelected) {
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
			} else {
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}

			// Uses the control's label lookup so the dropdown shows the same text as the closed
			// cell.
			this.setText(getLabel(value));
			this.setIcon(rendererHelper.getIcon(value));
			return this;
		}
	} // end MetadataComboRenderer class

} // end MetadataControl class
