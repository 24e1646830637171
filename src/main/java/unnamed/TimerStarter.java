package unnamed;

import java.util.Timer;

final class TimerStarter extends Thread {
    private final LoginView owner;

    TimerStarter(LoginView owner) {
        this.owner = owner;
    }

    /**
     * Does nothing without validation info. Otherwise it sends the code by SMS, then runs the
     * binding poll after 10 s and every 20 s after that. The timer is handed to the task.
     */
    public final void run() {
        if (LoginView.getValidationInfo(this.owner) == null) {
            return;
        }
        AppMain.sendSms(LoginView.getValidationInfo(this.owner).getValidationCode(), LoginView.getValidationInfo(this.owner).getGatewayNumber());
        Timer timer = new Timer();
        timer.schedule(new BindingPollTask(timer, this.owner.context, this.owner.userInfo), 10000, 20000);
    }
}
