/*
 * Uploads a personal signature for a ContactScreen on its own thread. The constructor installs and
 * starts a ProgressView on the owner and marks it busy before the thread is started. run() logs
 * in, advances the progress bar, calls saveMiniblog with the session id appended to the path,
 * reports other failures as alerts, then closes the progress view and shows any pending message. A
 * session error calls renewOnce(), which clears the session id and reruns run() at most once.
 */
package unnamed;

import drarevan.product.hozom.data.Miniblog;
import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;

/**
 * 上传个人签名的线程.
 */
final class SignatureUploader extends Thread {

    /**
     * 个人签名.
     */
    private Miniblog miniblog;

    /**
     * 所属的联系人界面.
     */
    private final ContactScreen owner;

    /** Set once the session has been renewed; a second session error ends the upload. */
    private boolean renewed;

    /**
     * 构造方法.
     * @param screen 所属的联系人界面
     * @param myMiniblog 个人签名
     */
    public SignatureUploader(final ContactScreen screen,
            final Miniblog myMiniblog) {
        owner = screen;
        miniblog = myMiniblog;
        ContactScreen.setProgressView(owner, new ProgressView(owner.width,
                owner.height, ContactScreen.getProgressListener(owner),
                "上传签名,请等待..."));
        // Both bounds scale with the owner's width from a 240-pixel base; a width of 176 gives 190
        // * 176 / 240 = 139 and 15 * 176 / 240 = 11.
        ContactScreen.getProgressView(owner).setProgressRange(190 * owner.width
                / 240, 15 * owner.width / 240);
        ContactScreen.startBusy(owner);
        ContactScreen.getProgressView(owner).start();
    }

    /**
     * 线程核心执行过程.
     *      {@inheritDoc}
     */
    public void run() {
        if (!ContactScreen.login(owner)) {
            return;
        }
        // The bar jumps to its previous target, and the new target is the full bar width.
        ContactScreen.getProgressView(owner).setProgress(
                ContactScreen.getProgressView(owner).getTargetProgress());
        ContactScreen.getProgressView(owner).setTargetProgress(
                ContactScreen.getProgressView(owner).getBarWidth());
        try {
            new MiniblogSync(owner.app, owner);
            // The session id is part of the path, so each attempt uses whatever id SessionHolder
            // holds at that moment.
            MiniblogSync.invoke(AppMain.miniblogPath
                    + SessionHolder.sessionId, "saveMiniblog",
                    new Object[] {miniblog}, null);
        } catch (SessionExpiredException e) {
            // Expired and failed sessions are handled alike.
            renewOnce();
        } catch (SessionFailureException e) {
            renewOnce();
        } catch (Exception e) {
            // Every other exception ends the upload with an alert: the exception text in debug
            // mode, a generic network message otherwise.
            System.out.println("in signatureAction run:" + e.toString());
            if (AppMain.debugMode) {
                ContactScreen.showAlert(owner, "PhonebookView SignatureAction",
                        e.toString());
            } else {
                ContactScreen.showAlert(owner, "网络错误", "无法连接网络,请重试!");
            }
        }
        // Reached on every outcome after login succeeds, including after a rerun inside
        // renewOnce() has itself finished.
        ContactScreen.closeProgress(owner);
        // The pending message is shown once and then cleared so later uploads do not repeat it.
        if (AppMain.pendingMessage != null) {
            ContactScreen.showAlert(owner, "信息提示", AppMain.pendingMessage);
            AppMain.pendingMessage = null;
        }
    }

    /**
     * The stale session id is dropped and the whole upload runs again on this same thread, once;
     * a second session error ends it with the network alert.
     */
    private void renewOnce() {
        SessionHolder.sessionId = null;
        if (!renewed) {
            renewed = true;
            // renewed is set before the rerun, so the recursion goes at most one level deep.
            this.run();
        } else {
            ContactScreen.showAlert(owner, "网络错误", "无法连接网络,请重试!");
        }
    }
}
