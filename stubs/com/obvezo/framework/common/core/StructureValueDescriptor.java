/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.core;

/** Describes a property whose value is a list of structures. */
public class StructureValueDescriptor {
    private final StructureDefinition definition;

    public StructureValueDescriptor(StructureDefinition definition) { this.definition = definition; }

    public StructureDefinition getStructureDefinition() { return definition; }
}
