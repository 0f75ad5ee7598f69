/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.property;

public interface PropertySetProvider {
    void addPropertySetListener(PropertySetListener listener);
}
