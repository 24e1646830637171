/*
 * Marks the AccountController busy, then starts a ProgressView sized to its screen with a frame
 * interval of 4, then runs synchronize on this thread.
 */
package unnamed;

final class SyncThread extends Thread {

    private final AccountController host;

    SyncThread(AccountController controller) {
        host = controller;
    }

    //覆盖执行线程方法，显示进度条并调用 AccountController.synchronize() 进行同步工作
    public final void run() {

        AccountController.markBusy(host);

        AccountController.setProgressDialog(host, new ProgressView(host.width, host.height, AccountController.getScreenManager(host), "正在同步..."));
        // Both bounds scale with width: a 240-pixel screen gives 190, a 480-pixel screen 380.
        AccountController.getProgressDialog(host).setProgressRange(190 * host.width / 240, 190 * host.width / 240);//长约束
        AccountController.getProgressDialog(host).frameInterval = 4;
        AccountController.getProgressDialog(host).start();

        AccountController.synchronize(host);
    }
}
