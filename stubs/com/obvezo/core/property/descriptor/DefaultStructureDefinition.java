/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.StructureDefinition;

import java.util.ArrayList;
import java.util.List;

public class DefaultStructureDefinition implements StructureDefinition {
    private final List<PropertyDescriptor> attributes = new ArrayList<PropertyDescriptor>();

    public DefaultStructureDefinition(String name) {
    }

    public void addAttribute(PropertyDescriptor attribute) { attributes.add(attribute); }

    public int indexOf(String attributeName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getName().equals(attributeName)) {
                return i;
            }
        }
        return -1;
    }

    public Structure newDefaultStructure() {
        return new DefaultStructure(this, new Object[attributes.size()]);
    }
}
