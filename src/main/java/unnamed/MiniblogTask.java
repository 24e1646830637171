/*
 * A TimerTask that, on each tick, loads friends' miniblogs newer than the phone book store's
 * miniblog timestamp. Its owner must be a ContactScreen, because the constructor casts to it.
 */
package unnamed;

import java.util.Date;
import java.util.TimerTask;

/**
 * LoadMiniblogTask
 */
public final class MiniblogTask extends TimerTask {

    /** app */
    private AppContext app;

    /** owner */
    private BaseView owner;

    /**
     * the Constructor
     * 
     * @param owner
     *            the contact screen
     */
    public MiniblogTask(BaseView owner) {
        this.owner = owner;
        this.app = ((ContactScreen) owner).getApp();
        ((ContactScreen) owner).setReloadFlag();
    }

    public final void run() {
        // Runs only while accountBound is set and importingContacts is clear.
        if (!AppMain.accountBound || AppMain.importingContacts) {
            return;
        }

        System.out.println("next...");

        long timestamp = this.app.phonebookStore.miniblogTimestamp;
        System.out.println(new StringBuffer().append("miniblog timestamp:").append(timestamp).toString());

        MiniblogSync sync = new MiniblogSync(this.app, this.owner);
        try {
            // Exceptions are caught here so a failed load does not end the Timer's thread. Later
            // ticks still run.
            sync.loadFriendsMiniblogs(new Date(timestamp));
        } catch (Exception e) {
        }
    }
}
