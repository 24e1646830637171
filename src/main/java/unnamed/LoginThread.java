/*
 * Runs a login on a background thread. It marks the screen busy, shows a progress dialog, logs in,
 * fetches the account info, switches the screen to its success mode and then shows any pending
 * message. A failure in the login or the fetch closes the dialog and ends the run.
 */
package unnamed;

import drarevan.product.hozom.data.IAccount;

final class LoginThread extends Thread {

	// Account to login.
	private IAccount account;

	// Screen object bound to account form.
	private final AccountController screen;

	/**
	 * constructor.
	 * 
	 * @param screen
	 *            Screen object bound to this thread.
	 */
	public LoginThread(AccountController screen, IAccount account) {
		this.screen = screen;
		this.account = account;
	}

	// Runs the thread.
	public final void run() {
		AccountController.markBusy(screen);
		AccountController.setProgressDialog(screen, new ProgressView(screen.width,
				screen.height, AccountController.getScreenManager(screen), "正在登录..."));

		// The range scales from a 240-pixel-wide layout; a width of 320 gives 320*190/240 = 253
		// and 320*15/240 = 20.
		AccountController.getProgressDialog(screen).setProgressRange(screen.width * 190
				/ 240, screen.width * 15 / 240);
		AccountController.getProgressDialog(screen).start();

		if (!AccountController.loginAccount(screen, account)) {
			AccountController.closeProgressDialog(screen);
			return;
		}
		if (!AccountController.fetchAccountInfo(screen)) {
			AccountController.closeProgressDialog(screen);
			return;
		}
		AccountController.setMode(screen, AccountController.getLoginSuccessMode());
		AccountController.closeProgressDialog(screen);

		if (AppMain.pendingMessage != null) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				;
			}
			AccountController.showAlert(screen, "信息提示", AppMain.pendingMessage);
		}
	}
}
