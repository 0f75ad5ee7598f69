package com.obvezo.xmldata.ui.storagetable;

import com.obvezo.xmldata.Copyright;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * An Icon used to indicate column sorting.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SortIcon extends ArrowIcon {

	/**
	 * These values are the same as those in SortedTable, so a sort state can be passed straight in
	 * as a direction.
	 */
	public static final int SORT_ASCENDING = 0;
	public static final int SORT_NATURAL = 1;
	public static final int SORT_DESCENDING = 2;

	/**
	 * Constructor
	 * 
	 * @param size
	 *            Size of this icon
	 * @param direction
	 *            Direction this icon points SORT_ASCENDING, SORT_NATURAL or
	 *            SORT_DESCENDING
	 */
	public SortIcon(int size, int direction) {
		super(size, direction);
	}

	/**
	 * Paints this icon
	 * 
	 * @param c
	 *            Parent component
	 * @param g
	 *            Graphics used to draw icon
	 * @param x
	 *            X coordinate of top left corner of this icon
	 * @param y
	 *            Y coordinate of top left corner of this icon
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color bg = c.getBackground();
		Color highlight = bg.brighter();
		Color shadow = bg.darker();

		// Any other direction value draws nothing.
		switch (direction) {
			case SORT_ASCENDING:
				drawUpArrow(bg, highlight, shadow, g, x, y);
				break;
			case SORT_NATURAL:
				drawBar(bg, g, x, y);
				break;
			case SORT_DESCENDING:
				drawDownArrow(bg, highlight, shadow, g, x, y);
				break;
		}
	}

	private void drawBar(Color bg, Graphics g, int xo,int yo) {
		
		// For a size of 9 the bar is 3 high and starts 3 down, which centres it vertically.
		int barHeight = size/3;
		g.setColor(bg);
		int yStart = yo +(size - barHeight)/2;
		// Drawn as a sunken 3D rectangle in the background colour, so only its highlight and
		// shadow edges show.
		g.draw3DRect(xo, yStart, size, barHeight, false);
	}
	
} // end SortIcon class
