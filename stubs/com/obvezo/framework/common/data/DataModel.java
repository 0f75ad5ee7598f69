/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.data;

public interface DataModel {
    Field getField(String name);

    int getFieldCount();

    String getFieldName(int index);

    int getFieldGroupCount();

    FieldGroup getFieldGroup(int index);

    boolean containsField(String name);
}
