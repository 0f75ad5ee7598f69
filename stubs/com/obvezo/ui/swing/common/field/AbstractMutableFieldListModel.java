/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.ui.common.field.FieldDisplay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public abstract class AbstractMutableFieldListModel extends AbstractListModel<String> {
    private static final long serialVersionUID = 1L;
    protected final List<String> names = new ArrayList<String>();

    public abstract void refreshContents();

    public FieldDisplay.NameStyle getNameStyle() { return FieldDisplay.NameStyle.name; }

    public int getSize() { return names.size(); }

    public String getElementAt(int index) { return names.get(index); }

    public boolean contains(String name) { return names.contains(name); }

    public void addElement(String name) {
        names.add(name);
        fireIntervalAdded(this, names.size() - 1, names.size() - 1);
    }

    public void removeElement(String name) {
        int index = names.indexOf(name);
        if (index >= 0) {
            names.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public void removeElements(Collection<String> toRemove) {
        for (String name : toRemove) {
            removeElement(name);
        }
    }
}
