package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen alert dialog with text wrapping.
 * Displays a bordered dialog box with a title bar, word-wrapped body text,
 * and optional footer text.
 */
public final class AlertView {
	private Image logo;
	private Image alertIcon;

	private int width;
	private int height;
	private int textWidth;
	private int boxHeight;

	private String title;
	private String[] lines;
	private Graphics graphics;
	private String extraText;
	private String footerText;
	private String hint;

	/**
	 * Constructs an AlertView and pre-wraps the message text.
	 *
	 * @param graphics  drawing context to render onto
	 * @param title     dialog title text
	 * @param message   body message text (will be word-wrapped)
	 * @param width     display width in pixels
	 * @param height    display height in pixels
	 * @param footerText footer text shown near the bottom of the dialog box
	 */
	public AlertView(Graphics graphics, String title, String message, int width,
			int height, String footerText) {
		this.graphics = graphics;
		this.title = title;
		this.extraText = null;
		this.footerText = footerText;
		this.hint = null;
		this.width = width;
		this.height = height;
		
		// Wrapped once, at construction, to width - 40. show() needs a non-null message, since
		// wrapText returns null for null.
		lines = AppMain.wrapText(message, width - 40, AppMain.smallFont);
		
		try {
			// Load failures are ignored and leave the image field null.
			logo = Image.createImage("/slogo.png");
			alertIcon = Image.createImage("/alert.png");
		} catch (IOException e) {
		}
	}

	/**
	 * Renders the full alert dialog with logo, bordered box,
	 * title bar, wrapped message text, and optional footer.
	 */
	public final void show() {
		System.out.println("in display");
		// draw bg
		int y;
		
		// This matches the box width width - 2x. A 240 px screen gives x = 15 and a width of 210.
		textWidth = width - 30 * width / 240;
		// The box is a fixed 150 px high and centred vertically.
		boxHeight = 150;
		
		graphics.setColor(0x101010);
		graphics.fillRect(0, 0, width, height);
		
		// draw logo
		graphics.drawImage(logo, (width - logo.getWidth()) / 2,
				(height / 5 - logo.getHeight()) / 2, Graphics.TOP
						| Graphics.LEFT);
		
		// draw outer rect
		int x = 15 * width / 240;
		y = (height - boxHeight) / 2;
		graphics.setColor(0x3c3c3c);
		graphics.fillRoundRect(x, y, width - (x << 1), 150, 10, 10);
		graphics.setColor(0x4d4d4d);
		graphics.drawRoundRect(x, y, width - (x << 1), 150, 10, 10);
		
		// draw alert icon
		graphics.drawImage(alertIcon, x + 5, y + 5, Graphics.TOP
				| Graphics.LEFT);
		
		// draw caption string
		graphics.setFont(AppMain.mediumFont);
		graphics.setColor(0xa0a0a0);
		// The title sits right of the icon, with 5 px gaps on each side of it.
		graphics.drawString(title, x + 5 + alertIcon.getWidth() + 5, y + 5,
				Graphics.TOP | Graphics.LEFT);
		
		// draw horizontal line
		y += alertIcon.getHeight() + 10;
		graphics.drawLine(x + 1, y, x + textWidth - 2, y);
		
		graphics.setFont(AppMain.smallFont);
		
		// Each line gets a 30 px row with the text vertically centred in it. Lines are not clipped
		// to the box.
		for (int i = 0; i < lines.length; i++)
			graphics.drawString(lines[i], x + 5, y + i
					* 30 + (30 - AppMain.smallFont.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		
		// The footer is centred 20 px above the box's bottom edge.
		if (footerText != null) {
			// draw footer
			graphics.drawString(footerText, width / 2, ((height - boxHeight) / 2) + boxHeight
					- 20,  Graphics.HCENTER | Graphics.TOP);
		}
	}
}
