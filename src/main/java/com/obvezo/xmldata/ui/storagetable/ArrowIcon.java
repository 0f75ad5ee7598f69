/*
 * Paints a square bevelled arrow shaded from the host component's background: brighter for the lit
 * edge, darker for the shadow and the background itself for the interior. paintIcon dispatches on
 * the stored direction. The down routine is static, so callers can paint an arrow of any size
 * without an instance. Both routines build the triangle from two-pixel-tall row pairs that step
 * one pixel sideways.
 */
package com.obvezo.xmldata.ui.storagetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class ArrowIcon implements Icon {

    public static final int UP = 0;

    public static final int DOWN = 1;

    public static final int LEFT = 2;

    public static final int RIGHT = 3;

    /**
     * Serves as both icon width and height, so the arrow fits a size-by-size square.
     */
    protected int size;

    /**
     * Matched against the constants above in paintIcon; the constructor stores it unchecked.
     */
    protected int direction;

    public ArrowIcon(int size, int direction) {
        this.size = size;
        this.direction = direction;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Shades are derived on every paint, so the arrow follows later changes to the component's
        // background.
        Color bg = c.getBackground();
        Color light = bg.brighter();
        Color dark = bg.darker();

        switch (direction) {
            case UP:
                drawUpArrow(bg, light, dark, g, x, y);
                break;
            case DOWN:
                drawDownArrow(size, bg, light, dark, g, x, y);
                break;
            default:
                break;
        }
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    /**
     * Delegates to the static overload with this icon's own size.
     */
    public void drawDownArrow(Color bg, Color light, Color dark, Graphics g, int x, int y) {
        drawDownArrow(size, bg, light, dark, g, x, y);
    }

    public static void drawDownArrow(int size, Color bg, Color light, Color dark, Graphics g, int x, int y) {
        // Slant the left side
        g.setColor(dark);
        g.drawLine(x, y, x + size - 1, y);
        g.drawLine(x, y + 1, x + size - 3, y + 1);

        // Slant the right side
        g.setColor(light);
        g.drawLine(x + size - 2, y + 1, x + size - 1, y + 1);

        int xFill = x + 1;
        int yFill = y + 2;
        int sFill = size - 6;
        // Each pass paints two rows, steps one pixel right and narrows the interior by two,
        // stopping once the pair would cross the bottom edge. With size 12 at (0,0), the first
        // pass paints dark at x 1-2, background at 3-8 and light at 9-10 on rows 2 and 3.
        for (; (yFill + 1) < (y + size); xFill++, yFill += 2, sFill -= 2) {
            // Fill a two pixel wide line
            g.setColor(dark);
            g.drawLine(xFill, yFill, xFill + 1, yFill);
            g.drawLine(xFill, yFill + 1, xFill + 1, yFill + 1);

            // Make a band of bg color
            if (0 < sFill) {
                g.setColor(bg);
                g.drawLine(xFill + 2, yFill, xFill + 1 + sFill, yFill);
                g.drawLine(xFill + 2, yFill + 1, xFill + 1 + sFill, yFill + 1);
            }

            // Right edge of light
            g.setColor(light);
            g.drawLine(xFill + sFill + 2, yFill, xFill + sFill + 3, yFill);
            g.drawLine(xFill + sFill + 2, yFill + 1, xFill + sFill + 3, yFill + 1);
        }

        // Draw a little nub on the bottom
        g.setColor(dark);
        // One dark pixel at the centre of the last row closes the point.
        g.drawLine(x + (size / 2), (y + size) - 1, x + (size / 2), (y + size) - 1);
    }

    protected void drawUpArrow(Color bg, Color light, Color dark, Graphics g, int x, int y) {
        g.setColor(dark);

        // Draw line only at the tip
        int xLeft = (x + (size / 2));
        // With size 12 at (0,0) the tip lands at (6,0).
        g.drawLine(xLeft, y, xLeft, y);
        xLeft--;

        // start the band of color
        int yFill = y + 1;
        // The interior widens by two per pass while the left edge moves one left, and the loop
        // stops three rows short of the bottom to leave room for the base.
        int sFill = 0;
        // fill in the band
        for (; (yFill + 3) < (y + size); xLeft--, yFill += 2, sFill += 2) {
            // draw a band of dark color
            g.setColor(dark);
            g.drawLine(xLeft, yFill, xLeft + 1, yFill);
            g.drawLine(xLeft, yFill + 1, xLeft + 1, yFill + 1);

            // draw a band of interior color
            if (0 < sFill) {
                g.setColor(bg);
                g.drawLine(xLeft + 2, yFill, xLeft + 1 + sFill, yFill);
                g.drawLine(xLeft + 2, yFill + 1, xLeft + 1 + sFill, yFill + 1);
            }

            // draw a band of light color
            g.setColor(light);
            g.drawLine(((xLeft + sFill) + 2), yFill, (xLeft + sFill) + 3, yFill);
            g.drawLine(((xLeft + sFill) + 2), (yFill + 1), (xLeft + sFill) + 3, yFill + 1);
        }

        // The base is a dark stub on the third-last row and light lines on the last two.
        g.setColor(dark);
        g.drawLine(x, (y + size) - 3, x + 1, (y + size) - 3);

        g.setColor(light);
        g.drawLine(x + 2, (y + size) - 2, (x + size) - 1, (y + size) - 2);
        g.drawLine(x, (y + size) - 1, x + size, (y + size) - 1);
    }

}
