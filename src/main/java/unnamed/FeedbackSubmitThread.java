package unnamed;

import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;

/**
 * Feedback submit thread.
 */
final class FeedbackSubmitThread extends Thread {

    /**
     * External object reference.
     */
    private String feedback;
    private final ContactScreen owner;

    /** Set once the session has been renewed; a second session error ends the submit. */
    private boolean renewed;

    public FeedbackSubmitThread(ContactScreen owner, String feedback) {
        this.owner = owner;
        this.feedback = feedback;

        // The progress view is created and started in the constructor, so it shows before the
        // thread runs.
        ContactScreen.setProgressView(owner, new ProgressView(owner.width, owner.height, ContactScreen.getProgressListener(owner), "正在给客服反馈..."));
        // Minimum and maximum are both 190/240 of the width: 190 at width 240, 139 at width 176.
        ContactScreen.getProgressView(owner).setProgressRange(190 * owner.width / 240, 190 * owner.width / 240);
        ContactScreen.startBusy(owner);
        ContactScreen.getProgressView(owner).start();
    }

    /**
     * Send request to server.
     */
    public final void run() {

        // Bail out unless the screen is ready.
        if (!ContactScreen.login(owner)) {
            return;
        }

        // Send request; on session loss reset it and retry.
        try {
            String url = AppMain.feedbackPath + SessionHolder.sessionId;
            String methodName = "saveFeedback";
            Object[] args = new Object[] {feedback};
            RpcCall call = new RpcCall(methodName, args);
            RpcClient client = new RpcClient(url);
            client.invoke(call);

        } catch (SessionExpiredException eSE) {
            renewOnce();
            return;
        } catch (SessionFailureException eSE) {
            renewOnce();
            return;
        }
        catch (Exception e)
        {
        	// Any other failure stops the progress view without showing an alert.
        	ContactScreen.closeProgress(owner);
        	return;
        }

        // Report success.
        ContactScreen.showAlert(owner, "提交成功", "感谢您给火种提出宝贵的意见/建议!");
        ContactScreen.closeProgress(owner);

        // A pending message is shown once, only after a successful submit, and then cleared.
        if (AppMain.pendingMessage != null) {
            ContactScreen.showAlert(owner, "信息提示", AppMain.pendingMessage);
            AppMain.pendingMessage = null;
        }
    }

    /**
     * Clears the session and retries once by calling run again; a second session error stops the
     * progress view as any other failure does.
     */
    private void renewOnce() {
        SessionHolder.sessionId = null;
        if (!renewed) {
            renewed = true;
            run();
        } else {
            ContactScreen.closeProgress(owner);
        }
    }
}
