/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves, written over
 * MIDP 2.0 Graphics with only the members the game calls: drawImage with a flip/rotate
 * manipulation (drawRegion with the matching Sprite transform; rotations are counter-clockwise,
 * flips are applied first) and fillPolygon with an ARGB colour (an alpha fill through drawRGB).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	/** Sprite transforms indexed by [mirrored][clockwise quarter turns]. */
	private static final int[][] TRANSFORMS = {
		{ Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
		{ Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 } };

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int mirror = 0;
		int quarters = 0;
		if ((manipulation & FLIP_HORIZONTAL) != 0) {
			mirror ^= 1;
		}
		if ((manipulation & FLIP_VERTICAL) != 0) {
			mirror ^= 1;
			quarters += 2;
		}
		// A counter-clockwise turn of n degrees is a clockwise turn of 360 - n.
		quarters += (360 - (manipulation & 0x1FF) % 360) / 90;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mirror][quarters % 4], x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
		int left = g.getClipX(), top = g.getClipY();
		int right = left + g.getClipWidth(), bottom = top + g.getClipHeight();
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, xs[xOffset + i]);
			maxX = Math.max(maxX, xs[xOffset + i]);
			minY = Math.min(minY, ys[yOffset + i]);
			maxY = Math.max(maxY, ys[yOffset + i]);
		}
		left = Math.max(left, minX);
		top = Math.max(top, minY);
		right = Math.min(right, maxX);
		bottom = Math.min(bottom, maxY);
		if (left >= right || top >= bottom) {
			return;
		}
		int w = right - left;
		int[] row = new int[w];
		int[] cuts = new int[n];
		for (int y = top; y < bottom; y++) {
			// Crossings of the scan line through the pixel centres, filled pairwise (even-odd).
			int count = 0;
			for (int i = 0, j = n - 1; i < n; j = i++) {
				int x1 = xs[xOffset + j], y1 = ys[yOffset + j], x2 = xs[xOffset + i], y2 = ys[yOffset + i];
				if ((y1 <= y) != (y2 <= y)) {
					cuts[count++] = x1 + (int) (((long) (x2 - x1) * (2 * (y - y1) + 1)) / (2 * (y2 - y1)));
				}
			}
			for (int a = 1; a < count; a++) {
				for (int b = a; b > 0 && cuts[b - 1] > cuts[b]; b--) {
					int t = cuts[b];
					cuts[b] = cuts[b - 1];
					cuts[b - 1] = t;
				}
			}
			for (int k = 0; k < w; k++) {
				row[k] = 0;
			}
			for (int c = 0; c + 1 < count; c += 2) {
				for (int x = Math.max(cuts[c], left); x < Math.min(cuts[c + 1], right); x++) {
					row[x - left] = argb;
				}
			}
			g.drawRGB(row, 0, w, left, y, w, 1, true);
		}
	}
}
