package unnamed;

import drarevan.product.hozom.data.IAccount;

/**
 * Runs the login steps on their own thread, keeping a progress dialog shown until they finish.
 */
final class LoginThread extends Thread {

	// Account to login.
	private IAccount account;

	// Screen object bound to account form.
	private final LoginView screen;

	/**
	 * constructor.
	 * 
	 * @param screen1
	 *            Screen object bound to this thread.
	 */
	public LoginThread(LoginView screen1, IAccount account1) {
		screen = screen1;
		account = account1;
	}

	// Runs the thread.
	public final void run() {
		LoginView.markBusy(screen);
		LoginView.setProgressDialog(screen, new ProgressView(screen.width,
				screen.height, LoginView.getScreenManager(screen), "正在登录..."));

		// Both values are scaled from a layout 240 pixels wide. A 320-pixel screen gives 253 and
		// 20.
		LoginView.getProgressDialog(screen).setProgressRange(screen.width * 190
				/ 240, screen.width * 15 / 240);
		LoginView.getProgressDialog(screen).start();

		// A failed step closes the dialog and stops the thread. The success mode is set only after
		// both steps pass.
		if (!LoginView.loginAccount(screen, account)) {
			LoginView.closeProgressDialog(screen);
			return;
		}
		if (!LoginView.fetchAccountInfo(screen)) {
			LoginView.closeProgressDialog(screen);
			return;
		}
		LoginView.setMode(screen, LoginView.getLoginSuccessMode());
		LoginView.closeProgressDialog(screen);

		if (AppMain.pendingMessage != null) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				// An interrupted pause is ignored, and the alert is still shown.
				;
			}
			LoginView.showAlert(screen, "信息提示", AppMain.pendingMessage);
		}
	}
}
