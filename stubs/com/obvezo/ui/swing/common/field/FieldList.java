/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.ui.swing.ItemMover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;

/** A list of field names that gives and takes names. */
public class FieldList extends JList<String> implements ItemMover<Object> {
    private static final long serialVersionUID = 1L;

    /** The names a drag out of the list carries. */
    public static class TransferData {
        private final String[] fieldNames;

        public TransferData(String[] fieldNames) { this.fieldNames = fieldNames; }

        public String[] getFieldNames() { return fieldNames; }
    }

    public FieldList(AbstractMutableFieldListModel model) {
        super(model);
    }

    public AbstractMutableFieldListModel getFieldListModel() { return (AbstractMutableFieldListModel) getModel(); }

    public void setSelection(String[] names) {
        clearSelection();
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < getModel().getSize(); i++) {
            if (wanted.contains(getModel().getElementAt(i))) {
                addSelectionInterval(i, i);
            }
        }
    }

    public JComponent getComponent() { return this; }

    public boolean isCopy() { return false; }

    public boolean hasSelection() { return !isSelectionEmpty(); }

    public List<Object> getTransferData(String operation, boolean commit) {
        List<Object> selected = new ArrayList<Object>(getSelectedValuesList());
        if (commit) {
            for (Object name : selected) {
                getFieldListModel().removeElement(name.toString());
            }
        }
        return selected;
    }

    public boolean canTransfer(List<Object> data) { return data != null; }

    public void transferData(List<Object> data) {
        for (Object name : data) {
            if (!getFieldListModel().contains(name.toString())) {
                getFieldListModel().addElement(name.toString());
            }
        }
    }
}
