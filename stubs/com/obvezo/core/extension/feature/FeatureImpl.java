/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.extension.feature;

import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.core.property.PropertySetProvider;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.scanner.ScannerInteractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A node: its properties, their value descriptors, its peer and its upstream data. */
public class FeatureImpl implements ExtensionObject, Feature, PropertySetProvider {
    private final DefaultProperties properties = new DefaultProperties();
    private final Map<String, Object> descriptors = new HashMap<String, Object>();
    private final List<PropertySetListener> listeners = new ArrayList<PropertySetListener>();
    private final InputDataModelProvider input = new InputDataModelProvider();
    private ExtensionObjectPeer peer;

    public void setExtensionObjectPeer(ExtensionObjectPeer peer) { this.peer = peer; }

    public ExtensionObjectPeer getExtensionObjectPeer() { return peer; }

    public void addPropertySetListener(PropertySetListener listener) { listeners.add(listener); }

    public Properties getProperties() { return properties; }

    public Object getProperty(String name) { return properties.getProperty(name); }

    public void setProperty(String name, Object value) {
        DefaultProperties changed = new DefaultProperties();
        changed.addProperty(name, value);
        setProperties(changed);
    }

    /** Sets the properties and sends one event that holds just them. */
    public void setProperties(Properties changed) {
        properties.addProperties(changed);
        for (PropertySetListener listener : new ArrayList<PropertySetListener>(listeners)) {
            listener.propertySetChanged(new PropertySetEvent(this, changed));
        }
    }

    public void setPropertyValueDescriptor(String name, Object descriptor) { descriptors.put(name, descriptor); }

    public Object getPropertyValueDescriptor(String name) { return descriptors.get(name); }

    public Interactor newInteractor(String id, InteractorListener listener) {
        return new ScannerInteractor(this, listener);
    }

    public DataModel getOutputDataModel(DataModel inputDataModel, Properties properties) {
        DataModelImpl output = new DataModelImpl(inputDataModel);
        if (peer instanceof OutputDataModelProvider) {
            for (DataModelOperation operation : ((OutputDataModelProvider) peer).getDataModelOperations(inputDataModel, properties)) {
                operation.apply(output);
            }
        }
        return output;
    }

    public InputDataModelProvider getInputDataModelProvider() { return input; }
}
