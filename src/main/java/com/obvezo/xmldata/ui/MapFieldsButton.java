/*
 * A right-pointing arrow button that joins the managed UI. initUIElement names it and takes its
 * label, mnemonic, source and target ids and its enabled and disabled images from the resource
 * provider, then derives rollover and pressed images from the enabled one. Its transfer methods
 * report no selection, no copy and no data, and transferData does nothing. Its enabled state
 * follows the selections of its source and target.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.swing.control.ArrowButton;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Defines the arrow button control that maps entries from the fields
 * list to the export map.
 *
 */
public class MapFieldsButton extends ArrowButton implements ManagedUIElement
{
    public MapFieldsButton()
    {
        // The orientation is fixed to right, and every image below is registered under that
        // orientation only.
        super(ArrowButtonOrientation.right);
    }

    public JComponent getLayoutComponent()
    {
        return this;
    }

    public List<JComponent> getFocusComponents()
    {
        // Copying the single-element list into an ArrayList hands callers a list they can modify.
        return new ArrayList<JComponent>(Collections.singletonList(this));
    }

    public void initUIElement(String id, SwingResourceProvider resources)
    {
        setName(id);
        resourceProvider = resources;
        // Without a provider the button keeps only its name, with no label, mnemonic, ids or
        // images.
        if (resourceProvider != null)
        {
            // The label and the access key both come from the same "map_field" key.
            setText(resourceProvider.getLabel("map_field"));
            setMnemonic(resourceProvider.getAccessKey("map_field"));
            sourceId = "fields_list";
            targetId = "xmlExport.map";
            URL url = resourceProvider.getImageURL("map_button_arrow");
            if (url != null)
                setItemImage(ArrowButton.ImageType.enabled, ArrowButtonOrientation.right, new ImageIcon(url));
            url = resourceProvider.getImageURL("map_button_arrow_disabled");
            if (url != null)
                setItemImage(ArrowButton.ImageType.disabled, ArrowButtonOrientation.right, new ImageIcon(url));
            // Rollover and pressed images are scaled from this enabled image, so it has to be set
            // first.
            ImageIcon icon = getItemImage(ArrowButton.ImageType.enabled, ArrowButtonOrientation.right);
            // The rollover image is one pixel larger and the pressed image one pixel smaller than
            // the enabled icon's height, both square. For a 16-pixel icon that gives 17x17 and
            // 15x15.
            Image image = icon.getImage().getScaledInstance(icon.getIconHeight() + 1, icon.getIconHeight() + 1, Image.SCALE_SMOOTH);
            setItemImage(ArrowButton.ImageType.rollover, ArrowButtonOrientation.right, new ImageIcon(image));
            image = icon.getImage().getScaledInstance(icon.getIconHeight() - 1, icon.getIconHeight() - 1, Image.SCALE_SMOOTH);
            setItemImage(ArrowButton.ImageType.pressed, ArrowButtonOrientation.right, new ImageIcon(image));
        }
    }

    public boolean canTransfer(List<Object> data)
    {
        return false;
    }

    public JComponent getComponent()
    {
        return this;
    }

    public List<Object> getTransferData(String operation, boolean commit)
    {
        return null;
    }

    public boolean hasSelection()
    {
        return false;
    }

    public boolean isCopy()
    {
        return false;
    }

    public void transferData(List<Object> data)
    {
    }

    @Override
    protected void setArrowOrientationForSource(Object source)
    {
        // If either end is unset, the enabled state is left unchanged.
        if (itemSource == null || itemTarget == null)
            return;
        // The button is enabled only when both ends report a selection. For example, a field that
        // is selected while the map has no selection leaves the button disabled.
        setEnabled(itemSource.hasSelection() && itemTarget.hasSelection());
    }

    protected void setAccessibleContextName(SwingResourceProvider resources)
    {
    }
}
