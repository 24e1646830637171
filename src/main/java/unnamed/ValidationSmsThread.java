package unnamed;

import java.util.Timer;

/**
 * Background thread that sends the validation code by SMS to the gateway
 * number, then schedules a task that polls for the binding result every
 * 20 seconds after a 10 second delay.
 */
final class ValidationSmsThread extends Thread {
	private final ContactScreen screen;
	
	ValidationSmsThread(ContactScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		// Without validation info, nothing is sent and no polling starts.
		if (screen.validationInfo == null)
			return;
		
		AppMain.sendSms(screen.validationInfo.getValidationCode(), screen.validationInfo.getGatewayNumber());
		
		Timer timer = new Timer();
		// Polling is scheduled whatever sendSms returned. Delay and period are in milliseconds,
		// and the task gets the timer itself.
		timer.schedule(new PollTask(timer, screen.app, screen), 1000 * 10, 1000 * 20);
	}

}
