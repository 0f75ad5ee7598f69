/*
 * A right-pointing arrow button, stored by the framework as a managed UI element, that shows
 * double-arrow images and sets its source and target ids to the tree display and the XML reader
 * fields. Its rollover and pressed images are the enabled image rescaled one pixel larger and one
 * pixel smaller. It reports itself as both layout and focus component, and its transfer methods
 * offer no selection, return no data and accept nothing.
 */
package com.obvezo.xmldata.ui;

import com.obvezo.core.extension.specification.ArrowButtonOrientation;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.ui.swing.control.ArrowButton;
import com.obvezo.xmldata.Copyright;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;

@Copyright ({ ""
+ "\r\n"
+ "\r\n"
+ "Licensed Materials - Property of Northwind Labs\r\n"
+ "\r\n"
+ "Northwind Products: Data Suite\r\n"
+ "\r\n"
+ "© Copyright Northwind Labs 1994, 2011\r\n"
+ "\r\n"
+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
+ "Schedule Contract with Northwind Labs.\r\n"
+ "\r\n"})

public class DoubleArrowButton extends ArrowButton implements ManagedUIElement
{
	/**
	 * For marshalling 
	 */
	private static final long serialVersionUID = -8990544896843219714L;
	
	public DoubleArrowButton()
	{
		//Default orientation
		super(ArrowButtonOrientation.right);
	}
	
	@Override
	protected void setArrowOrientationForSource(Object sourceControl)
	{
		// A button named "moveColumnsButton" whose source is a JTable is disabled rather than
		// reoriented; every other case keeps the superclass orientation logic.
		if ("moveColumnsButton".equals(this.getName()) && sourceControl instanceof JTable)
		{
			this.setEnabled(false);
		}
		else
		{
			super.setArrowOrientationForSource(sourceControl);
		}
	}

	@Override
	public JComponent getLayoutComponent(){return this;}

	public List<JComponent> getFocusComponents()
	{
		// Collections.singletonList is immutable, so it is copied into an ArrayList to hand
		// callers a list they can modify.
		return new ArrayList<JComponent>(Collections.singletonList(this));
	}

	public void initUIElement(String id, SwingResourceProvider resourceProvider)
	{
		// The name is set from the id first because setArrowOrientationForSource matches on it.
		this.setName(id);
		this.resourceProvider = resourceProvider;
		// With a null provider only the name and the field are set: no images are loaded and the
		// source and target ids stay unset.
		if (resourceProvider != null)
		{
			loadButtonImages(resourceProvider.getSystemResourceProvider());
			sourceId = "treeDisplay";
			targetId = "xmlReader.fields";
			URL imageURL = resourceProvider.getImageURL("double_right_arrow");
			// A missing image URL keeps whatever image loadButtonImages set for that state.
			if (imageURL != null)
			{
				super.setItemImage(ImageType.enabled, ArrowButtonOrientation.right, new ImageIcon(imageURL));
			}
			imageURL = resourceProvider.getImageURL("double_right_arrow_disabled");
			if (imageURL != null)
			{
				super.setItemImage(ImageType.disabled, ArrowButtonOrientation.right, new ImageIcon(imageURL));
			}
			// Both sides of each new image are based on the icon height, so the results are
			// square; for example, a 16-pixel-high enabled icon gives a 17x17 rollover and a 15x15
			// pressed image.
			ImageIcon image = super.getItemImage(ImageType.enabled, ArrowButtonOrientation.right);
			Image newImage = image.getImage().getScaledInstance(image.getIconHeight()+1, image.getIconHeight()+1, Image.SCALE_SMOOTH);
			super.setItemImage(ImageType.rollover, ArrowButtonOrientation.right, new ImageIcon(newImage));
			newImage = image.getImage().getScaledInstance(image.getIconHeight()-1, image.getIconHeight()-1, Image.SCALE_SMOOTH);
			super.setItemImage(ImageType.pressed, ArrowButtonOrientation.right, new ImageIcon(newImage));
		}
	}

	public JComponent getComponent() { return this; }

	public boolean isCopy(){return false;}

	public boolean hasSelection(){return false;}

	public List<Object> getTransferData(String style, boolean copy){return null;}

	public void transferData(List<Object> transferData){}

	public boolean canTransfer(List<Object> transferData){return false;}
	
	@Override
	protected void setAccessibleContextName(SwingResourceProvider resourceProvider)
	{
		//Intentionally does nothing.
	}

}
