/*
 * Draws a list of label rows inside a rounded box on a supplied Graphics, optionally with a value
 * beside each label, and keeps a selected row plus a visible window from firstRow to lastRow.
 * layout() must run before moveSelection() or paint(), since it sets the origin, the number of
 * visible rows, the window and the box height. The three-argument constructor leaves width, height
 * and lineHeight for the caller to set. moveSelection() updates selection and window for up and
 * down key codes and repaints.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 可滚动列表模型/视图.
 *
 */
public final class ScrollList {

    /**
     * 图形上下文.
     */
    Graphics graphics;

    /**
     * 宽度.
     */
    int width;

    /**
     * 高度.
     */
    int height;

    /**
     * 水平偏移量.
     */
    private int originX;

    /**
     * 垂直偏移量.
     */
    int originY;

    /**
     * 显示类型.
     */
    public int alignment;

    /**
     * 行间距.
     */
    private int lineGap;

    /**
     * 行高.
     */
    int lineHeight;

    /**
     * 可视行数.
     */
    int visibleRows;

    /**
     * 绘制的行数.
     */
    private int drawRows;

    /**
     * 项目总数.
     */
    private int itemCount;

    /**
     * 选中项.
     */
    int selected;

    /**
     * 开始行.
     */
    int firstRow;

    /**
     * 结束行.
     */
    int lastRow;

    /**
     * 选中背景色.
     */
    private int highlightColor;

    /**
     * 标签.
     */
    String[] labels = null;

    /**
     * 各行的值.
     */
    public String[] values;

    /**
     * 是否可滚动.
     */
    boolean scrolling;

    /**
     * 是否活动.
     */
    public boolean active;

    /**
     * 字体.
     */
    Font font;

    /**
     * 整个屏幕的宽度.
     */
    int fullWidth;

    /**
     * 整个屏幕的高度.
     */
    int fullHeight;

    /**
     * 文字在行内的垂直偏移量.
     */
    int textOffset;

     /**
      * 构造方法.
     * @param graphics 图形上下文
     * @param labels 各行的标签
     * @param values 各行的值
     * @param width 宽度
     * @param height 高度
     * @param lineHeight 行高
     */
    public ScrollList(final Graphics graphics,
            final String[] labels, final String[] values,
            final int width, final int height, final int lineHeight) {
        AppMain.smallFont.charWidth('一');
        this.lineGap = 1;
        this.highlightColor = 0x7BB356;
        this.active = false;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.labels = labels;
        // itemCount is fixed here from labels, so replacing labels later does not change the wrap
        // targets in moveSelection().
        this.itemCount = labels.length;
        this.values = values;
        this.lineHeight = lineHeight;
    }

    /**
     * 构造只读的文字面板; 位置、尺寸和行高由调用者设置.
     * @param graphics 图形上下文
     * @param font 字体
     * @param labels 各行的文字
     */
    public ScrollList(final Graphics graphics, final Font font,
            final String[] labels) {
        this.lineGap = 1;
        this.highlightColor = 0x7BB356;
        this.active = false;
        this.graphics = graphics;
        this.font = font;
        this.labels = labels;
        this.itemCount = labels.length;
    }

    /**
     * Layout the display.
     * @param x0 列表左上角的横坐标
     * @param y0 列表左上角的纵坐标
     */
    public void layout(final int x0, final int y0) {
        active = true;
        this.originX = x0;
        this.originY = y0;
        System.out.println("height:" + this.height);
        System.out.println("position:" + this.originY);
        // The space below originY, less a 20-pixel margin, is divided by the row pitch; with
        // height 320, originY 40, lineHeight 24 and lineGap 1 this is (320 - 40 - 20) / 25 = 10
        // rows.
        this.visibleRows = (this.height - (originY) - 20)
              / (lineHeight + lineGap);
        this.firstRow = 0;
        // With 10 visible rows, 6 labels give lastRow 5, drawRows 6 and no scrolling, while 15
        // labels give lastRow 9, drawRows 10 and scrolling on.
        this.lastRow = (labels.length <= visibleRows) ? labels.length - 1
              : visibleRows - 1;
        this.drawRows = lastRow + 1;
        this.scrolling = visibleRows < labels.length;
    }

    /**
     * move the current row according the key pressed. if the selected row at
     * the edge of the display, then scroll.
     * @param key the key pressed
     * @return the newly select row
     */
    public int moveSelection(final int key) {
        // 221: up, 222: down
        if (key == 221) {
            if (scrolling) {
                if (this.selected > this.firstRow) {
                    this.selected--;
                } else {
                    // Up at the top of the window slides the window back one row while there is
                    // room above it.
                    if (this.firstRow > 0) {
                        this.firstRow--;
                        this.selected--;
                        this.lastRow--;
                    } else {
                        // At the very first item the selection wraps to the last item and the
                        // window ends there; with 15 items and 10 visible rows the window becomes
                        // 5 to 14.
                        this.lastRow = itemCount - 1;
                        this.selected = lastRow;
                        this.firstRow = lastRow - visibleRows + 1;
                    }
                }
            } else {
                // Without scrolling the whole list is visible, so wrapping to lastRow reaches the
                // last item.
                this.selected--;
                if (this.selected < 0) {
                    this.selected = lastRow;
                }
            }
            paint();
        } else if (key == 222) {
            if (scrolling) {
                if (this.selected < this.lastRow) {
                    this.selected++;
                } else {
                    // Down at the window's bottom slides it forward one row until the last item is
                    // shown, and from there wraps to item 0 with the first full window.
                    if (this.lastRow != (itemCount - 1)) {
                        this.firstRow++;
                        this.lastRow++;
                        this.selected = lastRow;
                    } else {
                        this.firstRow = 0;
                        this.lastRow = visibleRows - 1;
                        this.selected = 0;
                    }
                }
            } else {
                this.selected++;
                if (this.selected > lastRow) {
                    this.selected = 0;
                }
            }
            paint();
        }
        return this.selected;
    }

