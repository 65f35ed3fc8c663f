/*
 * Checks the image helpers on tiny images built pixel by pixel: colour-keyed transparency,
 * flipping, clearing of the background connected to the edges, a block-based RGB filter, and that
 * the demo panel paints something.
 */
package com.ixleria.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;

import javax.swing.ImageIcon;

import org.junit.Test;

public class GraphicsTest {

	static BufferedImage twoPixels() {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, Color.red.getRGB());
		image.setRGB(1, 0, Color.blue.getRGB());
		return image;
	}

	static BufferedImage loaded(Image image) {
		// ImageIcon waits for the image to load before it is copied into a BufferedImage, so
		// filtered images can be read pixel by pixel.
		return GraphicsUtils.getBufferedImage(new ImageIcon(image).getImage());
	}

	@Test
	public void colorsBecomeTransparentAndImagesFlip() {
		BufferedImage filtered = loaded(GraphicsUtils.makeColorTransparent(twoPixels(), Color.red));
		// Alpha is the top byte; an unsigned shift by 24 gives 0 for a fully transparent pixel.
		assertEquals(0, filtered.getRGB(0, 0) >>> 24);
		assertEquals(Color.blue.getRGB(), filtered.getRGB(1, 0));

		BufferedImage image = twoPixels();
		// makeTransparent changes the given image itself; no result is used.
		GraphicsUtils.makeTransparent(image, Color.blue);
		assertEquals(0, image.getRGB(1, 0) >>> 24);
		assertEquals(Color.red.getRGB(), GraphicsUtils.flipHorizontally(twoPixels()).getRGB(1, 0));
	}

	@Test
	public void eraseEdgesClearsEveryMargin() {
		BufferedImage image = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				// White everywhere except a red 2x2 block at columns and rows 2 and 3, which
				// touches no edge.
				image.setRGB(x, y, x / 2 == 1 && y / 2 == 1 ? Color.red.getRGB() : Color.white.getRGB());
			}
		}
		GraphicsUtils.eraseEdges(image);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				// Every white pixel is reachable from the border and becomes 0, transparent black;
				// the red block is kept.
				assertEquals(x + "," + y, x / 2 == 1 && y / 2 == 1 ? Color.red.getRGB() : 0, image.getRGB(x, y));
			}
		}
		// Between two bars, the margin is reached only along the row, past column 0 already cleared.
		BufferedImage bars = new BufferedImage(5, 5, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				bars.setRGB(x, y, x > 0 && x < 4 && y % 2 == 1 ? Color.red.getRGB() : Color.white.getRGB());
			}
		}
		GraphicsUtils.eraseEdges(bars);
		assertEquals(0, bars.getRGB(2, 2));
	}

	@Test
	public void blockFilterSeesWholeBlocks() {
		ImageProducer source = twoPixels().getSource();
		RGBBlockFilter swap = new RGBBlockFilter(source) {
			public int[][] filterRGBBlock(int x, int y, int width, int height, int[][] pixels) {
				// Pixels arrive as rows of the block, indexed [row][col]; mirroring each row swaps
				// the two pixels.
				int[][] out = new int[height][width];
				for (int row = 0; row < height; row++) {
					for (int col = 0; col < width; col++) {
						out[row][col] = pixels[row][width - 1 - col];
					}
				}
				return out;
			}
		};
		BufferedImage swapped = loaded(Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(source, swap)));
		assertEquals(Color.blue.getRGB(), swapped.getRGB(0, 0));
		assertEquals(Color.red.getRGB(), swapped.getRGB(1, 0));
	}

	@Test
	public void testPanelDraws() {
		Component panel = new GraphicsUtils().createPanel();
		BufferedImage image = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB);
		panel.paint(image.getGraphics());
		int white = Color.white.getRGB();
		int drawn = 0;
		// Samples every fifth pixel, a 200 by 200 grid, and needs at least one that is not white.
		for (int x = 0; x < 1000; x += 5) {
			for (int y = 0; y < 1000; y += 5) {
				if (image.getRGB(x, y) != white) {
					drawn++;
				}
			}
		}
		assertNotEquals(0, drawn);
	}
}
