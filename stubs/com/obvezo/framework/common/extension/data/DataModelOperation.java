/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.core.datamodel.DataModelImpl;

public interface DataModelOperation {
    void apply(DataModelImpl dataModel);
}
