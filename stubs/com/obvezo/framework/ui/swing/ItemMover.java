/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

import java.util.List;

import javax.swing.JComponent;

/** A control that items can be moved out of and into. */
public interface ItemMover<T> {
    JComponent getComponent();

    boolean isCopy();

    boolean hasSelection();

    List<T> getTransferData(String operation, boolean commit);

    boolean canTransfer(List<T> data);

    void transferData(List<T> data);
}
