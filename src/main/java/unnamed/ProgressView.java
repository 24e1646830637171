package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Animated progress bar view shown during long operations.
 * Renders a background image, logo, and a progress bar that animates
 * from current position toward a target progress value.
 * The bar uses pixel.png for the filled portion with a left-border and
 * mirrored right-border image slice.
 */
public final class ProgressView extends Thread {
	private int width;
	private int height;
	private int barWidth;
	private int targetProgress;
	private int progress;
	public int frameInterval;
	private int anchor;
	private volatile boolean stopped;
	private Image background;
	private Image logo;
	private Image barImage;
	private Image pixelImage;
	private String caption;
	private String detail;
	private ProgressListener progressListener;

	private Graphics graphics;

	/**
	 * Creates a ProgressView and loads the required bitmap resources.
	 *
	 * @param width           display width in pixels
	 * @param height          display height in pixels
	 * @param progressListener listener notified after each frame
	 * @param caption         initial caption text
	 */
	public ProgressView(int width, int height,
			ProgressListener progressListener, String caption) {
		// One anchor is shared by every draw in this view.
		anchor = Graphics.TOP | Graphics.LEFT;
		
		// Load failures are ignored and leave the matching image field null.
		try {
			background = Image.createImage("/bg.png");
			logo = Image.createImage("/logo.png");
			barImage = Image.createImage("/leftBar.png");
			pixelImage = Image.createImage("/pixel.png");
		} catch (IOException e) {
		}
		
		// Draws go to the AppMain.graphics captured here. Replacing AppMain.graphics later does
		// not affect this view.
		this.graphics = AppMain.graphics;
		stopped = false;
		this.width = width;
		this.height = height;
		// Progress starts at 10, so the first frame shows 11.
		this.progress = 10;
		barWidth = 0;
		// An interval of 1 advances one step on every 100 ms tick.
		frameInterval = 1;
		
		this.progressListener = progressListener;
		this.caption = caption;
		detail = "";
	}

	/**
	 * Sets the progress bar width and target progress.
	 *
	 * @param width         total width of the progress bar in pixels
	 * @param targetProgress target progress value to animate toward
	 */
	public final void setProgressRange(int width, int targetProgress) {
		this.barWidth = width;
		this.targetProgress = targetProgress;
	}

	/**
	 * Updates the caption text displayed before the percentage.
	 *
	 * @param caption the new caption
	 */
	public final synchronized void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Sets the target progress value the bar will animate toward.
	 *
	 * @param targetProgress the target progress (same unit as barWidth)
	 */
	public final synchronized void setTargetProgress(int targetProgress) {
		this.targetProgress = targetProgress;
	}

	/** Returns the current target progress value. */
	public final synchronized int getTargetProgress() {
		return this.targetProgress;
	}

	/** Returns the total bar width configured for this view. */
	public final synchronized int getBarWidth() {
		return this.barWidth;
	}

	/**
	 * Sets the current progress value.
	 * The bar will animate from this value toward the target.
	 *
	 * @param progress the new progress value to set
	 */
	public final synchronized void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Signals the progress animation loop to stop.
	 */
	public final synchronized void cancel() {
		stopped = true;
	}

	/**
	 * Animation loop that draws the progress bar.
	 * Every frameInterval ticks of 100ms the progress advances by one
	 * toward the target and the entire screen is repainted.
	 * Calls progressListener.refresh() after each frame.
	 * Stops when progress reaches the target, cancel() is called
	 * or the thread is interrupted.
	 */
	public final void run() {
		int count = 0;
		
		while (!stopped) {
			count++;
			
			// Frames are drawn only while progress is below targetProgress - 1. With a target of
			// 190, drawing stops at 189 and the loop then just sleeps until cancel or interrupt.
			if ((progress < targetProgress - 1) && (count % frameInterval == 0)) {
				progress++;
				
				// Centres the bar horizontally: 240 px wide with a 190 bar gives x = 25. The bar
				// sits at y + height / 8.
				int x = (width - barWidth) / 2;
				int y = height / 2;
				
				Font font = AppMain.smallFont;
				graphics.setColor(0x101010);
				graphics.fillRect(0, 0, width, height);
				
				// The background image is drawn once per pixel column across the full width.
				for (int column = 0; column < width; column++)
					graphics.drawImage(background, column, 0, anchor);
				
				graphics.setFont(font);
				graphics.drawImage(logo, (width - logo.getWidth()) / 2,
						(y - logo.getHeight()) / 2, anchor);
				
				{
					// draw progress rect
					graphics.setColor(0xe);
					// The track spans width - 2x. Its corner radius is 10 px at 240 px wide and
					// scales with the width.
					graphics.fillRoundRect(x, y + height / 8, width
							- (x << 1), pixelImage.getHeight(),
							width * 10 / 240, width * 10 / 240);
					
					// draw percentage
					graphics.setColor(0x444444);
					// Integer percentage, so barWidth must be non-zero. For example, 95 of 190
					// shows 50%.
					String value = caption + (progress * 100 / getBarWidth()) + "%";
					graphics.drawString(value, (width
							- font.stringWidth(value)) / 2, y + height / 8
							- font.getHeight() - 4, anchor);

					// draw left bar
					graphics.drawImage(barImage, x, y + height / 8,
							anchor);
					
					// draw pixel rect, closed by the mirrored bar end
					int edgeWidth = barImage.getWidth();
					// One pixel image is drawn per column after the left cap, for progress -
					// edgeWidth columns.
					for (int lengthCount = 0; lengthCount < progress - edgeWidth; lengthCount++) {
						graphics
								.drawImage(pixelImage, x + edgeWidth + lengthCount, y
										+ height / 8, anchor);
						// The right cap appears once the fill reaches barWidth - 2 * edgeWidth
						// columns. With 190 and a 5 px cap, that is column 180.
						if (lengthCount >= barWidth - (edgeWidth << 1)) {
							// The mirrored cap is rebuilt on every frame that reaches it.
							Image mirroredCap = Image.createImage(barImage, 0, 0, barImage.getWidth(),barImage.getHeight(), Sprite.TRANS_MIRROR);
							graphics.drawImage(mirroredCap, width - x
									- edgeWidth, y + height / 8, anchor);
							break;
						}
					}
					
					// draw info
					graphics.drawString(detail, (width - font.stringWidth(detail)) / 2, y + height / 8 + pixelImage.getHeight() + 2, anchor);
				}
				
				// The listener is called once per drawn frame.
				progressListener.refresh();
				
				if (progress == targetProgress)
					stopped = true;
				
				// Restarts the frameInterval count after each drawn frame.
				count = 0;
			}
			
			try {
				sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the loop like cancel().
				stopped = true;
			}
		}
	}

}
