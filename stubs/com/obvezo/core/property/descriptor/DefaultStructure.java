/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;

import java.util.Arrays;

/** Keeps its values as given, unconverted. */
public class DefaultStructure implements Structure {
    private final DefaultStructureDefinition definition;
    private final Object[] values;

    public DefaultStructure(DefaultStructureDefinition definition, Object[] values) {
        this.definition = definition;
        this.values = values.clone();
    }

    public Object getAttributeValue(int index) { return values[index]; }

    public Object getAttributeValue(String name) {
        int index = definition.indexOf(name);
        return index < 0 ? null : values[index];
    }

    public int getAttributeCount() { return values.length; }

    public Structure changeAttributeValue(int index, Object value) {
        Object[] copy = values.clone();
        copy[index] = value;
        return new DefaultStructure(definition, copy);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DefaultStructure && Arrays.equals(values, ((DefaultStructure) other).values);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() { return Arrays.toString(values); }
}
