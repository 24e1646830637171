/*
 * Full-screen canvas that sizes the shared ScrollBackground images to the screen, points
 * AppMain.graphics at the overlay image's Graphics and starts a loading ProgressView. Drawing done
 * through AppMain.graphics lands in overlayImage, which paint copies to the screen, so refresh and
 * showNotify only need to repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements ProgressListener {

	private int width;

	private int height;

	public ProgressView loader;

	public MainCanvas() {
		super(false);

		setFullScreenMode(true);

		this.width = getWidth();
		this.height = getHeight();

		// 176-wide screens are laid out for at least 208 pixels of height
		if (this.width == 176 && this.height < 208) {
			this.height = 208;
		}

		ScrollBackground.imageHeight = this.height;
		ScrollBackground.imageWidth = this.width;
		ScrollBackground.background = Image.createImage(ScrollBackground.imageWidth,
				ScrollBackground.imageHeight);
		ScrollBackground.scrollImage = Image.createImage(ScrollBackground.imageWidth,
				ScrollBackground.imageHeight);

		ScrollBackground.overlayImage = Image.createImage(ScrollBackground.imageWidth,
				ScrollBackground.imageHeight);
		ScrollBackground.graphics = ScrollBackground.overlayImage.getGraphics();

		AppMain.graphics = ScrollBackground.graphics;

		this.loader = new ProgressView(this.width, this.height, this,
				"载入电话本,请耐心等待...");
		// Both values are the width scaled by 190/240: a width of 240 gives 190, and 176 gives 139
		// after integer division.
		this.loader.setProgressRange(190 * this.width / 240, 190 * this.width
				/ 240);
		this.loader.start();
	}

	public final void paint(Graphics g) {
		g.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	public final void showNotify() {
		repaint();
	}

	protected final void sizeChanged(int w, int h) {
		// Only full-screen mode is reapplied; width and height keep the values taken at
		// construction.
		setFullScreenMode(true);
	}

	public final void refresh() {
		this.repaint();
	}

}
