/*
 * Runs the phone book sync for a ContactScreen on its own thread. The constructor builds and
 * starts the progress view. run logs in, refreshes the local account from the server, waits for
 * any contact import to finish, then runs PhonebookSyncer. On success it refreshes the screen, may
 * schedule periodic miniblog loading, and shows any pending message. Session errors are retried
 * once through renewOnce. Other sync errors show an alert and close the progress view.
 */
package unnamed;

import java.util.Timer;

import drarevan.product.hozom.data.Account;
import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;
import drarevan.product.hozom.exception.SynchronizationFailureException;

/**
 * Syncs the phone book from the main screen: refreshes the account, then the phone book.
 */
final class PhonebookSyncThread extends Thread {

    /** owner */
    private final ContactScreen owner;

    /** Set once the session has been renewed; a second session error ends the sync. */
    private boolean renewed;

    /**
     * the Constructor
     * 
     * @param screen
     *            screen instance
     */
    public PhonebookSyncThread(final ContactScreen screen) {
        super();
        this.owner = screen;

        ContactScreen.setProgressView(this.owner, new ProgressView(this.owner.width, this.owner.height,
                ContactScreen.getProgressListener(this.owner), "\u540c\u6b65\u4e2d,\u8bf7\u7a0d\u7b49..."));

        // Both range values scale with the screen width against a 240-pixel reference: width 240
        // gives 190 and 15, and width 480 gives 380 and 30.
        ContactScreen.getProgressView(this.owner).setProgressRange(190 * this.owner.width / 240,
                15 * this.owner.width / 240);
        ContactScreen.getProgressView(this.owner).frameInterval = 4;
        ContactScreen.getProgressView(this.owner).start();
    }

    public final void run() {
        // When login fails, run stops here and neither the account fetch nor the sync starts.
        if (!ContactScreen.login(this.owner)) {
            return;
        }

        // The account step moves progress 10 units past the current target. After it, the target
        // becomes the full bar width for the sync step.
        int base = ContactScreen.getProgressView(this.owner).getTargetProgress();
        ContactScreen.getProgressView(this.owner).setTargetProgress(base + 10);
        ContactScreen.getProgressView(this.owner).setProgress(base);

        AccountLoader loader = new AccountLoader();

        try {
            Account remoteAccount = loader.fetchAccount();

            // The local account is rewritten only when the full name or the activation flag
            // differs. The phone number is copied only in that case, so a changed number alone is
            // not saved.
            if (!remoteAccount.getFullName().equals(ContactScreen.getAccount(this.owner).getFullName())
                    || remoteAccount.getActivated() != ContactScreen.getAccount(this.owner).getActivated()) {
                ContactScreen.getAccount(this.owner).setFullName(remoteAccount.getFullName());
                ContactScreen.getAccount(this.owner).setActivated(remoteAccount.getActivated());
                ContactScreen.getAccount(this.owner).setPhoneNumber(remoteAccount.getPhoneNumber());

                this.owner.app.localStore.updateAccount(ContactScreen.getAccount(this.owner));
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("login error:").append(e.toString()).toString());
        }

        base += 10;
        ContactScreen.getProgressView(this.owner).setTargetProgress(ContactScreen.getProgressView(this.owner).getBarWidth());
        ContactScreen.getProgressView(this.owner).setProgress(base);

        PhonebookSyncer syncer = new PhonebookSyncer(this.owner.app,
                ContactScreen.getContactStore(this.owner), ContactScreen.getProgressView(this.owner));
        try {
            // Waits until AppMain.importingContacts is cleared, polling every 100 ms.
            while (AppMain.importingContacts) {
                Thread.sleep(100L);
            }
            syncer.syncPhonebook();
        } catch (SynchronizationFailureException e) {
            ContactScreen.showAlert(this.owner, "\u540c\u6b65\u5931\u8d25", "\u8bf7\u68c0\u6d4b\u7f51\u7edc!");
            ContactScreen.closeProgress(this.owner);
            return;
        } catch (SessionExpiredException e) {
            renewOnce();
            return;
        } catch (SessionFailureException e) {
            renewOnce();
            return;
        } catch (Exception e) {
            if (AppMain.debugMode) {
                ContactScreen.showAlert(this.owner, "PhonebookView SynchronizeAction", e.toString());
            } else {
                ContactScreen.showAlert(this.owner, "\u7f51\u7edc\u9519\u8bef", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc,\u8bf7\u91cd\u8bd5!");
            }
            ContactScreen.closeProgress(this.owner);
            return;
        }

        this.owner.refresh(false);
        ContactScreen.closeProgress(this.owner);
        this.owner.repaint();

        System.out.println(new StringBuffer().append("isLoadMiniblog:")
                .append(ContactScreen.isMiniblogLoaded(this.owner)).toString());
        if (!ContactScreen.isMiniblogLoaded(this.owner) && AppMain.accountBound) {
            // A new Timer runs MiniblogTask after 1 second and then every 600000 ms, which is 10
            // minutes. This happens only when the screen reports miniblogs not loaded and an
            // account is bound.
            new Timer().schedule(new MiniblogTask(ContactScreen.getScreen(this.owner)), 1000, 1000 * 60 * 10);
        }

        // The pending message is shown once and then cleared, so a later sync does not show it
        // again.
        if (AppMain.pendingMessage != null) {
            ContactScreen.showAlert(this.owner, "\u4fe1\u606f\u63d0\u793a", AppMain.pendingMessage);
            AppMain.pendingMessage = null;
        }
    }

    /**
     * Clearing the session id and calling run again repeats the whole sequence, account fetch
     * included, once; a second session error ends the sync with the network alert.
     */
    private void renewOnce() {
        SessionHolder.sessionId = null;
        if (!renewed) {
            renewed = true;
            // The retry calls run on this same thread and reuses the progress view built by the
            // constructor.
            run();
        } else {
            ContactScreen.showAlert(this.owner, "\u7f51\u7edc\u9519\u8bef", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc,\u8bf7\u91cd\u8bd5!");
            ContactScreen.closeProgress(this.owner);
        }
    }
}
