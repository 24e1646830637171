/*
 * Timer task that polls the server for binding state. Each run fetches BindingInfo; once it
 * reports bound, the activated flag and phone number are saved to the local account, the timer is
 * cancelled and the screen is redrawn. Polling also stops 180000 ms, three minutes, after the task
 * was created.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import drarevan.product.hozom.data.BindingInfo;
import drarevan.product.hozom.data.IAccount;

public final class PollTask extends TimerTask {
	private Timer timer;

	private AppContext controller;

	private BaseView screen;

	private long startTime;

	public PollTask(Timer timer, AppContext controller, BaseView screen) {
		this.startTime = System.currentTimeMillis();
		this.timer = timer;
		this.controller = controller;
		this.screen = screen;
	}

	public final void run() {
		if (System.currentTimeMillis() - this.startTime > 180000L) {
			this.timer.cancel();
			return;
		}

		BindingInfo bindingInfo = null;
		IAccount account;
		// Any exception is dropped, and the next run tries again until the time limit.
		try {
			// The BindingInfo class is loaded once and then reused from
			// ValidationLoader.dataClass.
			if ((bindingInfo = (BindingInfo) ValidationLoader.invoke(
					AppMain.bindingPath + SessionHolder.sessionId, "getBindingInfo",
					(ValidationLoader.dataClass != null) ? ValidationLoader.dataClass
							: (ValidationLoader.dataClass = ValidationLoader
									.loadClass("drarevan.product.hozom.data.BindingInfo")))) == null) {

				// No answer yet, so the next run polls again.
				return;
			} else {

				// Once bound, this saves activation and phone number, stops polling and redraws.
				// The screen must be a ContactScreen.
				if (bindingInfo.getBoundness()) {
					// loadAccount comes first because it can set the record id that updateAccount
					// writes to.
					account = controller.localStore.loadAccount();
					account.setActivated(bindingInfo.getBoundness());
					account.setPhoneNumber(bindingInfo.getPhoneNumber());
					this.controller.localStore.updateAccount(account);
					this.timer.cancel();
					((ContactScreen) this.screen).refresh(false);
					((ContactScreen) this.screen).repaint();
				}
			}
		} catch (Exception e) {
		}
	}
}
