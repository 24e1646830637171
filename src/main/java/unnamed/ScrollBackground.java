package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static utility for scrolling a background image horizontally or vertically.
 */
public final class ScrollBackground {
	/**
	 * All statics must be set before either scroll method is called.
	 */
	public static int imageWidth;
	public static int imageHeight;
	public static Graphics graphics;
	public static Image background;
	public static Image scrollImage;
	public static Image overlayImage;

	/**
	 * Scrolls the background image horizontally.
	 * Handles wrap-around when the offset drops below zero.
	 *
	 * @param dx     horizontal offset (negative scrolls left, positive scrolls right)
	 */
	public static void scrollHorizontal(int dx) {
		// The second image fills the gap on the side the background has moved away from. For
		// example, dx = -30 and imageWidth = 240 put it at 210.
		graphics.drawImage(background, dx, 0, Graphics.TOP | Graphics.LEFT);
		if (dx < 0)
			graphics.drawImage(scrollImage, dx + imageWidth, 0,
					Graphics.TOP | Graphics.LEFT);
		else
			graphics.drawImage(scrollImage, dx - imageWidth, 0,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Scrolls the background image vertically.
	 * Handles wrap-around when the offset drops below zero.
	 *
	 * @param dy     vertical offset (negative scrolls up, positive scrolls down)
	 */
	public static void scrollVertical(int dy) {
		// Only scrollImage moves here. dy = -20 with imageHeight = 320 draws it at 300.
		graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (dy < 0)
			graphics.drawImage(scrollImage, 0, dy + imageHeight,
					Graphics.TOP | Graphics.LEFT);
		else
			graphics.drawImage(scrollImage, 0, dy,
					Graphics.TOP | Graphics.LEFT);
	}
}
