/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property.descriptor;

/** A named attribute of a structure definition. */
public abstract class PropertyDescriptor {
    private final String name;

    protected PropertyDescriptor(String name) { this.name = name; }

    public String getName() { return name; }
}
