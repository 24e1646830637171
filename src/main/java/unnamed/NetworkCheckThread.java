/*
 * A background thread that tests network reachability for a NetworkDetectForm. It does this
 * through fields shared with NetworkProbeThread: the probe sets `finished` and `reachable`, while
 * this thread sets the net type, starts the probe, and moves the form's gauge once per second. The
 * first net type that proves reachable is saved as a State together with the client version, and
 * the form gets an OK command. If neither net type works, the form gets a failure message and an
 * Exit command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import drarevan.product.hozom.data.State;

/**
 * Tries probe index 0, then index 1, and reports on the form which one worked.
 */
final class NetworkCheckThread extends Thread {

    private final NetworkDetectForm owner;

    /**
     * the Constructor
     * @param form screen instance
     */
    NetworkCheckThread(final NetworkDetectForm form) {
        super();
        this.owner = form;
    }

    public final void run() {
        AppMain.setNetType(0);
        NetworkProbeThread thread = new NetworkProbeThread(this.owner);
        thread.start();

        int offset = this.owner.progressGauge.getValue();
        int total = this.owner.progressGauge.getMaxValue() - offset;
        // The step is the remaining gauge span divided by 30, but at most 20 ticks happen. For
        // example, value 10 and max 100 give total 90 and step 3, so the first round reaches at
        // most 70. When the remaining span is under 30, the step is 0 and the gauge does not move.
        int step = total / 30;

        // The probe thread can end a round early by setting finished. The reachable flag decides
        // success.
        for (int i = 0; i < 20 && !this.owner.finished; i++) {
            this.owner.progressGauge.setValue(offset + (i + 1) * step);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        if (this.owner.reachable) {
            this.owner.progressGauge.setValue(this.owner.progressGauge.getMaxValue());
            drarevan.product.hozom.data.State state = new drarevan.product.hozom.data.State();
            state.setNetType(0);
            // The version is the four client version parts joined with no separators: 1, 2, 3, 4
            // give "1234".
            state.setVersion(new StringBuffer().append("").append(AppMain.clientVersion.getMajor())
                    .append(AppMain.clientVersion.getMinor()).append(AppMain.clientVersion.getBuild())
                    .append(AppMain.clientVersion.getReversion()).toString());
            AppMain.saveState(state);

            this.owner.append("当前网络正常，接入方式为CMWAP，请点\"确定\"进入软件");
            this.owner.addCommand(new Command("确定", Command.OK, 1));
            return;
        } else {
            // `finished` is cleared so the first probe's finish does not end the second wait at
            // once. The offset is re-read so the second round continues from where the gauge
            // stopped.
            this.owner.finished = false;
            offset = this.owner.progressGauge.getValue();

            AppMain.setNetType(1);
            thread = new NetworkProbeThread(this.owner);
            thread.start();

            for (int i = 0; i < 20 && !this.owner.finished; i++) {
                this.owner.progressGauge.setValue(offset + (i + 1) * step);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            if (this.owner.reachable) {
                this.owner.progressGauge.setValue(this.owner.progressGauge.getMaxValue());
                drarevan.product.hozom.data.State state = new drarevan.product.hozom.data.State();

                state.setNetType(1);
                state.setVersion(new StringBuffer().append("").append(AppMain.clientVersion.getMajor())
                        .append(AppMain.clientVersion.getMinor()).append(AppMain.clientVersion.getBuild())
                        .append(AppMain.clientVersion.getReversion()).toString());
                AppMain.saveState(state);

                this.owner.append("当前网络正常，接入方式为CMNET，请点\"确定\"进入软件");
                this.owner.addCommand(new Command("确定", Command.OK, 1));

                return;
            }
        }

        // This is reached only when the second probe also fails to set `reachable`.
        this.owner.append("当前网络不可用，请推出软件，检查手机网络配置！");
        this.owner.addCommand(new Command("退出", Command.EXIT, 1));
    }
}
