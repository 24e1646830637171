package unnamed;

import drarevan.product.hozom.HozomMid;

/**
 * A screen drawn on the shared GameScreen: it paints itself in drawScreen and takes the keys
 * that KeyMapper has mapped in handleKey.
 */
public abstract class BaseView {

	/**
	 * The view this one returns to, or null.
	 */
	public BaseView screen;

	public HozomMid midlet;

	public int width;

	public int height;

	public AppContext app;

	public GameScreen gameScreen;

	public BaseView(BaseView screen, HozomMid midlet, int width, int height,
			AppContext app, GameScreen gameScreen) {
		this.screen = screen;
		this.midlet = midlet;
		this.width = width;
		this.height = height;
		this.app = app;
		this.gameScreen = gameScreen;
	}

	public abstract void drawScreen();

	public abstract void handleKey(int key);
}
