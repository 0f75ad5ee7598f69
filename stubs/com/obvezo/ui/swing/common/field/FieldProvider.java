/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.field;

import java.util.List;

/** A control that holds field names, such as a map of fields. */
public interface FieldProvider {
    List<String> getFieldNames();
}
