/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;

public class FieldBase implements Field {
    private StorageType storage = StorageType.unknown;
    private MeasurementType measurement = MeasurementType.typeless;
    private RoleType role = RoleType.input;

    public void setStorageType(StorageType storage) { this.storage = storage; }

    public void setMeasurementType(MeasurementType measurement) { this.measurement = measurement; }

    public void setRoleType(RoleType role) { this.role = role; }

    public String getFieldLabel() { return null; }

    public MeasurementType getFieldMeasurement() { return measurement; }

    public StorageType getFieldStorage() { return storage; }

    public RoleType getFieldRole() { return role; }
}
