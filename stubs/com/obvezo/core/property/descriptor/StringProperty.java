/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property.descriptor;

public class StringProperty extends PropertyDescriptor {
    public StringProperty(String name) { super(name); }
}
