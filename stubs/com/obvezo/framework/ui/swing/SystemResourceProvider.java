/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

import java.net.URL;

/** The host's own strings and images. */
public interface SystemResourceProvider {
    String getString(String key);

    URL getImageURL(String key);
}
