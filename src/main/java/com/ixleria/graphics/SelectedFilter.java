package com.ixleria.graphics;

import java.awt.Color;
import java.awt.image.ImageProducer;

/**
 * ImageFilter class that draws a shadow/highlight border around an image.
 */
public class SelectedFilter extends RGBAllFilter
{
    /**
     * Clearing bit 7 of each colour channel darkens the colour and leaves alpha alone; for
     * example, 0xFFC8C8C8 becomes 0xFF484848.
     */
    private int shadowRGB;
    private static int highlightRGB = Color.white.getRGB();

    public SelectedFilter( ImageProducer producer, int color )
    {
        super( producer );

        // Create the shadow effect.
        shadowRGB = color & ~0x808080;
    }

    /**
     * Generate shadow/highlight border around the image.
     */
    public void filterRGBAll( int width, int height, int pixels[][] )
    {
        // Generate dark top and left edge, highlighted bottom and right edge
        for( int x = 0; x < width; x++ )
        {
            pixels[0][x] = shadowRGB;
            pixels[ height - 1][x] = highlightRGB;
        }
        // The columns are written after the rows, so the top-right corner ends up highlighted and
        // the bottom-left corner shadowed. Width or height 0 throws an index error.
        for( int y = 0; y < height; y++ )
        {
            pixels[y][0] = shadowRGB;
            pixels[ y][ width - 1] = highlightRGB;
        }

        // Draw image.
        setPixels( width, height, pixels );
    }

    /**
     * Print the lower 24 bits of an int as hex digits
     */
    void print( int x )
    {
        final int MASK = ( 15 << 20 );

        printHex( ( x & MASK ) >> 20 );
        // Shift binds tighter than &, so this masks with 0x0F0000.
        printHex( ( x & MASK >> 4 ) >> 16 );
        printHex( ( x & MASK >> 8 ) >> 12 );
        printHex( ( x & MASK >> 12 ) >> 8 );
        printHex( ( x & MASK >> 16 ) >> 4 );
        printHex( x & MASK >> 20 );
    }

    /**
     * Print a value from 0 to 15 as a hex digit
     */
    void printHex( int x )
    {
        // 0x30 is '0' and 0x41 is 'A', so 11 prints 'B'.
        if( x < 10 )
            System.out.print( (char) ( 0x30 + x ) );
        else
            System.out.print( (char) ( 0x41 + ( x - 10 ) ) );
    }

}
