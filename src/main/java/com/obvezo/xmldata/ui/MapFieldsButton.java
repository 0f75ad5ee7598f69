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
        super(ArrowButtonOrientation.right);
    }

    public JComponent getLayoutComponent()
    {
        return this;
    }

    public List<JComponent> getFocusComponents()
    {
        // A mutable single-element list is returned, so callers can add to it.
        return new ArrayList(Collections.singletonList(this));
    }

    public void initUIElement(String id, SwingResourceProvider rp)
    {
        setName(id);
        resourceProvider = rp;
        if (resourceProvider != null)
        {
            setText(resourceProvider.getLabel("map_field"));
            setMnemonic(resourceProvider.getAccessKey("map_field"));
            // The button links the fields list as its source with the export map as its target.
            sourceId = "fields_list";
            targetId = "xmlExport.map";
            URL im = resourceProvider.getImageURL("map_button_arrow");
            if (im != null)
                setItemImage(ArrowButton.ImageType.enabled, ArrowButtonOrientation.right, new ImageIcon(im));
            im = resourceProvider.getImageURL("map_button_arrow_disabled");
            if (im != null)
                setItemImage(ArrowButton.ImageType.disabled, ArrowButtonOrientation.right, new ImageIcon(im));
            // This requires an enabled image to be present, either set above or already held by
            // ArrowButton; if it is missing, getImage fails.
            ImageIcon ii = getItemImage(ArrowButton.ImageType.enabled, ArrowButtonOrientation.right);
            Image bi = ii.getImage();
            // The rollover image is one pixel larger and the pressed image one pixel smaller than
            // the enabled icon's height, both square. For a 16-pixel icon that gives 17x17 and
            // 15x15. Hint 4 is Image.SCALE_SMOOTH.
            bi = bi.getScaledInstance(ii.getIconHeight() + 1, ii.getIconHeight() + 1, 4);
            setItemImage(ArrowButton.ImageType.rollover, ArrowButtonOrientation.right, new ImageIcon(bi));
            bi = ii.getImage();
            bi = bi.getScaledInstance(ii.getIconHeight() - 1, ii.getIconHeight() - 1, 4);
            setItemImage(ArrowButton.ImageType.pressed, ArrowButtonOrientation.right, new ImageIcon(bi));
        }
    }

    public boolean canTransfer(List<Object> obj)
    {
        return false;
    }

    public JComponent getComponent()
    {
        return this;
    }

    public List<Object> getTransferData(String arg0, boolean arg1)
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

    public void transferData(List<Object> obj)
    {
    }

    @Override
    protected void setArrowOrientationForSource(Object source)
    {
        if (itemSource == null || itemTarget == null)
            return;
        // The button is enabled only while both the source and the target have a selection. Until
        // both are attached, its state is left unchanged.
        setEnabled(itemSource.hasSelection() && itemTarget.hasSelection());
    }

    protected void setAccessibleContextName(SwingResourceProvider rp)
    {
    }
}
