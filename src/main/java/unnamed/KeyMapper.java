package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns MIDP key codes into the codes the views handle: -201/-202 for the left and right soft
 * keys, 200 + n for digit n, 221..225 for up, down, left, right and fire; 0 for any other key.
 */
public final class KeyMapper {

	private static KeyMapper instance;

	public static KeyMapper getInstance() {
		if (instance == null) {
			instance = new KeyMapper();
		}
		return instance;
	}

	public final int mapKey(int keyCode) {
		if (keyCode == -6) {
			return -201;
		}
		if (keyCode == -7) {
			return -202;
		}
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 200 + keyCode - Canvas.KEY_NUM0;
		}
		int action;
		try {
			action = GameScreen.instance.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		switch (action) {
		case Canvas.UP:
			return 221;
		case Canvas.DOWN:
			return 222;
		case Canvas.LEFT:
			return 223;
		case Canvas.RIGHT:
			return 224;
		case Canvas.FIRE:
			return 225;
		}
		return 0;
	}
}
