/*
 * Converts AWT images to and from pixel data. reduceImage reads pixels into a matrix indexed
 * [x][y], passes it to Quantize with a target color count, and rebuilds an image from the returned
 * palette. createPaletteImage looks up each matrix entry in that palette, so after quantizeImage
 * every entry must be a valid palette index. The getBufferedImage variants copy an image into a
 * raster of a chosen type.
 */
package com.ixleria.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;

public class ImageUtil {
    public static Image reduceImage(Image image, int count) throws IOException {
        int [][] matrix = readPixels (image);
                
        int[] palette = Quantize.quantizeImage (matrix, count);
        
        return createPaletteImage (palette, matrix); 
    }

    /**
     * Returns a BufferedImage of the specified image using color space compatible with 
     * grayscale colors raising and lowering operations.
     */
    public static BufferedImage getGrayscaleBufferedImage(Image image) {
        return getBufferedImage (image, BufferedImage.TYPE_BYTE_GRAY);
    }

   /**
    * Returns a BufferedImage of the specified image using color space compatible with 
	* RGB pixels.
    */
    public static BufferedImage getBufferedImage(Image image) {
        return getBufferedImage (image, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * getWidth(null) and getHeight(null) return -1 while the image is still loading, so the image
     * must already be loaded. Transparent pixels are drawn over white, and the source is flushed
     * after the copy, so its cached pixel data may be released.
     */
    public static BufferedImage getBufferedImage(Image image, int type) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        BufferedImage bufImg = new BufferedImage(width, height, type);
        Graphics graphics = bufImg.createGraphics();
        graphics.drawImage(image, 0, 0, Color.white, null);
        graphics.dispose();
        image.flush();
        return bufImg;
    }

    //=================================================================================================
  /**
   * @throws IOException if there is a problem reading the pixels.
   */
    private static int [][] readPixels (Image image) throws IOException {
        int w = image.getWidth(null);
        int h = image.getHeight(null); 
        int pix[] = new int[w * h];
        PixelGrabber pg = new PixelGrabber (image, 0, 0, w, h, pix, 0, w);
        // grabPixels blocks until the pixels arrive. A false return or an interruption becomes an
        // IOException, and the interrupt flag is set again first so callers can still see it.
        try {
            if ( !pg.grabPixels () ) {
                throw new IOException("Grabber returned false: " + pg.status());
            }
        }
        catch ( InterruptedException e ) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while reading the pixels");
        }
        
        int x,y;
        int [][] matrix = new int[w][h];
        // Converts the row-major array into matrix[x][y]; for w=3, pixel (2,1) comes from
        // pix[1*3+2], which is pix[5].
        x=w; while (x-->0) {
        y=h; while (y-->0) {
            matrix[x][y] = pix[y*w+x];
        }}

        return matrix;
    }
    
    private static Image createPaletteImage (int [] palette, int[][] matrix) {
        int width = matrix.length;
        // Width must be at least one, because matrix[0] is read to get the height.
        int height = matrix[0].length;
        
        int[] pix = new int[width * height];
        
        int index;
        int x = width;
        while (x-- > 0) {
	        int y = height;
	        while (y-- > 0)
	            pix[index = y * width + x] = palette[matrix[x][y]];
        }
	    
        return createImageFromPixels (width, height, pix);
    }

	/**
	 * Uses the same row-major packing as createPaletteImage, but takes each entry directly as an
	 * ARGB pixel.
	 */
	private static Image createImageFromMatrix (int [][] matrix) {
	    int width = matrix.length;
        int height = matrix[0].length;
        int[] pix = new int[width * height];
        int index;
        int x = width;
        while (x-- > 0) {
	        int y = height;
	        while (y-- > 0)
	            pix[index = y * width + x] = matrix[x][y];
        }
	    return createImageFromPixels (width, height, pix);
	}

    private static Image createImageFromPixels (int width, int height, int[] pixels) {
        // MemoryImageSource reads from offset 0 with a scan width equal to width, so pixels must
        // be row-major and hold width*height entries.
        return Toolkit.getDefaultToolkit().createImage(
        		new MemoryImageSource(
        		width, height, pixels, 0, width));
    }
}
