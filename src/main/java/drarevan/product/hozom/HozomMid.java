package drarevan.product.hozom;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import drarevan.product.hozom.data.State;

import unnamed.AppMain;
import unnamed.GameScreen;
import unnamed.MainCanvas;
import unnamed.NetworkDetectForm;

public class HozomMid extends MIDlet {

	public Display display;
	public GameScreen mainScreen;

	public HozomMid() {

	}

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	/**
	 * When no saved state exists, netType stays -1 and the network chooser form is shown instead
	 * of the main screen.
	 */
	protected void startApp() {
		display = Display.getDisplay(this);

		State state = AppMain.loadState();
		int netType = -1;
		if (state != null) {
			netType = state.getNetType();
			AppMain.setNetType(netType);
		}
		if (netType == -1) // Network type not chosen
			new NetworkDetectForm(this);
		else
			showMainScreen(false);
	}

	/**
	 * MainCanvas is made current before GameScreen is constructed, and its loader, if any, is
	 * cancelled only after GameScreen replaces it.
	 */
	public void showMainScreen(boolean load_ui) {
		MainCanvas canvas = new MainCanvas();
		display.setCurrent(canvas);
		mainScreen = new GameScreen(this, null, load_ui);
		display.setCurrent(mainScreen);
		if (canvas.loader != null) {
			canvas.loader.cancel();
		}
	}
}
