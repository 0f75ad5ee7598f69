/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

public class AddFieldImpl implements DataModelOperation {
    private final String fieldName;
    private final FieldBase field;

    public AddFieldImpl(String fieldName, FieldBase field) {
        this.fieldName = fieldName;
        this.field = field;
    }

    public void apply(DataModelImpl dataModel) { dataModel.addField(fieldName, field); }
}
