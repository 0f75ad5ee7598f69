/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.core;

public interface Structure {
    Object getAttributeValue(int index);

    Object getAttributeValue(String name);

    int getAttributeCount();

    /** Returns a new structure with the one value changed. */
    Structure changeAttributeValue(int index, Object value);
}
