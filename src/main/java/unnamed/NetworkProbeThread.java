package unnamed;

import javax.microedition.io.HttpConnection;

// Detecting state is build on a separate thread.
final class NetworkProbeThread extends Thread {

	private final NetworkDetectForm form;

	private String detectHost;

	private String detectURL;

	NetworkProbeThread(NetworkDetectForm form) {
		this.form = form;
		detectHost = AppMain.setting("hozom.detectHost", "m.sync-service.example");
		detectURL = "";
	}

	/**
	 * finished is set at the end of every run, even on failure. reachable is set only when a
	 * connection opened and a response code was read.
	 */
	public final void run() {
		try {
			HttpRequestFactory factory = new HttpRequestFactory(0);
			HttpConnection httpConnection = null;
			if ((httpConnection = factory.openConnection(detectHost, detectURL,
					AppMain.getNetType())) != null) {
				// Asking for the response code forces the request to be sent.
				httpConnection.getResponseCode();
				form.reachable = true;
				httpConnection.close();
			}
		} catch (Exception e) {
			;
		}
		form.finished = true;
	}
}
