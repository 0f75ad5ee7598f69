/* Stand-in for the host application (the data-mining workbench), which is not part of this extension. */
package com.obvezo.core.util;

public class OSInfo {
    public enum OSType { WINDOWS, MAC, OTHER }

    public static OSType getOSType() {
        String name = System.getProperty("os.name", "").toLowerCase();
        return name.startsWith("mac") ? OSType.MAC : name.startsWith("windows") ? OSType.WINDOWS : OSType.OTHER;
    }
}
