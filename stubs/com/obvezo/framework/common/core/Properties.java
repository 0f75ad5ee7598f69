/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {
    Object getProperty(String name);

    boolean containsProperty(String name);

    int size();

    Set<String> getPropertyNames();
}
