/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property.descriptor;

public class BooleanProperty extends PropertyDescriptor {
    public BooleanProperty(String name) { super(name); }
}
