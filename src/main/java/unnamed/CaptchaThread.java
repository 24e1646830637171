package unnamed;

import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;

final class CaptchaThread extends Thread {

    private final FormController owner;

    public CaptchaThread(FormController controller) {
        owner = controller;
        // The dialog is created and started on the constructing thread, before run begins.
        FormController.setProgressDialog(owner, new ProgressDialog(owner.width, owner.height, FormController.getScreenGraphics(owner), "获取验证码..."));
        FormController.getProgressDialog(owner).setProgressRange(190 * owner.width / 240, 190 * owner.width / 240);
        FormController.getProgressDialog(owner).start();
    }

    public final void run() {

        // 第一步：检查是否就绪
        if (!FormController.isReady(owner)) {
            return;
        }

        // 第二步：获取验证码
        ValidationInfoAction action = new ValidationInfoAction();

        try {//获得验证信息
            FormController.setValidationInfo(owner, action.fetchValidationInfo());
        } catch (SessionExpiredException see) {

            Session.sessionId = null;
            // Clears the session ID and retries by calling run recursively, with no limit on
            // attempts.
            run();
            return;
        } catch (SessionFailureException see) {

            Session.sessionId = null;
            run();
            return;
        } catch (Exception t) {

            // Any other failure hides the dialog and skips onLoadComplete.
            FormController.dismissProgress(owner);
            return;
        }
        // 第三步：调用提交后处理
        FormController.onLoadComplete(owner);

        // 第四步：完成验证码获取流程（隐藏进度条）
        FormController.dismissProgress(owner);

        // 第五步：验证码获取完成后，显示待提示的信息 pendingMessage
        if (AppConfig.pendingMessage != null) {
            FormController.showAlert(owner, "信息提示", AppConfig.pendingMessage);
            // Cleared after it is shown, so the message appears only once.
            AppConfig.pendingMessage = null;
        }
    }
}
