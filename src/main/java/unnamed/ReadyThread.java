package unnamed;

/**
 * Calls the midlet's proceed(true) on a separate thread.
 */
final class ReadyThread extends Thread {
    private final NetworkDetectForm service;

    ReadyThread(NetworkDetectForm service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.midlet.showMainScreen(true);
    }
}
