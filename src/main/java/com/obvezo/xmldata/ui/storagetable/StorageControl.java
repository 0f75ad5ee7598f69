package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.xmldata.Copyright;

/**
 * Handles display of the storage type. It offers all storage type values for
 * selection.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class StorageControl extends MetadataControl {

	private static final long serialVersionUID = 6557955861078601930L;

	public StorageControl(SwingResourceProvider resources) {
		super(resources);
	}

	@Override
	public Object[] getSelectableValues() {
		// A new array on each call; the editor's model copies it only once, when the editor is
		// first built.
		return StorageType.values();
	}

} // end StorageControl class
