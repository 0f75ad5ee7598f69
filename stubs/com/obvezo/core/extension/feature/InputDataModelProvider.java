/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.extension.feature;

import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;

import java.util.ArrayList;
import java.util.List;

/** The upstream node's fields and rows, as the node sees them. */
public class InputDataModelProvider {
    private DataModel dataModel = new DataModelImpl();
    private List<String[]> rows = new ArrayList<String[]>();
    private final List<DataModelListener> listeners = new ArrayList<DataModelListener>();

    public DataModel getDataModel() { return dataModel; }

    public List<String[]> getRows() { return rows; }

    public void addDataModelListener(DataModelListener listener) { listeners.add(listener); }

    public void setData(DataModel dataModel, List<String[]> rows) {
        this.dataModel = dataModel;
        this.rows = rows;
        for (DataModelListener listener : new ArrayList<DataModelListener>(listeners)) {
            listener.dataModelChanged(new DataModelEvent(this));
        }
    }
}
