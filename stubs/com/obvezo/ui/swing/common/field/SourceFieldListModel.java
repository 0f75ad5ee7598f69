/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.util.ArrayList;
import java.util.List;

/** The node's input fields, less those that its exclusion targets hold. */
public class SourceFieldListModel extends AbstractMutableFieldListModel {
    private static final long serialVersionUID = 1L;
    private final ExtensionObjectSwingUI ui;
    private final List<String> exclusionTargets = new ArrayList<String>();

    public SourceFieldListModel(ExtensionObjectSwingUI ui) { this.ui = ui; }

    public void addExclusionTarget(String controlId) {
        if (!exclusionTargets.contains(controlId)) {
            exclusionTargets.add(controlId);
        }
        refreshContents();
    }

    public void refreshContents() {
        List<String> excluded = new ArrayList<String>();
        for (String id : exclusionTargets) {
            PropertyControl control = ui.getPropertyControl(id);
            if (control instanceof FieldProvider) {
                excluded.addAll(((FieldProvider) control).getFieldNames());
            }
        }
        DataModel model = ((Feature) ui.getExtensionObject()).getInputDataModelProvider().getDataModel();
        int old = names.size();
        names.clear();
        if (old > 0) {
            fireIntervalRemoved(this, 0, old - 1);
        }
        for (int i = 0; i < model.getFieldCount(); i++) {
            if (!excluded.contains(model.getFieldName(i))) {
                names.add(model.getFieldName(i));
            }
        }
        if (names.size() > 0) {
            fireIntervalAdded(this, 0, names.size() - 1);
        }
    }
}
