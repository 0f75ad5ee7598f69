/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** A data model: its fields in order, by name. */
public class DataModelImpl implements DataModel {
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    public DataModelImpl() {
    }

    public DataModelImpl(DataModel model) {
        for (int i = 0; model != null && i < model.getFieldCount(); i++) {
            addField(model.getFieldName(i), model.getField(model.getFieldName(i)));
        }
    }

    public void addField(String name, Field field) { fields.put(name, field); }

    public Field getField(String name) { return fields.get(name); }

    public int getFieldCount() { return fields.size(); }

    public String getFieldName(int index) { return new ArrayList<String>(fields.keySet()).get(index); }

    public int getFieldGroupCount() { return 0; }

    public FieldGroup getFieldGroup(int index) { throw new IndexOutOfBoundsException("no field groups"); }

    public boolean containsField(String name) { return fields.containsKey(name); }
}
