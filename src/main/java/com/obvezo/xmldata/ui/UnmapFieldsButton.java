/*
 * A left-pointing arrow button that moves selected items between two ItemMover components and
 * enables itself from the target tree's mapped selection. initUIElement names the button, sets its
 * label, mnemonic, source and target ids and images. actionPerformed then picks the direction from
 * arrowOrientation and hands the data over. The button's own ItemMover methods report no selection
 * and no data.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.ItemMover;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.swing.control.ArrowButton;
import com.obvezo.xmldata.Copyright;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Unmap fields button.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Modeler Common\r\n\r\n© Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class UnmapFieldsButton extends ArrowButton implements ManagedUIElement {

    private static final long serialVersionUID = 2474482517652507715L;



    public UnmapFieldsButton() {
        super(ArrowButtonOrientation.left);
    }

    public void actionPerformed(ActionEvent event) {
        ItemMover source;
        ItemMover target;
        // Right or down sends data from itemSource to itemTarget; any other orientation reverses
        // it, so with the left orientation set in the constructor items move from itemTarget to
        // itemSource.
        if (arrowOrientation == ArrowButtonOrientation.right
                || arrowOrientation == ArrowButtonOrientation.down) {
            source = itemSource;
            target = itemTarget;
        } else {
            source = itemTarget;
            target = itemSource;
        }

        List<Object> dataList;
        if (source.hasSelection()) {
            try {
                // The first call passes commit false to preview the data for the target's check;
                // the data is fetched again with commit true only once the transfer goes ahead. A
                // MappingTree source skips the canTransfer check.
                dataList = source.getTransferData(getName(), false);
                if (source instanceof MappingTree || target.canTransfer(dataList)) {
                    target.transferData(source.getTransferData(getName(), true));
                    target.getComponent().requestFocusInWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for this button.
     *
     * @param systemResources
     */
    protected void setAccessibleContextName(SwingResourceProvider systemResources) {
        // not used
    }

    public JComponent getLayoutComponent(){
        return this;
    }


    public List<JComponent> getFocusComponents() {
        // The returned list is a fresh ArrayList that holds only this button.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }

    public void initUIElement(String id, SwingResourceProvider resources) {
        setName(id);
        resourceProvider = resources;

        // With no resource provider, the label, mnemonic, ids and images are all left unset.
        if (resourceProvider != null) {
            setText(resourceProvider.getLabel("unmap_field"));
            setMnemonic(resourceProvider.getAccessKey("unmap_field"));
            // ids of the components the data is moved between
            sourceId = "fields_list";
            targetId = "xmlExport.map";

            // the image to be used for the enabled 'unmap' button
            URL url = resourceProvider.getImageURL("unmap_button_arrow");
            if (url != null) {
                setItemImage(ImageType.enabled, ArrowButtonOrientation.left, new ImageIcon(url));
            }
            // the image to be used for the disabled 'unmap' button
            url = resourceProvider.getImageURL("unmap_button_arrow_disabled");
            if (url != null) {
                setItemImage(ImageType.disabled, ArrowButtonOrientation.left, new ImageIcon(url));
            }

            // get the enabled image so we can make a larger version for the rollover image and 
            // a smaller version for the pressed image.   
            ImageIcon icon = getItemImage(ImageType.enabled, ArrowButtonOrientation.left);
            // Rollover and pressed images are scaled from the enabled image to one pixel larger
            // and smaller. The icon height is used for both sides, so the result is square: a
            // 16-pixel-high icon gives 17x17 and 15x15.
            Image newImage = icon.getImage().getScaledInstance(
                    icon.getIconHeight() + 1,
                    icon.getIconHeight() + 1,
                    Image.SCALE_SMOOTH);
            setItemImage(ImageType.rollover, ArrowButtonOrientation.left, new ImageIcon(newImage));
            newImage = icon.getImage().getScaledInstance(
                    icon.getIconHeight() - 1,
                    icon.getIconHeight() - 1,
                    Image.SCALE_SMOOTH);
            setItemImage(ImageType.pressed, ArrowButtonOrientation.left, new ImageIcon(newImage));
        }

    }

    /**
     * As an ItemMover the button holds no data of its own: it refuses every transfer, returns null
     * data and reports no selection.
     */
    public boolean canTransfer(List<Object> dataObjects) {
        return false;
    }

    public JComponent getComponent() {
        return this;
    }

    public List<Object> getTransferData(String operationId, boolean commit) {
        return null;
    }

    public boolean hasSelection() {
        return false;
    }

    public boolean isCopy() {
        return false;
    }

    public void transferData(List<Object> data) {
    }

    @Override
    protected void setArrowOrientationForSource(Object source) {
        // Without a target the enabled state is left unchanged. Otherwise the target must be a
        // ManagedTree, and the button is enabled only while that tree has a mapped selection.
        if (itemTarget == null) {
            return;
        }

        ManagedTree tree = (ManagedTree) itemTarget;
        setEnabled(tree.hasMappedSelection());
    }
}
