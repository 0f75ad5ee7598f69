/*
 * Stand-in for the host application (the data-mining workbench), which is not part of this
 * extension: its resource service, UI session and help support. The extension's strings and
 * images come from its own bundle (src/main/resources/com/obvezo/xmldata), the host's from
 * host.properties beside this file.
 */
package com.obvezo.host;

import com.obvezo.core.application.callback.SessionCallbackRequest;
import com.obvezo.core.application.callback.SessionCallbackResponse;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SystemResourceProvider;
import com.obvezo.ui.swing.control.CustomControlPanel;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.KeyStroke;

public class HostResources implements SwingResourceProvider, SystemResourceProvider, UISession, FrameworkSwingSupport {
    private final Properties strings = load("/com/obvezo/xmldata/xmldata.properties");
    private final Properties hostStrings = load("host.properties");
    private final SystemResourceProvider system = new SystemResourceProvider() {
        public String getString(String key) { return hostStrings.getProperty(key, key); }

        public URL getImageURL(String key) { return HostResources.class.getResource("images/" + key + ".png"); }
    };

    private static Properties load(String name) {
        Properties properties = new Properties();
        try (InputStream in = HostResources.class.getResourceAsStream(name)) {
            properties.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("resource " + name + " missing", e);
        }
        return properties;
    }

    public String getString(String key) { return strings.getProperty(key, key); }

    public String getLabel(String key) { return strings.getProperty(key + ".label", getString(key)); }

    public Integer getAccessKey(String key) {
        String value = strings.getProperty(key + ".accessKey");
        return value == null ? null : Integer.valueOf(Character.toUpperCase(value.charAt(0)));
    }

    public KeyStroke getShortcut(String key) {
        String value = strings.getProperty(key + ".shortcut");
        return value == null ? null : KeyStroke.getKeyStroke(value);
    }

    public String getTooltip(String key) { return strings.getProperty(key + ".tooltip"); }

    public URL getImageURL(String key) { return HostResources.class.getResource("/com/obvezo/xmldata/images/" + key + ".png"); }

    public URL getFieldIcon(MeasurementType measurement, StorageType storage) {
        return system.getImageURL("field_" + measurement);
    }

    public SystemResourceProvider getSystemResourceProvider() { return system; }

    public UISession getUISession() { return this; }

    public Object handleCallback(SessionCallbackRequest request, SessionCallbackResponse response) {
        System.out.println("host help: showing topic " + request.getHelpLinkId());
        return null;
    }

    public Object getFrameworkUISupport() { return this; }

    /** The host shows help for its own tabs and leaves the node's control tabs to the node. */
    public boolean helpRequested(ExtensionObjectSwingUI ui) {
        if (ui.getJTabbedPane().getSelectedComponent() instanceof CustomControlPanel) {
            return false;
        }
        System.out.println("host help: showing help for tab " + ui.getJTabbedPane().getTitleAt(ui.getJTabbedPane().getSelectedIndex()));
        return true;
    }
}
