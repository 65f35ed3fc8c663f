package com.ixleria.graphics;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * ImageFilter class that makes all pixels of a marker color transparent.
 */
public class TransparentFilter extends RGBImageFilter
{
    public int markerRGB = 0;

    /**
     * Constructs a TransparentFilter which makes pixels of the specified
     * color transparent.
     *
     * @param color the color to make transparent
     *
     */
    public TransparentFilter( Color color )
    {
        // Alpha is forced to 0xff here and on each pixel in filterRGB, so matching compares only
        // the RGB bits.
        markerRGB = color.getRGB() | 0xff000000;
    }

    /**
     * The filter's operation is defined by filtering each pixel and
     * optionally sending the result onto the consumer.  If color equals to
     * markerRGB set to transparent.
     *
     * @param x the x coordinate of the pixel
     *
     * @param y the y coordinate of the pixel
     *
     * @param rgb the integer pixel representation in the default RGB color
     *        model
     *
     * @return the pixel value or filtered alternate RGB value
     *
     */
    public int filterRGB( int x, int y, int rgb )
    {
        // A match keeps the RGB and clears alpha; for example, 0x80FF00FF with marker 0xFFFF00FF
        // becomes 0x00FF00FF.
        if( ( rgb | 0xff000000 ) == markerRGB )
            return ( 0x00ffffff & rgb );
        return rgb;
    }
}
