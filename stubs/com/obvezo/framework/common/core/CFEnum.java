/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.core;

public class CFEnum {
    private final int id;
    private final String label;

    public CFEnum(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() { return label; }

    @Override
    public boolean equals(Object other) {
        return other instanceof CFEnum && ((CFEnum) other).id == id && ((CFEnum) other).label.equals(label);
    }

    @Override
    public int hashCode() { return id; }

    @Override
    public String toString() { return label; }
}