    /**
     * 绘制列表.
     */
    public void paint() {
        // The corner radius scales from 10 at a width of 240; a width of 176 gives 1760 / 240 = 7.
        int radius = 10 * this.width / 240;
        graphics.setColor(0x353535);
        graphics.setFont(AppMain.smallFont);
        // The box is inset by originX on both sides and sized by drawRows fixed in layout(), so
        // its height stays the same while the window scrolls.
        graphics.fillRoundRect(originX, originY, width - (originX << 1),
                (lineHeight + lineGap) * drawRows, radius, radius);
        graphics.drawRoundRect(originX, originY, width - (originX << 1),
                (lineHeight + lineGap) * drawRows, radius, radius);
        graphics.setColor(0x444444);
        // Separators are drawn one gap high under each visible row except the last.
        for (int i = firstRow; i < lastRow; i++) {
            graphics.fillRect(originX, originY + lineHeight
                    + (lineHeight + lineGap) * (i - firstRow),
                    width - (originX << 1), lineGap);
        }
        graphics.setColor(highlightColor);
        // The first and last visible rows are highlighted with a taller rounded rectangle clipped
        // to the row, so only the outer corners come out rounded and the inner edge is cut
        // straight.
        if (selected == firstRow) {
            graphics.setClip(originX, originY, width - (originX << 1),
                    lineHeight);
            graphics.fillRoundRect(originX, originY, width - (originX << 1),
                    lineHeight + radius / 2, radius, radius);
            // The clip is reset to the list's own width and height, not to the whole screen.
            graphics.setClip(0, 0, width, height);
        } else if (selected == lastRow) {
            graphics.setClip(originX, originY
                    + (lineHeight + lineGap) * (lastRow - firstRow),
                    width - (originX << 1), lineHeight);
            // Shifting up by radius / 2 puts the rounded corners at the bottom of the last row,
            // inside the clip.
            graphics.fillRoundRect(originX, originY
                    + (lineHeight + lineGap) * (lastRow - firstRow) - radius / 2,
                    width - 2 * originX, lineHeight + radius / 2, radius, radius);
            graphics.setClip(0, 0, width, height);
        } else {
            graphics.fillRect(originX, originY + (lineHeight + lineGap)
                    * (selected - firstRow), width - 2 * originX, lineHeight);
        }
        // Centres text vertically in a row; a 24-pixel row with a 16-pixel font gives an offset of
        // 4.
        int offsetY = (lineHeight - AppMain.smallFont.getHeight()) / 2;
        // Centred alignment anchors text at the middle of the width; any other alignment starts 5
        // pixels inside the box.
        int offsetX = (alignment == (Graphics.HCENTER | Graphics.TOP))
                ? width / 2
                : originX + 5;
        for (int i = firstRow; i < lastRow + 1; i++) {
            graphics.setColor(i == selected ? 0x000000
                    : 0x888888);
            graphics.drawString(labels[i], offsetX, originY + (i - firstRow)
                    * (lineHeight + lineGap) + offsetY, alignment);
            // Values are drawn only for TOP|LEFT alignment, so only then must values be non-null
            // and as long as labels.
            if (alignment == (Graphics.TOP | Graphics.LEFT)) {
                // Labels containing this character show their value as one asterisk per character,
                // and a null or empty value shows nothing.
                if (labels[i].indexOf("密") != -1) {
                    if (values[i] != null && !values[i].equals("")) {
                        String masked = "";
                        for (int k = 0; k < values[i].length(); k++) {
                            masked = masked + "*";
                        }
                        graphics.drawString(masked, offsetX + 2
                                + AppMain.smallFont.stringWidth(labels[i]),
                                originY + (i - firstRow) * (lineHeight + lineGap)
                                + offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // A null value is replaced in the shared values array itself, so the
                    // placeholder stays there for later paints and for any other holder of that
                    // array.
                    if (values[i] == null) {
                        values[i] = "未填";
                    }
                    // Clipping to the row keeps a long value from spilling into neighbouring rows;
                    // the value starts 2 pixels after the label's width.
                    graphics.setClip(originX, originY + (i - firstRow)
                            * (lineHeight + lineGap), width - (originX << 1),
                            lineHeight);
                    graphics.drawString(values[i], offsetX + 2
                            + AppMain.smallFont.stringWidth(labels[i]),
                            originY + (i - firstRow) * (lineHeight + lineGap)
                            + offsetY, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, width, height);
                }
            }
        }
    }
}
