/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.common.UISession;

import java.net.URL;

import javax.swing.KeyStroke;

/** The extension's strings and images, as the host serves them. */
public interface SwingResourceProvider {
    String getString(String key);

    String getLabel(String key);

    Integer getAccessKey(String key);

    KeyStroke getShortcut(String key);

    String getTooltip(String key);

    URL getImageURL(String key);

    URL getFieldIcon(MeasurementType measurement, StorageType storage);

    SystemResourceProvider getSystemResourceProvider();

    UISession getUISession();
}
