/*
 * Copies storage lists from property-set events into a storage table control. setExtensionSwingUI
 * fetches the table from the extension UI and keeps it in componentMap, propertySetChanged writes
 * each incoming list into it, and disposeManagedPanel empties the map so later events are ignored.
 * No managed UI elements are created here, and initialization ignores its arguments.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.xmldata.Copyright;
import com.obvezo.xmldata.ui.storagetable.ManagedStorageTable;
import com.obvezo.xmldata.ui.storagetable.StorageTableModel;

import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Software\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n\u00a9 Copyright Northwind Software 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Software.\r\n\r\n")
public class ManagedImportSettingsPanel implements ManagedPanel, PropertySetListener {
    public static final String SEPARATOR = "-";
    public static final String STORAGE_PROPERTY = "xmlReader.storages";

    protected static final String SET_OVERRIDE_STORAGE_MENU = "SetOverrideStorageAs_MENU";
    protected static final String SET_FIELD_STORAGE_MENU = "SetFieldStorageAs_MENU";
    protected static final String STORAGE_TABLE = "StorageTable";

    // ------------ PRIVATE DATA AND METHODS ------------
    private ExtensionObjectSwingUI extensionSwingUI = null;
    /**
     * STORAGE_TABLE is the only key ever stored, and only when the table control exists.
     */
    private HashMap<String, JComponent> componentMap = new HashMap<String, JComponent>();
    
    
    public ManagedImportSettingsPanel(){
        super();
    }

    @Override
    public void initManagedPanel(String panelId, Properties properties, ManagedPanelContext context) {
    }


    @Override
    public ManagedUIElement createManagedUIElement(String instanceId) {
        return null;
    }

    @Override
    public void disposeManagedPanel() {
        componentMap.clear();
    }

    
    public void setExtensionSwingUI(ExtensionObjectSwingUI extensionSwingUI) {
        this.extensionSwingUI = extensionSwingUI;
        // The cast requires this control to be a ManagedStorageTable; if it is null the map stays
        // empty and every event is ignored.
        ManagedStorageTable table = (ManagedStorageTable) this.extensionSwingUI.getPropertyControl("xmlReader.ui_storages");
        if (table != null) {
            componentMap.put(STORAGE_TABLE, table);
        }
    }

    
      // property set listener begin
      public void propertySetChanged(PropertySetEvent event) {
        // The property value is assumed to be a list of Structure elements; the unchecked cast
        // does not check the element type.
        @SuppressWarnings("unchecked")
        List<Structure> storageList = (List<Structure>) event.getProperties().getProperty(STORAGE_PROPERTY);
        // Events without a storage list are ignored, and so are lists arriving while there is no
        // storage table: before setExtensionSwingUI has run, or after dispose.
        if (storageList != null && componentMap.containsKey(STORAGE_TABLE)) {
            ManagedStorageTable table = (ManagedStorageTable)componentMap.get(STORAGE_TABLE);
            // The same list becomes both the table's shown value and its model's default value.
            table.setControlValue(storageList);
            ((StorageTableModel) table.getModel()).setDefaultValue(storageList);            
        }
      }

      
      // property set listener end
}
