/*
 * Full-screen canvas that hosts a ContactScreen controller, draws it in paint with an overlay
 * image on top, and routes key presses through KeyMapper to it. Construction registers the canvas
 * as the static instance and makes it the current display, and a SecurityException during setup
 * ends the midlet. While running is true, run repaints without pause; refresh asks for a single
 * repaint.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStoreException;

import drarevan.product.hozom.HozomMid;

public final class GameScreen extends GameCanvas implements ProgressListener, Runnable {
    public static GameScreen instance;
    public boolean running = false;
    private int width;
    private int height;
    public BaseView controller;

    public GameScreen(HozomMid midlet, AppContext context, boolean skipResync) {
        super(false);
        instance = this;
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        // A 176-wide screen that reports less than 208 in height is treated as 176x208, e.g.
        // 176x180 becomes 176x208, and the controller is laid out at that size.
        if (this.width == 176 && this.height < 208) {
            this.height = 208;
        }
        try {
            // The controller receives a fresh AppContext rather than the context argument, along
            // with the size computed above.
            this.controller = new ContactScreen(null, midlet, this.width, this.height, new AppContext(), this,
                    skipResync);
            midlet.display.setCurrent(this);
        } catch (RecordStoreException e) {
        } catch (IOException e2) {
        } catch (SecurityException se) {
            midlet.notifyDestroyed();
        }
    }

    public final void paint(Graphics g) {
        this.controller.drawScreen();
        g.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        this.controller.handleKey(KeyMapper.getInstance().mapKey(keyCode));
    }

    protected final void keyRepeated(int keyCode) {
        // Holding key 0 turns debug mode on, and holding key 1 turns it off. These keys are never
        // forwarded to the controller.
        if (keyCode == Canvas.KEY_NUM0) {
            AppMain.debugMode = true;
        } else if (keyCode == Canvas.KEY_NUM1) {
            AppMain.debugMode = false;
        } else {
            this.controller.handleKey(KeyMapper.getInstance().mapKey(keyCode));
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }

    public final void refresh() {
        repaint();
    }

    protected final void sizeChanged(int width, int height) {
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
    }

    public final void run() {
        // Each pass redraws and waits for the paint to finish, with no sleep between passes, until
        // running becomes false.
        while (this.running) {
            if (this.running) {
                repaint();
                serviceRepaints();
            }
        }
    }
}
