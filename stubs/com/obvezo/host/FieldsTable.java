/*
 * Stand-in for the host application (the data-mining workbench), which is not part of this
 * extension: its table control for a list of structures (XPath, kind), such as xmlReader.fields.
 */
package com.obvezo.host;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ItemMover;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FieldsTable extends JTable implements ItemMover<Object> {
    private static final long serialVersionUID = 1L;
    static final CFEnum[] KINDS = { new CFEnum(0, "fixed_path"), new CFEnum(1, "any_location"), new CFEnum(2, "custom") };
    private final DefaultStructureDefinition definition = new DefaultStructureDefinition("field");
    private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "XPath", "Kind" }, 0);

    public FieldsTable() {
        definition.addAttribute(new StringProperty("xPath"));
        definition.addAttribute(new StringProperty("kind"));
        setModel(rows);
        setFillsViewportHeight(true);
        getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<CFEnum>(KINDS)));
    }

    public List<Structure> getValue() {
        List<Structure> value = new ArrayList<Structure>();
        for (int row = 0; row < rows.getRowCount(); row++) {
            value.add(new DefaultStructure(definition, new Object[] { rows.getValueAt(row, 0), rows.getValueAt(row, 1) }));
        }
        return value;
    }

    /** Rewrites the rows in place when their count stays, else replaces them. */
    public void setValue(List<?> value) {
        if (value.size() != rows.getRowCount()) {
            rows.setRowCount(0);
        }
        for (int row = 0; row < value.size(); row++) {
            Structure struct = (Structure) value.get(row);
            if (row < rows.getRowCount()) {
                rows.setValueAt(struct.getAttributeValue(0), row, 0);
                rows.setValueAt(struct.getAttributeValue(1), row, 1);
            } else {
                rows.addRow(new Object[] { struct.getAttributeValue(0), struct.getAttributeValue(1) });
            }
        }
    }

    public JComponent getComponent() { return this; }

    public boolean isCopy() { return false; }

    public boolean hasSelection() { return getSelectedRowCount() > 0; }

    /** The selected rows' XPaths; with commit the rows are removed. */
    public List<Object> getTransferData(String operation, boolean commit) {
        List<Object> paths = new ArrayList<Object>();
        int[] selected = getSelectedRows();
        for (int row : selected) {
            paths.add(rows.getValueAt(row, 0));
        }
        for (int i = selected.length - 1; commit && i >= 0; i--) {
            rows.removeRow(selected[i]);
        }
        return paths;
    }

    public boolean canTransfer(List<Object> data) { return isEnabled(); }

    /** A row per path, with the kind fixed_path. */
    public void transferData(List<Object> data) {
        for (Object path : data) {
            rows.addRow(new Object[] { path.toString(), KINDS[0] });
        }
    }
}
