package unnamed;

import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;

final class CaptchaThread extends Thread {

    private final ContactScreen owner;

    /** Set once the session has been renewed; a second session error ends the fetch. */
    private boolean renewed;

    public CaptchaThread(ContactScreen controller) {
        owner = controller;
        // The dialog is created and started on the constructing thread, before run begins.
        ContactScreen.setProgressView(owner, new ProgressView(owner.width, owner.height, ContactScreen.getProgressListener(owner), "获取验证码..."));
        ContactScreen.getProgressView(owner).setProgressRange(190 * owner.width / 240, 190 * owner.width / 240);
        ContactScreen.getProgressView(owner).start();
    }

    public final void run() {

        // 第一步：检查是否就绪
        if (!ContactScreen.login(owner)) {
            return;
        }

        // 第二步：获取验证码
        ValidationLoader action = new ValidationLoader();

        try {//获得验证信息
            ContactScreen.setValidationInfo(owner, action.fetchValidationInfo());
        } catch (SessionExpiredException see) {

            renewOnce();
            return;
        } catch (SessionFailureException see) {

            renewOnce();
            return;
        } catch (Exception t) {

            // Any other failure shows an alert, hides the dialog and skips showValidationPrompt.
            ContactScreen.showAlert(owner, "网络错误", "无法连接网络,请重试!");
            ContactScreen.closeProgress(owner);
            return;
        }
        // 第三步：调用提交后处理
        ContactScreen.showValidationPrompt(owner);

        // 第四步：完成验证码获取流程（隐藏进度条）
        ContactScreen.closeProgress(owner);

        // 第五步：验证码获取完成后，显示待提示的信息 pendingMessage
        if (AppMain.pendingMessage != null) {
            ContactScreen.showAlert(owner, "信息提示", AppMain.pendingMessage);
            // Cleared after it is shown, so the message appears only once.
            AppMain.pendingMessage = null;
        }
    }

    /**
     * Clears the session ID and retries once by calling run again, which logs in anew; a second
     * session error ends the fetch as any other failure does.
     */
    private void renewOnce() {
        SessionHolder.sessionId = null;
        if (!renewed) {
            renewed = true;
            run();
        } else {
            ContactScreen.showAlert(owner, "网络错误", "无法连接网络,请重试!");
            ContactScreen.closeProgress(owner);
        }
    }
}
