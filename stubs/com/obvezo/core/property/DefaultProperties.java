/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultProperties implements Properties {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void addProperty(String name, Object value) { values.put(name, value); }

    public void addProperties(Properties properties) {
        for (String name : properties.getPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
    }

    public Object getProperty(String name) { return values.get(name); }

    public boolean containsProperty(String name) { return values.containsKey(name); }

    public int size() { return values.size(); }

    public Set<String> getPropertyNames() { return values.keySet(); }

    @Override
    public String toString() { return values.toString(); }
}
