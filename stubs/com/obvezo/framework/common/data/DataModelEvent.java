/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.data;

import java.util.EventObject;

public class DataModelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public DataModelEvent(Object source) { super(source); }
}
