package com.obvezo.xmldata.ui;

import com.obvezo.xmldata.Copyright;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * <code>NodeMapListener</code> is the callback that receives node mapping notifications.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface NodeMapListener {
    /**
     * Notifies that a mapping has been established between a node and a field name.
     * @param node The tree node selected to be mapped.
     */
    public void nodeMappingAdded(DefaultMutableTreeNode node);

    /**
     * Notifies that a mapping has been removed with the given field name.
     * @param fieldName Field name from the model for which mapping is removed.
     */
    public void nodeMappingRemoved(String fieldName);

    /**
     * Notify that the tree is loaded.  This message is send after the tree
     * is constructed from the XML schema.  This is for both error and 
     * non-error conditions.
     */
    public void notifyTreeLoaded();
}
