/*
 * On its own thread, sends the owner's validation code by SMS to its gateway number, then starts a
 * timer that runs a PollTask first after 10 seconds and then every 20 seconds. With no validation
 * info it does nothing.
 */
package unnamed;

import java.util.Timer;

final class TimerStarter extends Thread {
    private final AccountController owner;

    TimerStarter(AccountController owner) {
        this.owner = owner;
    }

    public final void run() {
        if (AccountController.getValidationInfo(this.owner) == null) {
            return;
        }
        AppMain.sendSms(AccountController.getValidationInfo(this.owner).getValidationCode(), AccountController.getValidationInfo(this.owner).getGatewayNumber());
        Timer timer = new Timer();
        timer.schedule(new PollTask(timer, this.owner.app, this.owner.screen), 10000, 20000);
    }
}
