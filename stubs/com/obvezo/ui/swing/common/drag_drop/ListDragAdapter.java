/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.drag_drop;

import com.obvezo.ui.swing.common.field.FieldList;

import java.util.List;

import javax.swing.JList;

/** Drags the selected names of a field list, as a FieldList.TransferData. */
public class ListDragAdapter extends DragDropAdapter {
    private final JList list;

    public ListDragAdapter(DragPane dragPane, JList list) {
        super(dragPane, "fields_list");
        this.list = list;
    }

    @Override
    protected void acquireTransferData() {
        List<?> selected = list.getSelectedValuesList();
        String[] names = new String[selected.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = selected.get(i).toString();
        }
        mTransferData = names.length == 0 ? null : new FieldList.TransferData(names);
    }
}
