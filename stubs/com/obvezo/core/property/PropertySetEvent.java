/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.EventObject;

public class PropertySetEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Properties properties;

    public PropertySetEvent(Object source, Properties properties) {
        super(source);
        this.properties = properties;
    }

    /** The properties that were set, and only those. */
    public Properties getProperties() { return properties; }
}
