/*
 * Draws a full-screen notice: a dark fill overlaid with a tiled image strip, a centred logo in the
 * top fifth, a title, and a rounded panel holding the message wrapped to the panel width. setup
 * stores the font before calling setText, because wrapping measures with that font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Message display components.
 */
public final class MessageBox {
	private int color = 0x7BB356;
    private int maxLines;
    private int lineHeight;

    private String title;
    private String text;
    private String[] lines;

    private Image logo;
    private Image background;

    private Graphics graphics;
    private Font font;

    private int width;
    private int height;
    private int margin;

    /*
     * Constructor.
     */
    public MessageBox(Image logo, Image background, Graphics graphics, int width, int height, int margin, int maxLines, int lineHeight) {
        this.logo = logo;
        this.background = background;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.maxLines = maxLines;
        this.lineHeight = lineHeight;
    }

    /*
     * Set text string.
     */
    public final void setText(String text) {
        this.text = text;
        // Text is wrapped to the panel width less 10 pixels. When it needs more than maxLines
        // rows, the first maxLines-1 rows are kept and ".." is appended to the next row. Example:
        // with maxLines 3 and 5 wrapped rows, rows 0 and 1 are unchanged and row 2 gets "..".
        String[] result = AppMain.wrapText(this.text, this.width - (this.margin << 1) - 10, this.font);
        if (result != null && result.length > maxLines) {
            this.lines = new String[maxLines];
            for (int i = 0; i < maxLines - 1; ++i) {
                this.lines[i] = result[i];
            }
            this.lines[maxLines - 1] = result[maxLines - 1] + "..";
        } else {
            this.lines = result;
        }
    }

    /*
     * Set reminder text.
     */
    public final void setup(String title, String text, Font font) {
        this.font = font;
        this.title = title;
        this.setText(text);
    }

    /*
     * Draw box UI.
     */
    public final void paint() {
        // Draw background.
        graphics.setColor(0x101010);
        graphics.fillRect(0, 0, width, height);
        // The background image is drawn at every x offset one pixel apart, so a narrow image tiles
        // across the whole width.
        for (int i = 0; i < width; ++i) {
        	graphics.drawImage(background, i, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Draw logo.
        graphics.drawImage(logo, (width - logo.getWidth()) / 2, (height / 5 - logo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

        int x = margin + 5;
        int y = height / 5 - 10;
        // The corner radius scales with screen width: 10 at width 240, 20 at width 480.
        int fillets = 10 * width / 240;
        y += 10;
        
        graphics.setColor(color);
        graphics.drawString(title, 20, y, Graphics.TOP | Graphics.LEFT);
        y += AppMain.smallFont.getHeight() + 10;
        // Draw message box.
        graphics.setColor(0x444444);
        // The panel height is fixed at maxLines rows, whether or not the text fills them.
        graphics.fillRoundRect(margin, y, width - (margin << 1), this.lineHeight * this.maxLines, fillets, fillets);
        graphics.setColor(0x888888);
        // Draw text.
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                // Each row is centred vertically in its lineHeight slot using the small font's
                // height.
                graphics.drawString(lines[i], x, y + i * lineHeight + (lineHeight - AppMain.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

}
