package unnamed;

import drarevan.product.hozom.data.Profile;
import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;

/**
 * Background thread that synchronises the user's profile with the server.
 * Two modes:
 * <ul>
 *   <li>Upload (mode 0): save local profile changes to server</li>
 *   <li>Update (mode 1): load latest profile from server and persist locally</li>
 * </ul>
 * Displays a progress dialog during the operation.
 */
final class ProfileSyncThread extends Thread {
	private int mode;
	private final ContactScreen screen;
	/** Set once the session has been renewed; a second session error ends the call. */
	private boolean renewed;
	
	/**
	 * Creates a ProfileSyncThread with a specific mode.
	 *
	 * @param screen the main contact screen
	 * @param mode   0 = upload local changes, 1 = update from server
	 */
	public ProfileSyncThread(ContactScreen screen, int mode) {
		this.screen = screen;
		this.mode = -1;
		this.mode = mode;
		
		// The dialog is built and started on the caller's thread, before run executes.
		ContactScreen.setProgressView(screen, new ProgressView(screen.width, screen.height, ContactScreen.getProgressListener(screen), ""));
		// Bar width and target are both 190/240 of the screen width. A 240 px screen gives 190 for
		// each, so the bar animates toward full.
		ContactScreen.getProgressView(screen).setProgressRange(190 * screen.width / 240, 190 * screen.width / 240);
		
		ContactScreen.startBusy(screen);
		ContactScreen.getProgressView(screen).start();
	}

	public final void run() {
		// Returns without uploading or downloading and without calling closeProgress.
		if (!ContactScreen.login(screen)) return;
		
		if (mode == 0) {
			ContactScreen.getProgressView(screen).setCaption("上传个人信息...");
			try {
				RemoteInvoker.invokeRemote(
						AppMain.profilingPath + SessionHolder.sessionId,
						"saveProfile", 
						new Object[] { screen.profile }, null);
			} catch (SessionExpiredException e) {
				if (renewOnce()) return;
			} catch (SessionFailureException e) {
				if (renewOnce()) return;
			} catch (Exception e) {
				screen.showAlert("上传失败", e.toString());
			}
		} else if (mode == 1) {
			ContactScreen.getProgressView(screen).setCaption("更新个人信息...");
			
			try {
				screen.profile =
						(Profile) RemoteInvoker.invokeRemote(
								AppMain.profilingPath + SessionHolder.sessionId, 
								"loadProfile",
								new Object[] { new Long(0) }, Profile.class);
				// The downloaded profile is persisted and its store closed before the fields are
				// reloaded from it.
				screen.profileStore = new ProfileStore();
				screen.profileStore.saveProfile(screen.profile);
				screen.profileStore.store.closeStore();
				screen.loadProfileFields(screen.profile);
			} catch (SessionExpiredException e) {
				if (renewOnce()) return;
			} catch (SessionFailureException e) {
				if (renewOnce()) return;
			} catch (Exception e) {
				if (AppMain.debugMode)
					screen.showAlert("PhonebookView ProfileAction", e.toString());
				else
					screen.showAlert("网络错误", "无法连接网络,请重试!");
			}
		}
		
		ContactScreen.closeProgress(screen);
		
		// The notice is shown once and then cleared.
		if (AppMain.pendingMessage != null) {
			screen.showAlert("信息提示", AppMain.pendingMessage);
			AppMain.pendingMessage = null;
		}
	}

	/**
	 * Retries the same mode once with the session cleared; true when it ran again, so the caller
	 * returns and closeProgress and the pending notice don't run twice. A second session error
	 * shows the network alert and gives false, and the caller falls through to them.
	 */
	private boolean renewOnce() {
		SessionHolder.sessionId = null;
		if (!renewed) {
			renewed = true;
			run();
			return true;
		}
		screen.showAlert("网络错误", "无法连接网络,请重试!");
		return false;
	}
}
