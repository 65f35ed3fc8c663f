package com.ixleria.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Static helpers for image pixels, mirroring and shadows; the instance methods only build and
 * paint the test panel.
 */
public class GraphicsUtils {

    /** Draw gradient from top to bottom. */
    public static final int TOP_TO_BOTTOM = 0;

    /**
     * drawShadow draws vertical lines for any orientation other than 0, so this value selects
     * vertical lines.
     */
    public static final int LEFT_TO_RIGHT = 1;

    public static final int INCREASING = 0;

    //=============================================================
    // Image utilities
    //=============================================================

    /**
     * Return an image with <code>matchColor</code> marked transparent.
     */
    public static Image makeColorTransparent(Image image, Color matchColor) {
        Image transparentImage = null;

        // The image filter
        ImageFilter filter = new TransparentFilter(matchColor);

        // Create the new image
        ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
        // The toolkit produces pixels on demand, so the filter runs when the image is loaded or
        // drawn, not during this call.
        transparentImage = Toolkit.getDefaultToolkit().createImage(producer);

        // Return the transparent image
        return transparentImage;
    }


    /**
     * Make a checker board.<br>
     * @param color0 color of even squares.
     * @param color1 color of odd squares.
     * @param squareSize size of square in pixels.
     */
    public static void drawCheckerboard(Color color0, Color color1, int squareSize,
                                        int x, int y, int width, int height, Graphics g) {

        // Squares are laid out from x, y; the translate is undone at the end so the caller's
        // Graphics is left unshifted.
        g.translate(x, y);
        Color currentColor = null;
        // squareSize must be positive, or k never advances. The last column and row are not cut to
        // width and height: width 25 with squareSize 10 paints squares at 0, 10 and 20, the last
        // reaching x 29.
        for (int k = 0, kx = 0; k < width; k += squareSize, kx++) {
            for (int l = 0, ky = 0; l < height; l += squareSize, ky++) {
                // The top-left square always gets color0; colors alternate along both axes.
                currentColor = ((ky + kx) % 2 == 0 ? color0 : color1);
                g.setColor(currentColor);
                g.fillRect(k, l, squareSize, squareSize);
            }
        }
        g.translate(-x, -y);
    }


    /**
     * Get a BufferedImage from an Image.
     * @param image source image.
     */
    public static BufferedImage getBufferedImage(Image image) {
        // The image must be fully loaded: getWidth(null) returns -1 before that, and a
        // non-positive size makes the BufferedImage constructor throw. ARGB keeps the source's
        // alpha.
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
                image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        bufferedImage.getGraphics().drawImage(image, 0, 0, null);
        return bufferedImage;
    }

    /**
     * Remove rows from top, bottom, left, and right, which are of the same
     * color.<br> The color of the pixel at the top left is taken as the
     * color to remove.
     */
    public static Image eraseEdges(Image image) {
        return eraseEdges(image, null);
    }


