/*
 * Stand-in for the host application (the data-mining workbench), which is not part of this
 * extension: its text control for a records XPath, which the move-row arrows fill and empty.
 */
package com.obvezo.host;

import com.obvezo.framework.ui.swing.ItemMover;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class RecordsField extends JTextField implements ItemMover<Object> {
    private static final long serialVersionUID = 1L;

    public RecordsField() {
        super(30);
    }

    public JComponent getComponent() { return this; }

    public boolean isCopy() { return false; }

    public boolean hasSelection() { return getText().length() > 0; }

    public List<Object> getTransferData(String operation, boolean commit) {
        List<Object> data = new ArrayList<Object>();
        data.add(getText());
        if (commit) {
            setText("");
        }
        return data;
    }

    public boolean canTransfer(List<Object> data) { return true; }

    public void transferData(List<Object> data) {
        if (!data.isEmpty()) {
            setText(data.get(0).toString());
        }
    }
}
