/*
 * Builds lookup tables that map each StorageType value to a display label and an icon, both read
 * from a SwingResourceProvider under the key "v_" plus the value's toString. getInstance keeps one
 * shared instance in a static field, so the tables are filled once, on the first call. getLabel
 * and getIcon are plain map lookups, and a value with no resource entry gives null.
 */
package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.xmldata.Copyright;

import java.net.URL;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class is a helper class used to store icons and labels for the various
 * StorageType values.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MetadataRendererHelper extends DefaultListCellRenderer {

	private static final long serialVersionUID = -5023873406709952496L;
	private SwingResourceProvider resources;
	private HashMap<StorageType, String> typeLabels = new HashMap<StorageType, String>();
	private HashMap<StorageType, ImageIcon> typeIcons = new HashMap<StorageType, ImageIcon>();

	private static MetadataRendererHelper helper;

	protected MetadataRendererHelper(SwingResourceProvider resources) {
		this.resources = resources;
		generateTableEntries(StorageType.values());
	}

	private void generateTableEntries(StorageType[] values) {
		for (int i = 0; i < values.length; i++) {
			// For example, a value whose toString is "FOO" is looked up under "v_FOO" for both its
			// label and its image.
			String key = "v_" + values[i].toString();
			String label = getLabel(key);
			// Missing resources are skipped rather than stored, so lookups return null and
			// MetadataControl.getLabel falls back to toString.
			if (label != null) {
				typeLabels.put(values[i], label);
			}
			URL path = getImageURL(key);
			if (path != null) {
				typeIcons.put(values[i], new ImageIcon(path));
			}
		}
	}

	public static MetadataRendererHelper getInstance(SwingResourceProvider resources) {
		// The resources argument is used only on the first call; later calls return the cached
		// helper whatever provider they pass.
		if (helper == null) {
			helper = new MetadataRendererHelper(resources);
		}
		return helper;
	}

	/**
	 * Keys are StorageType values, so any other object, or null, finds no entry and returns null.
	 */
	public String getLabel(Object value) {
		return typeLabels.get(value);
	}

	public Icon getIcon(Object value) {
		return typeIcons.get(value);
	}

	/**
	 * Retrieves the appropriate default icon for the given value.
	 * 
	 * @param value
	 *            a storage value.
	 * @return an Icon drawn for the given storage.
	 */
	public Icon getIconForStorage(Object value) {
		return typeIcons.get(value);
	}

	private URL getImageURL(String key) {
		return resources.getImageURL(key);
	}

	private String getLabel(String key) {
		return resources.getString(key);
	}
} // end MetadataRendererHelper class
