package com.ixleria.graphics;

import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;

/**
 * ImageFilter class for RGB filters with blocks of image data.  The
 * default implementation buffers the provided data and calls the
 * filterRGBBlock method, giving derived classes this buffering.
 */
public abstract class RGBBlockFilter extends ImageFilterPlus
{

    public RGBBlockFilter( ImageProducer producer )
    {
        super( producer );
    }

    /**
     * Provides a block of pixels of RGB values to filter.  <br>
     * ATTENTION! Heavy memory usage, in order that the height paramter is big.
     * Try to keep it small!
     */
    public abstract int[][] filterRGBBlock( int x, int y, int width,
                                            int height, int[][] pixels );

    /**
     * The consumer always receives the default RGB model; pixels in any
     * other model are converted to RGB before they are passed on.
     */
    public void setColorModel( ColorModel model )
    {
        // The upstream model is not forwarded, so both setPixels methods must convert every pixel
        // to the default RGB model before filtering.
        consumer.setColorModel( rgbModel );
    }

    /**
     * Sets a block of pixels with the defined filtered values.
     * The whole block is converted to RGB, filtered and then sent to the
     * consumer one scanline at a time.
     */
    public void setPixels( int x, int y, int width, int height,
                           ColorModel model, byte pixels[], int offset,
                           int scansize )
    {
        int[][] rgbPixels = new int[height][width];
        for( int yl = 0; yl < height; yl++ )
        {
            // Source rows start scansize apart, which may exceed width; for example, offset 10 and
            // scansize 100 put row 2 at index 210.
            int j = offset + ( yl * scansize );
            for( int xl = 0; xl < width; xl++ )
            {
                // Masking with 0xff turns the signed byte into an index from 0 to 255; without it,
                // indices above 127 would be negative.
                rgbPixels[yl][xl] = model.getRGB( ( pixels[j + xl] & 0xff ) );
            }
        }
        filterAndForward( x, y, width, height, rgbPixels );
    }

    /**
     * Sets a block of pixels with the defined filtered values.
     * The whole block is converted to RGB, filtered and then sent to the
     * consumer one scanline at a time.
     */
    public void setPixels( int x, int y, int width, int height,
                           ColorModel model, int pixels[], int offset,
                           int scansize )
    {
        int[][] rgbPixels = new int[height][width];

        for( int yl = 0; yl < height; yl++ )
        {
            int j = offset + ( yl * scansize );
            // Only the identical rgbModel instance gets a straight row copy; every other model,
            // even an equivalent one, is converted pixel by pixel.
            if( model == rgbModel )
            {
                System.arraycopy( pixels, j, rgbPixels[yl], 0, width );
            }
            else
                for( int xl = 0; xl < width; xl++ )
                    rgbPixels[yl][xl] = model.getRGB( pixels[j + xl] );
        }
        filterAndForward( x, y, width, height, rgbPixels );
    }

    /**
     * Filter a block of pixels.  Sends the filtered block to the consumer.
     */
    private void filterAndForward( int x, int y, int width,
                                   int height, int[][] pixels )
    {
        // The returned array is what gets sent, so it needs at least height rows of width values
        // each.
        int[][] filteredPixels = filterRGBBlock( x, y, width, height, pixels );

        for( int i = 0; i < height; i++ )
        {
            // Each filtered row is forwarded as its own one-line block at y + i.
            consumer.setPixels( x, y + i, width, 1, rgbModel,
                                filteredPixels[i], 0, width );
        }
    }
}
