package unnamed;

/**
 * Calls the midlet's showMainScreen(true) on a separate thread.
 */
final class ReadyThread extends Thread {
    private final NetworkDetectForm form;

    ReadyThread(NetworkDetectForm form) {
        this.form = form;
    }

    @Override
    public final void run() {
        this.form.midlet.showMainScreen(true);
    }
}