    /**
     * Remove rows from top, bottom, left, and right, which are of the same
     * color.<br> The given color, or if it is null the color of the pixel at
     * the top left, is taken as the color to remove.
     */
    public static Image eraseEdges(Image image, Color curtainColor_) {
        BufferedImage bufImg = null;

        // A BufferedImage is changed in place and returned; any other image is copied first and
        // left untouched.
        if (image instanceof BufferedImage) {
            bufImg = (BufferedImage) image;
        } else { // get BufferedImage from image
            bufImg = getBufferedImage(image);
        }

        int width = bufImg.getWidth();
        int height = bufImg.getHeight();

        // Get the curtain color
        int curtainColor = 0;
        // Matching compares full ARGB values, so alpha must match too: opaque white, 0xFFFFFFFF,
        // does not match 0x00FFFFFF.
        if (curtainColor_ != null) {
            curtainColor = curtainColor_.getRGB();
        } else {
            // Requires an image of at least 1 by 1 pixels.
            curtainColor = bufImg.getRGB(0, 0);
        }

        // Set margin to transparent left to right
        // All components are zero, so each cleared pixel is written as 0x00000000, transparent
        // black.
        int a = 0;
        int r = 0;
        int g = 0;
        int b = 0;
        int color = 0;
        // In each column, clears the run of curtain-colored pixels that starts at the top and
        // stops at the first pixel of another color.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (bufImg.getRGB(x, y) == curtainColor) {
                    // Set transparent
                    bufImg.setRGB(x, y, ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
                            | ((g & 0xFF) << 8) | ((b & 0xFF) << 0));
                } else { // is not margin-color, go to next column
                    break;
                }
            }
        }

        // The later passes also go on through pixels that an earlier pass has already cleared.
        // Set margin to transparent right to left
        for (int x = width - 1; x >= 0; x--) {
            for (int y = height - 1; y >= 0; y--) {
                color = bufImg.getRGB(x, y);
                if (color == curtainColor || color == 0) {
                    // Set transparent
                    bufImg.setRGB(x, y, ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
                            | ((g & 0xFF) << 8) | ((b & 0xFF) << 0));
                } else { // is not margin-color, go to next column
                    break;
                }
            }
        }

        // Set margin to transparent top to bottom
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                color = bufImg.getRGB(x, y);
                if (color == curtainColor || color == 0) {
                    // Set transparent
                    bufImg.setRGB(x, y, ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
                            | ((g & 0xFF) << 8) | ((b & 0xFF) << 0));
                } else { // is not margin-color, go to next row
                    break;
                }
            }
        }

        // Set margin to transparent bottom to top
        for (int y = height - 1; y >= 0; y--) {
            for (int x = width - 1; x >= 0; x--) {
                color = bufImg.getRGB(x, y);
                if (color == curtainColor || color == 0) {
                    // Set transparent
                    bufImg.setRGB(x, y, ((a & 0xFF) << 24) | ((r & 0xFF) << 16)
                            | ((g & 0xFF) << 8) | ((b & 0xFF) << 0));
                } else { // is not margin-color, go to next row
                    break;
                }
            }
        }
        return bufImg;
    }


    /**
     * Generate an image of the specified height by scaling bufferedImage
     * vertically.
     */
    public static Image scaleVertically(BufferedImage image, int height) {
        // Only the top row is read: each output column becomes one solid line in that column's top
        // pixel color. height must be positive or the constructor throws.
        int width = image.getWidth();
        BufferedImage scaledImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = scaledImage.getGraphics();
        int color;
        for (int k = 0; k < width; k++) {
            color = image.getRGB(k, 0);
            // Unpacks the ARGB int into the red, green, blue, alpha order this Color constructor
            // takes.
            g.setColor(new Color((color >> 16) & 0xFF,
                    (color >> 8) & 0xFF,
                    (color >> 0) & 0xFF,
                    (color >> 24) & 0xFF));
            g.drawLine(k, 0, k, height);
        }
        return scaledImage;
    }


    /**
     * Generate an image of the specified width by scaling bufferedImage
     * horizontally.
     */
    public static Image scaleHorizontally(BufferedImage image, int width) {
        int height = image.getHeight();
        BufferedImage scaledImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = scaledImage.getGraphics();
        int color;
        for (int k = 0; k < height; k++) {
            // Only the left column is read: each output row becomes one solid line in that row's
            // leftmost pixel color.
            color = image.getRGB(0, k);
            g.setColor(new Color((color >> 16) & 0xFF,
                    (color >> 8) & 0xFF,
                    (color >> 0) & 0xFF,
                    (color >> 24) & 0xFF));
            g.drawLine(0, k, width, k);
        }

        return scaledImage;
    }


    /**
     * Make every pixel of the given color transparent.
     */
    public static void makeTransparent(BufferedImage image, Color color) {
        // Only exact ARGB matches change; with Color.white, a white pixel with alpha below 255 is
        // left as it is.
        int mask = color.getRGB();
        // The RGB of a matched pixel is kept; only its alpha becomes 0.
        int alpha = 0;
        int width = image.getWidth();
        int height = image.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int curColor = image.getRGB(x, y);
                // Match the color
                if (curColor == mask) {
                    // Strip the mask's alpha value
                    curColor = curColor & 0x00FFFFFF;
                    // Bit-wise OR with new alpha value
                    curColor = curColor | (alpha << 24);
                    // Replace current color with new color with the desired
                    // alpha value
                    image.setRGB(x, y, curColor);
                }
            }
        }
    }

    //=============================================================
    // Scattershot bunch of graphics utilities.
    //=============================================================

    /**
     * Turn the image into a black shadow whose alpha is the inverse of each
     * visible pixel's brightness.
     */
    public static void shadowize(BufferedImage bufferedImage) {
        int pixel = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        // These stay 0, so every pixel is written black and only its alpha carries the shape.
        int newRed = 0;
        int newGreen = 0;
        int newBlue = 0;
        int newAlpha = 0;
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixel = bufferedImage.getRGB(x, y);
                int alpha = ((pixel >> 24) & 0xFF);
                red = ((pixel >> 16) & 0xFF);
                green = ((pixel >> 8) & 0xFF);
                blue = ((pixel >> 0) & 0xFF);

                if (alpha != 0) { // is not totally transparent
                    // Brightness is the plain channel average: white gives alpha 0, black 255, and
                    // (200, 100, 0) averages 100 for alpha 155. The pixel's old alpha is
                    // discarded.
                    int avg = (red + green + blue) / 3;
                    newAlpha = 0xFF - avg;
                } else { // is totally transparent
                    // A fully transparent pixel stays transparent, but its RGB is also set to 0.
                    newAlpha = alpha;
                }

                bufferedImage.setRGB(x,
                        y,
                        ((newAlpha & 0xFF) << 24)
                        | ((newRed & 0xFF) << 16)
                        | ((newGreen & 0xFF) << 8)
                        | ((newBlue & 0xFF) << 0));
            }
        }

    }


    /**
     * Clears the whole image to 0x00000000.
     */
    public static void fillTransparent(BufferedImage bufferedImage) {
        fillTransparent(((Graphics2D) bufferedImage.getGraphics()), 0, 0,
                bufferedImage.getWidth(), bufferedImage.getHeight());
    }


    /**
     * Fill the specified area with transparency.
     */
    public static void fillTransparent(Graphics2D g, int x1, int y1, int x2, int y2) {
        // This hint stays set on g after return; only the composite is restored.
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        Composite composite = g.getComposite();

        // CLEAR sets every covered destination pixel to zero color and zero alpha regardless of
        // source, so the 0.0f alpha has no effect.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
        // x2 and y2 are far corners, not sizes: (10, 10, 30, 20) clears a 20 by 10 area.
        g.fill(new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1));
        // Restoring the composite keeps later drawing on g from clearing pixels.
        g.setComposite(composite);
    }


    //=============================================================
    // Mirror image operations.
    //=============================================================

    /**
     * Flip the image vertically.
     */
    public static BufferedImage flipVertically(BufferedImage image) {
        AffineTransform tx = AffineTransform.getScaleInstance(1, -1);
        // The translate applies before the scale, mapping y to height - y so the result stays in
        // positive space: with height 100, row 0 lands on row 99.
        tx.translate(0, -image.getHeight(null));

        // Use affine transform op with a type of operation
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        // A null destination makes the op create a new image; the source is not modified. Nearest
        // neighbour suffices because scaling by plus or minus 1 only moves whole pixels.
        BufferedImage result = op.filter(image, null);

        return result;
    }


    /**
     * Mirror the image horizontally.
     */
    public static BufferedImage flipHorizontally(BufferedImage image) {
        AffineTransform at = AffineTransform.getScaleInstance(-1, 1);
        // Maps x to width - x: with width 100, column 0 lands on column 99.
        at.translate(-image.getWidth(null), 0);

        // Use affine transform op with a type of operation
        AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage result = op.filter(image, null);

        return result;
    }


    /**
     * Mirror the image vertically and horizontally.
     */
    public static BufferedImage flipVerticallyAndHorizontally(BufferedImage image) {
        AffineTransform at = AffineTransform.getScaleInstance(-1, -1);
        // Maps (x, y) to (width - x, height - y), the same as turning the image by 180 degrees.
        at.translate(-image.getWidth(null), -image.getHeight(null));

        // Use affine transform op with a type of operation
        AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage result = op.filter(image, null);

        return result;
    }


    //=============================================================
    // Shadows
    //=============================================================

    /**
     * Draw a shadow fading from alpha 50 to 0.
     */
    public static void drawShadow(Graphics2D g, int x, int y, int width,
                                  int height, int orientation, int direction) {
        // direction is passed as the reverse flag: 0 fades from alpha 50 down, any other value
        // from 0 up.
        drawShadow(g, x, y, width, height, orientation, direction, 50, 0);
    }


   /**
    * Draw a shadow as a series of black lines whose alpha fades between
    * startAlpha and endAlpha.<p>
    *
    * With orientation 0 horizontal lines are drawn down the height, otherwise
    * vertical lines are drawn across the width. The alpha step is
    * (startAlpha - endAlpha) divided by the number of lines. If reverse is 0
    * the alpha of line i is startAlpha - i*alphaStep, otherwise it is
    * endAlpha + i*alphaStep. The alpha is clamped to 0-200.
    *
    * @param orientation orientation (horizontal or vertical) of parameter.
    * @param reverse if reverse shade.
    * @param startAlpha the alpha start.
    * @param endAlpha the alpha end.
    */
    protected static void drawShadow(Graphics2D g, int x, int y,
                                     int width, int height, int orientation, int reverse,
                                     int startAlpha, int endAlpha) {

        // Initialize parameters
        int alphaStep = 0; // value to multiply by iteration in multiplication table

        // Set alphaStep parameter depending of the orientation
        if (orientation == TOP_TO_BOTTOM) { // top to bottom

            // Integer division: span 50 over height 5 steps by 10 (50, 40, 30, 20, 10), over
            // height 3 by 16 (50, 34, 18); a height above 50 gives step 0 and an even shade.
            // Height 0 throws ArithmeticException, as does width 0 for vertical lines.
            alphaStep = (startAlpha - endAlpha) / height;
        } else { // outer to inner

            alphaStep = (startAlpha - endAlpha) / width;
        }
        
        // alpha level
        int intensity = 0;
        
        // Get the number of iterations
        int loopTo = (orientation == TOP_TO_BOTTOM ? height : width);
        
        // Draw shadow
        for (int i = 0; i < loopTo; i++) {
            // If not reverse
            if (reverse == 0) {
                // Fade the shadow outward (top to bottom, outer to inner)
                intensity = startAlpha - (i * alphaStep);
            } else { // reversed

                // Fade the shadow inward (bottom to top, inner to outer)
                intensity = endAlpha + (i * alphaStep);
            }
            
            // Clamp between 0-200
            intensity = Math.max(0, Math.min(200, intensity));
            
            // Black with the computed alpha
            g.setColor(new Color(0, 0, 0, intensity));

            // Draw horizontal or vertical line, depending on orientation
            if (orientation == TOP_TO_BOTTOM) { // horizontal line
                // drawLine includes both end points, so each line covers width + 1 pixels.
                g.drawLine(x, y + i, x + width, y + i);
            } else { // vertical line
                g.drawLine(x + i, y, x + i, y + height);
            }
        }
    }


    //=============================================================
    // Test panel
    //=============================================================

    /**
     * Create a fixed size panel that paints all the test drawings.
     */
    public Component createPanel() {

        // Instantiate an anonymous class as panel
        JPanel panel = new JPanel() {

            // Translations add up: tests 1 to 4 are shifted down by 0, 200, 400 and 600; tests 5
            // to 7 are then shifted right by 200, 400 and 600 at that height.
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintTest1((Graphics2D) g);

                g.translate(0, 200);
                paintTest2((Graphics2D) g);

                g.translate(0, 200);
                paintTest3((Graphics2D) g);

                g.translate(0, 200);
                paintTest4((Graphics2D) g);

                g.translate(200, 0);
                paintTest5((Graphics2D) g);

                g.translate(200, 0);
                paintTest6((Graphics2D) g);

                g.translate(200, 0);
                paintTest7((Graphics2D) g);

                g.translate(0, -500);
            }
        };

        // Set fixed size parameters
        panel.setSize(1000, 1000);
        // pack() in openInFrame uses the preferred size, so the frame opens at 1000 by 1000.
        panel.setMinimumSize(new Dimension(1000, 1000));
        panel.setPreferredSize(new Dimension(1000, 1000));

        // Background
        panel.setBackground(Color.white);

        // Return the panel -has a fixed size
        return panel;
    }

    
    public void paintTest1(Graphics2D g) {
        g.setColor(Color.red);
        g.fillRect(20, 20, 500, 40);
        // Both ends have alpha 50, so only the gray level varies along the diagonal from (0, 0) to
        // (200, 200).
        g.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 50), 200, 200, new Color(150, 150,
                150, 50)));
        // Leaves XOR mode; the gradient set above stays the paint.
        g.setPaintMode();
        g.fillRoundRect(10, 10, 100, 100, 10, 10);
    }

    
    public void paintTest2(Graphics2D g) {
        int start = 100;
        int boxWidth = 100;
        int boxHeight = 100;
        g.setColor(new Color(255, 255, 204));

        // Background
        g.fillRect(start, start, boxWidth, boxHeight);
        // Fringe
        g.setColor(new Color(0, 0, 0, 150));
        // The border is one pixel larger than the box, so its bottom line at y 200 is also the
        // first row of the lower shadow. The inner shadow (reverse, height 3) steps alpha 0, 16,
        // 32 toward the edge; the lower one (height 5) steps 50, 40, 30, 20, 10 away from it.
        g.drawRect(start, start, boxWidth, boxHeight);

        // Shadow inside the bottom edge
        drawShadow(g, start, start + boxHeight - 3,
                boxWidth, 3, 0, 1);

        // Shadow below the box
        drawShadow(g, start, start + boxHeight, boxWidth, 5, 0, 0);
    }

    
    public void paintTest3(Graphics2D g) {

        // Turn on antialiasing
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0, 0, 0, 10));
        // The three ovals share the top-left corner of their bounds, so they crowd together at the
        // top left and spread apart toward the bottom right.
        g.drawOval(50, 50, 50, 50);
        g.setColor(new Color(0, 0, 0, 20));
        g.drawOval(50, 50, 48, 48);
        g.setColor(new Color(0, 0, 0, 30));
        g.drawOval(50, 50, 46, 46);
        
        // Turn off antialiasing
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    
    public void paintTest4(Graphics2D g) {
        BufferedImage bufferedImage = new BufferedImage(100, 100,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gg = bufferedImage.createGraphics();
        gg.setColor(Color.red);
        gg.fillRect(0, 0, 100, 100);

        // Orientation 0 lowers alpha by column with step 2.55: column 0 keeps 255, column 50 gets
        // 128, column 99 gets 3.
        shadowize2(bufferedImage, 0, 0, 100, 100,
                0, 0, 255, 0, Color.red);

        g.drawImage(bufferedImage, 50, 50, null);
    }

    
    public void paintTest5(Graphics2D g) {
        BufferedImage bufferedImage = new BufferedImage(100, 100,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gg = bufferedImage.createGraphics();
        gg.setColor(Color.red);
        gg.fillRect(0, 0, 100, 100);

        shadowize2(bufferedImage, 0, 0, 100, 100,
                1, 0, 255, 0, Color.red);

        g.drawImage(bufferedImage, 50, 50, null);
    }

    
    public void paintTest6(Graphics2D g) {
        BufferedImage bufferedImage = new BufferedImage(100, 100,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gg = bufferedImage.createGraphics();
        gg.setColor(Color.red);
        gg.fillRect(0, 0, 100, 100);

        // Both passes match the same red pixels and subtract again: pixel (99, 99) loses 138 by
        // row, leaving 117, then 138 by column, clamped to 0.
        shadowize2(bufferedImage, 0, 0, 100, 100,
                1, 0, 140, 0, Color.red);

        shadowize2(bufferedImage, 0, 0, 100, 100,
                0, 0, 140, 0, Color.red);


        g.drawImage(bufferedImage, 50, 50, null);
    }

    
    public void paintTest7(Graphics2D g) {
        BufferedImage bufferedImage = new BufferedImage(100, 100,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gg = bufferedImage.createGraphics();
        gg.setColor(Color.black);
        gg.fillRect(0, 0, 4, 4);

        // Step 63.75 over 4 rows gives alphas 255, 192, 128, 64 before the column pass lowers them
        // further.
        shadowize2(bufferedImage, 0, 0, 4, 4,
                1, 0, 255, 0, Color.black);

        shadowize2(bufferedImage, 0, 0, 4, 4,
                0, 0, 255, 0, Color.black);

        g.drawImage(bufferedImage, 50, 50, null);
    }

   /**
    * Shadowize region using passed color as base scaled between start
    * alpha and end alpha.
    */
    protected void shadowize2(BufferedImage bufferedImage, int x, int y,
                              int width, int height, int orientation, int direction,
                              int startAlpha, int endAlpha, Color c) {

        float alphaStep = 0;

        // Set alphaStep parameter depending of the orientation
        if (orientation == TOP_TO_BOTTOM) { // top to bottom

            // Float division keeps fractional steps that int division would drop: 255 over 100
            // gives 2.55.
            alphaStep = (float) (startAlpha - endAlpha) / (float) height;
        } else { // outer to inner

            alphaStep = (float) (startAlpha - endAlpha) / (float) width;
        }

        // Base color to match
        int red = c.getRed();
        int green = c.getGreen();
        int blue = c.getBlue();

        int color = 0;
        int alpha = 0;
        int intRed = 0;
        int intGreen = 0;
        int intBlue = 0;
        int newAlpha = 0;
        // The loops run up to width and height, so these act as end coordinates, not sizes; the
        // two agree only when x and y are 0.
        for (int k = x; k < width; k++) {
            for (int l = y; l < height; l++) {
                color = bufferedImage.getRGB(k, l);
                intRed = (color >> 16) & 0xFF;
                intGreen = (color >> 8) & 0xFF;
                intBlue = (color >> 0) & 0xFF;
                // Only RGB is compared, so pixels already faded by an earlier call still match and
                // are faded again.
                if ((intRed == red) && (intGreen == green) && (intBlue == blue)) {
                    alpha = (color >> 24) & 0xFF;
                    // newAlpha is clamped to 0-255 before it is written, because a negative value
                    // masked with 0xFF would wrap to a high alpha, e.g. -20 to 236.
                    newAlpha = alpha;

                    if (orientation == TOP_TO_BOTTOM) { // top to bottom               
                        // The offset grows with the row index l for orientation 0 and with the
                        // column index k otherwise, along the side its step was taken from.
                        newAlpha -= (int) (endAlpha + (l * alphaStep));
                    } else { // outer to inner               
                        newAlpha -= (int) (endAlpha + (k * alphaStep));
                    }

                    // Set the color
                    bufferedImage.setRGB(k, l,
                            ((Math.max(0, Math.min(255, newAlpha)) & 0xFF) << 24)
                            | ((red & 0xFF) << 16)
                            | ((green & 0xFF) << 8)
                            | ((blue & 0xFF) << 0));
                }
            }
        }
    }

    public static void main(String[] args) {
        openInFrame();
    }

    /**
     * Open the test panel in a new frame.
     */
    public static JFrame openInFrame() {
        // createPanel is an instance method, so an instance is needed here.
        GraphicsUtils tester = new GraphicsUtils();

        // Instantiate a new frame
        JFrame frame = new JFrame();
        // Closing this frame exits the JVM, also when openInFrame is called from another program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(tester.createPanel());

        // Show frame
        frame.pack();
        // Same effect as setVisible(true).
        frame.show();
        return frame;

    }
}
