/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.common.field;

public class FieldDisplay {
    public enum NameStyle { name, label }
}
