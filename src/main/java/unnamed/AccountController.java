/*
 * Runs the account screen: a login form, a registration form, and the prompts shown after a
 * successful registration or login, chosen by `mode` (0 to 3). handleKey turns keys into focus
 * moves, InputForm dialogs or worker threads (LoginThread, RegisterTask, SyncThread,
 * TimerStarter). Those workers reach back into this object through the static package methods at
 * the end to run the network steps and change `mode`. The `busy` and `showingMessage` flags are
 * shared between the workers and the UI: while either is set, keys and painting are ignored.
 * drawScreen paints according to `mode`, or advances a horizontal slide animation while
 * `scrolling` is set.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import drarevan.product.hozom.HozomMid;
import drarevan.product.hozom.data.Account;
import drarevan.product.hozom.data.Configure;
import drarevan.product.hozom.data.IAccount;
import drarevan.product.hozom.data.InvitationMessage;
import drarevan.product.hozom.data.LoginResult;
import drarevan.product.hozom.data.ValidationInfo;
import drarevan.product.hozom.exception.LoginFailureException;
import drarevan.product.hozom.exception.LoginOfflimitException;
import drarevan.product.hozom.exception.RegistrationFailureException;
import drarevan.product.hozom.exception.SynchronizationFailureException;

public final class AccountController extends BaseView {

	private Image logoImage, backgroundImage, backImage, doneImage,
			promptBgImage;

	/**
	 * `graphics` is the main paint target; `bufferGraphics` and `screenGraphics` draw into the two
	 * ScrollBackground images used by the slide transition.
	 */
	private Graphics graphics, bufferGraphics, screenGraphics;

	private ProgressView progressDialog;

	private GameScreen screenManager;

	/**
	 * Height in pixels of the separator lines between the rows of the login box.
	 */
	private int lineGap = 1;

	/**
	 * Width of one CJK ideograph in the small font; label widths, value offsets and right-aligned
	 * soft-key text are all derived from it.
	 */
	private int cjkCharWidth;

	/**
	 * 0 is the login form; the three MODE_ constants below cover registration and the two success
	 * prompts.
	 */
	private int mode = 0;

	/**
	 * Login-screen focus from 0 to 3: username row, password row, login row, register row; it
	 * wraps at both ends.
	 */
	private int focusIndex = 0;

	private int highlightColor = 0x7BB356;

	/**
	 * Set by markBusy and cleared only by closeProgress; while true, handleKey and drawScreen
	 * return at once.
	 */
	private boolean busy = false;

	private boolean showingMessage = false;

	private boolean scrolling;

	/**
	 * Only prepareScrollForward sets a direction; drawScreen moves the offset 20 px per frame
	 * toward it.
	 */
	private int scrollDirection; // 1 = forward, 2 = back

	private int scrollOffset = 0;

	private ScrollList listView;

	private ValidationInfo validationInfo;

	private static int MODE_REGISTER = 1;

	private static int MODE_REGISTER_SUCCESS = 2;

	private static int MODE_LOGIN_SUCCESS = 3;

	/**
	 * One Account instance is reused for login, registration and account-info updates, so each
	 * step overwrites the fields the previous one set.
	 */
	private IAccount account = new Account();

	private String[] fieldLabels;

	/**
	 * fieldLabels, fieldValues and fieldTypes are parallel arrays handed together to InputForm;
	 * their length (2 or 5) tells which form is active.
	 */
	private String[] fieldValues = { "", "" };

	private int[] fieldTypes;

	public AccountController(BaseView parent,
			HozomMid midlet, int width, int height, AppContext context,
			GameScreen refreshTask) {
		super(parent, midlet, width, height, context, refreshTask);
		this.cjkCharWidth = AppMain.smallFont.charWidth('\u4E00');
		bufferGraphics = ScrollBackground.background.getGraphics();

		screenGraphics = ScrollBackground.scrollImage.getGraphics();

		// `gameScreen` is the inherited screen; it is kept here so the slide thread and repaints
		// can use it.
		screenManager = gameScreen;

		try {
			logoImage = Image.createImage("/slogo.png");
			backgroundImage = Image.createImage("/bg.png");
			backImage = Image.createImage("/back.png");
			doneImage = Image.createImage("/done.png");
			promptBgImage = Image.createImage("/promptBg.png");
		} catch (IOException e) {
		}

		graphics = AppMain.graphics;
		// Every controller starts on the login form.
		mode = 0;
	}

	/**
	 * Starts a LoginThread only when both fields are non-null and non-empty; otherwise the key press
	 * does nothing and shows no message.
	 */
	private void login() {
		String username = fieldValues[0];
		String password = fieldValues[1];
		if (username != null && !username.equals("") && password != null
				&& !password.equals("")) {
			account.setUsername(username);
			account.setPassword(password);
			// The login option string is passed to the account unchanged.
			account.setLoginOption("UN");

			// Login runs on its own thread so the key handler returns immediately; results come
			// back through the static accessors.
			new LoginThread(this, account).start();
		}
	}

	public final void startScroll() {
		scrolling = true;
	}

	public final void prepareScrollForward() {
		scrollDirection = 1;
	}

	public final void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	/**
	 * Checks run in order: busy drops every key, an open message only accepts 225, and then the
	 * key code picks the action for the current mode.
	 */
	public final void handleKey(int keyCode) {
		if (busy)
			return;

		if (showingMessage) {
			if (keyCode != 225)
				return;
			showingMessage = false;
			midlet.mainScreen.repaint();
			return;
		}

		// Key -201 runs the primary action of the current mode: login, registration, or phonebook
		// sync (plus validation after registration).
		if (keyCode == -201) {
			if (mode == 0) {
				login();
			} else if (mode == MODE_REGISTER) {
				String username = fieldValues[0];
				if (username != null && !username.equals("")) {
					String fullName = fieldValues[1];
					// Indices 2 and 3 rely on the five-entry registration arrays set when register
					// mode is entered.
					String phoneNumber = fieldValues[2];
					String password = fieldValues[3];
					account.setUsername(username);
					account.setFullName(fullName);
					account.setPhoneNumber(phoneNumber);
					account.setPassword(password);

					new RegisterTask(this, account).start();
				}
			} else if (mode == MODE_REGISTER_SUCCESS) {
				new SyncThread(this).start();

				TimerStarter validationTask = new TimerStarter(this);
				validationTask.start();
			} else if (mode == MODE_LOGIN_SUCCESS) {
				new SyncThread(this).start();
			}
		} else if (keyCode == -202) {
			if (mode == 0) {
				// Mode 0 with key -202 copies the overlay into both scroll buffers, redraws the
				// contact screen, and starts its slide back from a quarter of the width on a new
				// thread.
				bufferGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				screen.drawScreen();

				screenGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				((ContactScreen) screen).requestRedraw();
				((ContactScreen) screen).startSlideBack();
				((ContactScreen) screen).setOffsetX(width / 4);

				screenManager.controller = screen;
				screenManager.running = true;
				new Thread(screenManager).start();
			} else if (mode == MODE_REGISTER) {
				// Leaving registration restores the two-field login arrays, which clears anything
				// typed.
				mode = 0;
				fieldLabels = new String[] { "\u7528\u6237\u540d", "\u5bc6\u7801" };
				fieldValues = new String[] { "", "" };
				fieldTypes = new int[] { 0, 2 };
			} else if (mode == MODE_REGISTER_SUCCESS
					|| mode == MODE_LOGIN_SUCCESS) {
				((ContactScreen) screen).refresh(false);
				// After either success prompt, cancelling refreshes the contact screen without
				// syncing and shows the game screen with it as controller.
				gameScreen.controller = screen;
				midlet.display.setCurrent(gameScreen);
			}
		} else if (keyCode == 221) {
			if (mode == 0) {
				focusIndex--;
				// Wraps upward; for example, focus 0 becomes -1 and then 3.
				focusIndex = (focusIndex < 0) ? focusIndex + 4 : focusIndex;
			} else {
				// Outside the login form, up and down are forwarded to the registration list,
				// which exists only after the first register-mode paint.
				if (listView != null)
					listView.moveSelection(keyCode);
			}
		} else if (keyCode == 222) {
			if (mode == 0) {
				focusIndex++;
				// Wraps downward; for example, focus 3 becomes 4 and then 0.
				focusIndex = (focusIndex > 3) ? 0 : focusIndex;
			} else {
				if (listView != null)
					listView.moveSelection(keyCode);
			}
		} else if (keyCode == 225 && (focusIndex == 2 || focusIndex == 3)) {

			// Key 225 on the login row logs in, and on the register row switches to the five-field
			// registration form; in register mode it opens the registration InputForm.
			if (mode == 0) {
				if (focusIndex == 2) {
					login();
				} else if (focusIndex == 3) {
					mode = MODE_REGISTER;
					fieldLabels = new String[] { "\u7528\u6237\u540d:",
							"\u771f\u5b9e\u59d3\u540d:", "\u624b\u673a\u53f7:",
							"\u5bc6\u7801:", "\u5bc6\u7801\u786e\u8ba4:" };
					fieldValues = new String[] { "", "", "", "", "" };
					fieldTypes = new int[] { 0, 0, 1, 2, 2 };
				}
			} else {
				// The five-field arrays are rebuilt only when another form is loaded, so values
				// already typed into the registration form survive.
				if (fieldLabels.length != 5) {
					fieldLabels = new String[] { "\u7528\u6237\u540d:",
							"\u771f\u5b9e\u59d3\u540d:", "\u624b\u673a\u53f7:",
							"\u5bc6\u7801:", "\u5bc6\u7801\u786e\u8ba4:" };
					fieldValues = new String[] { "", "", "", "", "" };
					fieldTypes = new int[] { 0, 0, 1, 2, 2 };
				}
				midlet.display.setCurrent(new InputForm(this, "\u6ce8\u518c", fieldLabels,
						fieldValues, fieldTypes));
			}
		} else if (!busy && !showingMessage) {
			// Any other key opens an InputForm for the current form.
			if (mode == 0) {
				fieldLabels = new String[] { "\u7528\u6237\u540d", "\u5bc6\u7801" };
				// Values already typed into the login form are kept unless the array is the
				// five-entry registration one.
				if (fieldValues.length == 5) {
					fieldValues = new String[] { "", "" };
				}
				fieldTypes = new int[] { 0, 2 };
				midlet.display.setCurrent(new InputForm(this, "\u767b\u5f55", fieldLabels,
						fieldValues, fieldTypes));
			} else if (mode == MODE_REGISTER) {
				midlet.display.setCurrent(new InputForm(this, "\u6ce8\u518c", fieldLabels,
						fieldValues, fieldTypes));
			}
		}
		// Reached by every key path that did not return early, so the screen reflects the new
		// focus or mode.
		screenManager.repaint();
	}

	public final void drawScreen() {
		if (busy || showingMessage)
			return;

		if (scrolling) {
			// Example at width 240: each frame moves 20 px, so the offset reaches -240 after 12
			// frames, and the branch below resets state and stops the screen thread.
			if (scrollDirection == 1) {
				scrollOffset -= 20;
				ScrollBackground.scrollHorizontal(scrollOffset);
			} else if (scrollDirection == 2) {
				scrollOffset += 20;
				ScrollBackground.scrollHorizontal(scrollOffset);
			}
			if (scrollOffset >= width || scrollOffset <= -width) {
				scrolling = false;
				scrollDirection = 0;
				scrollOffset = 0;
				screenManager.running = false;
				screenManager.repaint();
				return;
			}
			return;
		}

		drawBackground();
		graphics.setFont(AppMain.smallFont);

		if (mode == 0) {
			drawLogo();
			// Sizes scale from a 240-px-wide layout; at width 240 this gives padding 15, arc 10
			// and row height 30, and at width 320 it gives 20, 13 and 40.
			int padding = 15 * width / 240;
			int top = height / 5;
			int arc = 10 * width / 240;
			int optionHeight = 30 * width / 240;

			graphics.setColor(0x444444);
			// The outlined box holds the username, password and login rows with lineGap between
			// them; the register row is a separate rounded rect further down, offset by
			// height*20/320.
			graphics.drawRoundRect(padding - 1, top, width - padding * 2 + 1,
					optionHeight * 3 + lineGap * 2, arc, arc);
			graphics.setColor(0x353535);
			graphics.fillRoundRect(padding, top, width - padding * 2,
					optionHeight * 3 + lineGap * 2, arc, arc);

			graphics.fillRoundRect(padding, top + (optionHeight + lineGap) * 3
					+ (height * 20) / 320, width - padding * 2, optionHeight,
					arc, arc);
			graphics.setColor(highlightColor);
			// The focus highlight follows the row's position: the middle row gets a plain rect;
			// the top row is clipped so only its upper corners are rounded; the login row is
			// shifted up 5 px and clipped so only its lower corners show rounded; the separate
			// register row is fully rounded.
			if (focusIndex == 1) {
				graphics.fillRect(padding, top + optionHeight, width - padding
						* 2, optionHeight + 2);
			} else if (focusIndex == 0) {
				graphics.setClip(padding - 1, top - 1, width - padding * 2 + 2,
						optionHeight + 1);
				graphics.fillRoundRect(padding, top, width - padding * 2,
						optionHeight + arc, arc, arc);
				graphics.setClip(0, 0, width, height);
			} else if (focusIndex == 2) {
				graphics.setClip(padding, top + ((lineGap + optionHeight) << 1),
						width - padding * 2, optionHeight);
				graphics.fillRoundRect(padding, top
						+ ((lineGap + optionHeight) << 1) - 5, width - padding
						* 2, optionHeight + 5, arc, arc);
				graphics.setClip(0, 0, width, height);
			} else {
				graphics.fillRoundRect(padding, top + (optionHeight + lineGap)
						* 3 + (height * 20) / 320, width - padding * 2,
						optionHeight, arc, arc);
			}

			graphics.setColor(0x888888);
			// Vertical offset that centres one line of small-font text inside a row.
			int yElement = (optionHeight - AppMain.smallFont.getHeight()) / 2;
			if (focusIndex == 0) {
				graphics.setColor(0x000000);
			}

			graphics.drawString("\u7528\u6237\u540d:", padding + 20, top + yElement,
					Graphics.TOP | Graphics.LEFT);

			int colonWidth = AppMain.smallFont.charWidth(':');
			// Values start after the three-character label and its colon, plus 2 px: padding + 20
			// + 3·cjkCharWidth + colonWidth + 2.
			graphics.drawString(fieldValues[0], padding + 20 + 3 * cjkCharWidth
					+ colonWidth + 2, top + yElement, Graphics.TOP
					| Graphics.LEFT);
			graphics.setColor(0x888888);
			if (focusIndex == 1) {
				graphics.setColor(0x000000);
			}

			// The two-character password label is split so its colon lands where the username
			// label's colon does, lining both values up at the same x.
			graphics.drawString("\u5bc6", padding + 20, top + lineGap + optionHeight
					+ yElement, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("\u7801:", padding + 20 + cjkCharWidth * 2, top
					+ lineGap + optionHeight + yElement, Graphics.TOP
					| Graphics.LEFT);

			// the password is shown masked, one '*' per character
			String password = fieldValues[1];
			String displayPwd = null;
			// A null password draws nothing; for example, "abc" is drawn as "***".
			if (password != null) {
				displayPwd = "";
				for (int i = 0; i < password.length(); i++) {
					displayPwd += "*";
				}
			}
			if (displayPwd != null) {
				graphics.drawString(displayPwd, padding + 20 + 3 * cjkCharWidth
						+ colonWidth + 2, top + lineGap + optionHeight
						+ yElement, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setColor(0x888888);
			if (focusIndex == 2) {
				graphics.setColor(0x000000);
			}
			// The two characters are drawn apart, at width/2 − 2·cjkCharWidth and width/2 +
			// cjkCharWidth.
			graphics.drawString("\u767b", width / 2 - (cjkCharWidth * 2), top
					+ ((lineGap + optionHeight) * 2) + yElement,
					Graphics.TOP | Graphics.LEFT);

			graphics.drawString("\u5f55", width / 2 + cjkCharWidth, top
					+ ((lineGap + optionHeight) * 2) + yElement,
					Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x888888);
			if (focusIndex == 3) {
				graphics.setColor(0x000000);
			}

			graphics.drawString("\u514d\u8d39\u6ce8\u518c", width / 2 - (cjkCharWidth * 2), top
					+ (optionHeight + lineGap) * 3 + (height * 20) / 320
					+ yElement, Graphics.TOP | Graphics.LEFT);

			graphics.setColor(0x444444);
			// Separators are painted after the fills and highlight so they stay visible on top of
			// them.
			graphics.fillRect(padding - 1, top + optionHeight, width - padding
					* 2 + 2, lineGap);
			graphics.fillRect(padding - 1, top + (optionHeight << 1) + lineGap,
					width - padding * 2 + 2, lineGap);

			graphics.setColor(0x717171);
			graphics.setFont(AppMain.smallFont);

			graphics.drawString("\u9009\u62e9", width / 2, height - 20, Graphics.TOP
					| Graphics.HCENTER);

			drawBottomBar(doneImage, "\u767b\u5f55", backImage, "\u8fd4\u56de");
		} else if (mode == MODE_REGISTER) {
			drawLogo();
			graphics.setColor(0x029CD8);
			graphics.drawString("\u514d\u8d39\u6210\u4e3a\u706b\u79cd\u4f1a\u5458",
					width / 2 - (cjkCharWidth << 2),
					height / 10 + logoImage.getHeight() / 2 + (height * 10)
							/ 320, Graphics.TOP | Graphics.LEFT);
			int padding = 15 * width / 240;
			int top = height / 5 + (height * 20) / 320;
			int optionHeight = 30 * width / 240;

			// The list is built once, with the labels current at that time; later paints only swap
			// in the latest values, so edits from InputForm appear.
			if (listView == null) {
				listView = new ScrollList(AppMain.graphics, fieldLabels,
						fieldValues, width, height, optionHeight);
				listView.layout(padding, top);
				listView.alignment = Graphics.TOP | Graphics.LEFT;
			}

			listView.values = fieldValues;

			listView.paint();

			graphics.setColor(0x717171);
			graphics.setFont(AppMain.smallFont);

			graphics.drawString("\u9009\u62e9", width / 2, height - 20, Graphics.TOP
					| Graphics.HCENTER);

			drawBottomBar(doneImage, "\u6ce8\u518c", backImage, "\u8fd4\u56de");
		} else if (mode == MODE_REGISTER_SUCCESS) {
			drawRegisterSuccess();
		} else if (mode == MODE_LOGIN_SUCCESS) {
			drawSyncPrompt();
		}
	}

	/**
	 * Fills with dark grey, then draws the background image once per pixel column from 0 to width
	 * − 1, covering the full width.
	 */
	private void drawBackground() {
		graphics.setColor(0x101010);
		graphics.fillRect(0, 0, width, height);

		for (int x = 0; x < width; x++) {
			graphics.drawImage(backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawLogo() {
		// Centres the logo horizontally and vertically within the top fifth of the screen.
		graphics.drawImage(logoImage, (width - logoImage.getWidth()) / 2,
				((height / 5) - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Either image may be null; text positions are still computed from the widths of doneImage and
	 * backImage, so both must be loaded.
	 */
	private void drawBottomBar(Image leftImage, String leftText,
			Image rightImage, String rightText) {
		graphics.setColor(0x717171);
		graphics.setFont(AppMain.smallFont);
		int padding = 5 * width / 240;
		if (leftImage != null) {
			graphics.drawImage(leftImage, padding, height - 20, Graphics.TOP | Graphics.LEFT);
		}
		if (rightImage != null) {
			graphics.drawImage(rightImage,
					width - padding - backImage.getWidth(), height - 20, Graphics.TOP | Graphics.LEFT);
		}

		graphics.drawString(leftText, padding + 5 + doneImage.getWidth(),
				height - 20, Graphics.TOP | Graphics.LEFT);

		// Right-aligns the right text by assuming every character is cjkCharWidth wide.
		graphics.drawString(rightText, width - padding - backImage.getWidth()
				- (cjkCharWidth * rightText.length()) - 5, height - 20,
				Graphics.TOP | Graphics.LEFT);
	}

	private void drawSyncPrompt() {
		drawBackground();
		drawLogo();
		// The prompt strip is tiled along the bottom edge, and the title and wrapped message are
		// drawn on top of it, each line advancing by the font height plus 3 px.
		int y = height - promptBgImage.getHeight();
		for (int x = 0; x < width; x++) {
			graphics.drawImage(promptBgImage, x, y, Graphics.TOP | Graphics.LEFT);
		}
		int leftPadding = 15 * width / 240;
		String message = "  \u606d\u559c\u4f60\uff0c\u767b\u5f55\u6210\u529f\uff01\u5907\u4efd\u7535\u8bdd\u672c,\u53f7\u7801\u6c38\u4e0d\u4e22\u5931,\u662f\u5426\u7ee7\u7eed?";
		String[] lines = AppMain
				.wrapText(message, width - leftPadding * 2, AppMain.smallFont);
		y += 10;
		graphics.setColor(highlightColor);
		graphics.setFont(AppMain.mediumFont);
		String title = "\u540c\u6b65\u60a8\u7684\u7535\u8bdd\u672c";
		graphics.drawString(title, leftPadding, y, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0x606060);
		graphics.setFont(AppMain.smallFont);
		y += AppMain.mediumFont.getHeight();
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], leftPadding, y, Graphics.TOP
					| Graphics.LEFT);
			y += AppMain.smallFont.getHeight() + 3;
		}

		drawBottomBar(null, "\u7ee7\u7eed", null, "\u53d6\u6d88");
	}

	/**
	 * Draws the post-registration page: a centred title, then the wrapped message with the same 3
	 * px line spacing and the same bottom bar as the sync prompt.
	 */
	private void drawRegisterSuccess() {
		drawBackground();
		String title = "\u9a8c\u8bc1\u540c\u6b65";
		int padding = 15 * width / 240;
		int y = (height * 20) / 320;

		graphics.setColor(highlightColor);
		graphics.setFont(AppMain.mediumFont);
		graphics.drawString(title, width / 2, y, Graphics.TOP
				| Graphics.HCENTER);
		y += AppMain.mediumFont.getHeight();

		graphics.setColor(0x606060);
		graphics.setFont(AppMain.smallFont);
		String message = "  \u606d\u559c\u4f60\uff0c\u6ce8\u518c\u6210\u529f\uff01\u4e0b\u9762\u7684\u65b0\u4eba\u5411\u5bfc\uff0c\u5c06\u5f15\u5bfc\u60a8\u5982\u4f55\u66f4\u5b89\u5168\u7684\u4f7f\u7528\u706b\u79cd\uff0c\u901a\u8fc7\u5b9e\u540d\u53d1\u9001\u9a8c\u8bc1\u7801\u77ed\u4fe1\u7ed9\u7cfb\u7edf\uff0c\u53ef\u4ee5\u4f7f\u60a8\u7684\u8f6f\u4ef6\u66f4\u5b89\u5168(\u706b\u79cd\u6ca1\u6709\u4efb\u4f55\u6536\u8d39)\uff0c\u5b89\u5168\u9a8c\u8bc1\u6210\u529f\u540e\uff0c\u4f1a\u8fdb\u884c\u521d\u6b21\u7684\u901a\u8baf\u5f55\u540c\u6b65\uff0c\u662f\u5426\u7ee7\u7eed\u6267\u884c\u5411\u5bfc\uff1f";
		String[] lines = AppMain
				.wrapText(message, width - padding * 2, AppMain.smallFont);
		y += 10;
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], padding, y, Graphics.TOP
					| Graphics.LEFT);
			y += AppMain.smallFont.getHeight() + 3;
		}

		drawBottomBar(null, "\u7ee7\u7eed", null, "\u53d6\u6d88");
	}

	/**
	 * Replaces the array reference; handleKey and drawScreen read whatever array is set, and its
	 * length decides which form later code assumes.
	 */
	public final void setFieldValues(String[] values) {
		fieldValues = values;
	}

	/**
	 * Only switches the mode; the field arrays are left as they are.
	 */
	public final void enterRegisterMode() {
		mode = MODE_REGISTER;
	}

	/**
	 * Sends a "register" RPC carrying the account to the registration path and stores a nonzero
	 * returned id as the owner id. A null username skips the call and still returns true. On
	 * failure it shows an alert, closes the progress dialog and returns false.
	 */
	private boolean registerAccount(IAccount account) {
		try {
			if (account.getUsername() != null) {
				RpcCall remoteCall = new RpcCall("register",
						new Object[] { account });
				RpcClient client = new RpcClient(AppMain.registrationPath);
				client.invoke(remoteCall);

				// The RPC result must be a Long; a different type throws and is reported by the
				// generic catch.
				long ownerHID = ((Long) client.result).longValue();

				if (ownerHID != 0) {
					account.setOwnerHID(ownerHID);
				}
			}
		} catch (RegistrationFailureException e) {
			showAlert("\u6ce8\u518c\u5931\u8d25", "\u7528\u6237\u540d\u5df2\u5b58\u5728!");
			closeProgress();
			return false;
		} catch (Exception e) {
			if (AppMain.debugMode) {
				showAlert("AccountController registerProcess", e.toString());
			} else {
				showAlert("\u6ce8\u518c\u5931\u8d25", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc!");
			}
			closeProgress();
			return false;
		}
		return true;
	}

	private boolean loginAccount(IAccount account) {
		LoginResult result = null;
		// Updates the caption on the progress dialog, which must already be set by the caller.
		progressDialog.setCaption("\u6b63\u5728\u767b\u5f55...");
		LoginService loginAction = new LoginService();
		try {
			result = (LoginResult) loginAction.login(account,
					AppMain.clientInfo);

			// The session id and alert message from the server are stored globally for later
			// requests.
			SessionHolder.sessionId = result.getSessionID();

			AppMain.pendingMessage = result.getAlertMessage();
			InvitationMessage invitation = (InvitationMessage) result
					.getInvitationMessage();
			if (invitation != null) {
				// A changed invitation (menu, prompt or message) is saved through ConfigureStore,
				// and the store is closed after that single write.
				if (!AppMain.invitation.getMenu().equals(
						invitation.getMenu())
						|| !AppMain.invitation.getPrompt().equals(
								invitation.getPrompt())
						|| !AppMain.invitation.getMessage().equals(
								invitation.getMessage())) {
					AppMain.invitation = invitation;
					ConfigureStore configureSaver = new ConfigureStore();
					Configure configure = new Configure();
					configure.setMenu(invitation.getMenu());
					configure.setPrompt(invitation.getPrompt());
					configure.setMessage(invitation.getMessage());
					configureSaver.saveConfigure(configure);
					configureSaver.store.closeStore();
				}
			}
			// A result without an invitation keeps the current one.
			if (invitation != null)
				AppMain.invitation = invitation;
		} catch (LoginFailureException e) {
			// Each failure type gets its own alert; every failure path clears busy and closes the
			// dialog through closeProgress before returning false.
			showAlert("\u767b\u5f55\u5931\u8d25", "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef!");
			closeProgress();
			return false;
		} catch (LoginOfflimitException e) {
			showAlert("\u767b\u5f55\u5931\u8d25", "\u60a8\u5df2\u7ecf\u8d85\u8fc7\u6700\u5927\u767b\u5f55\u6b21\u6570!");
			closeProgress();
			return false;
		} catch (Exception e) {
			if (AppMain.debugMode) {
				showAlert("AccountController loginProcess", e.toString());
			} else {
				showAlert("\u7f51\u7edc\u9519\u8bef", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc!");
			}
			closeProgress();
			return false;
		}
		return true;
	}

	private boolean fetchAccountInfo() {
		// Sets the bar target to its full width and restarts the progress from the old target, so
		// the bar moves on from where the previous step left it.
		int oldProgress = progressDialog.getTargetProgress();
		boolean oldActivate = account.getActivated();
		progressDialog.setTargetProgress(progressDialog.getBarWidth());
		progressDialog.setProgress(oldProgress);

		AccountLoader getAccountInfoAction = new AccountLoader();
		try {
			Account remoteAccount = getAccountInfoAction.fetchAccount();
			// The local account is updated only when the server's full name or activation flag
			// differs; it is then added to localStore if none is stored yet, otherwise updated.
			if (!remoteAccount.getFullName().equals(account.getFullName())
					|| remoteAccount.getActivated() != oldActivate) {
				account.setFullName(remoteAccount.getFullName());
				account.setPhoneNumber(remoteAccount.getPhoneNumber());
				account.setActivated(remoteAccount.getActivated());
				if (app.localStore.loadAccount() == null) {
					app.localStore.addAccount(account);
				} else {
					app.localStore.updateAccount(account);
				}
			}
		} catch (Exception e) {
			if (AppMain.debugMode) {
				showAlert("getAccountInfoProcess", e.toString());
			} else {
				showAlert("\u7f51\u7edc\u9519\u8bef", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc!");
			}
			closeProgress();
			return false;
		}
		return true;
	}

	private boolean fetchValidationInfo() {
		ValidationLoader getValidationInfoAction = new ValidationLoader();
		try {
			// The result is kept in the field so workers can read it through getValidationInfo.
			validationInfo = getValidationInfoAction.fetchValidationInfo();
		} catch (Exception e) {
			if (AppMain.debugMode) {
				showAlert("getValidationInfoAction", e.toString());
			} else {
				showAlert("\u83b7\u53d6\u9a8c\u8bc1\u7801\u9519\u8bef",
						"\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u9a8c\u8bc1\u7801");
			}
			closeProgress();
			return false;
		}
		return true;
	}

	/**
	 * Can be called when no dialog exists; it always clears busy and repaints the main screen.
	 */
	private void closeProgress() {
		busy = false;
		if (progressDialog != null) {
			progressDialog.cancel();
			try {
				// Gives the cancelled dialog 150 ms before the reference is dropped and the screen
				// repainted.
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
			progressDialog = null;
		}
		midlet.mainScreen.repaint();
	}

	/**
	 * Setting showingMessage makes drawScreen draw nothing and handleKey ignore all keys but 225
	 * until the message is dismissed.
	 */
	private void showAlert(String caption, String message) {
		new AlertView(graphics, caption, message,
				width, height, "\u786e\u5b9a").show();
		showingMessage = true;
		screenManager.repaint();
	}

	/**
	 * The static methods below let the worker threads read and change this controller's private
	 * state; markBusy and setMode return values only for the caller's convenience.
	 */
	static boolean markBusy(AccountController controller) {
		controller.busy = true;
		return true;
	}

	static ProgressView setProgressDialog(AccountController controller,
			ProgressView dialog) {
		controller.progressDialog = dialog;
		return dialog;
	}

	static GameScreen getScreenManager(AccountController controller) {
		return controller.screenManager;
	}

	static ProgressView getProgressDialog(AccountController controller) {
		return controller.progressDialog;
	}

	static boolean registerAccount(AccountController controller, IAccount account) {
		return controller.registerAccount(account);
	}

	static void closeProgressDialog(AccountController controller) {
		controller.closeProgress();
	}

	static boolean loginAccount(AccountController controller, IAccount account) {
		return controller.loginAccount(account);
	}

	static boolean fetchValidationInfo(AccountController controller) {
		return controller.fetchValidationInfo();
	}

	static ValidationInfo getValidationInfo(AccountController controller) {
		return controller.validationInfo;
	}

	static int setMode(AccountController controller, int mode) {
		controller.mode = mode;
		return mode;
	}

	static int getRegisterSuccessMode() {
		return MODE_REGISTER_SUCCESS;
	}

	static boolean fetchAccountInfo(AccountController controller) {
		return controller.fetchAccountInfo();
	}

	static int getLoginSuccessMode() {
		return MODE_LOGIN_SUCCESS;
	}

	static void showAlert(AccountController controller, String caption,
			String message) {
		controller.showAlert(caption, message);
	}

	static void synchronize(AccountController controller) {
		// Syncs the phonebook with the contact screen's store while reporting progress through the
		// current dialog.
		PhonebookSyncer syncTask = new PhonebookSyncer(controller.app,
				((ContactScreen) controller.screen).getContactStore(),
				controller.progressDialog);
		try {
			// Blocks the calling thread, checking every 100 ms, until AppMain.importingContacts turns
			// false.
			while (AppMain.importingContacts) {
				Thread.sleep(100);
			}
			// On success, the contact screen is refreshed, the dialog closed and the main screen
			// handed to the contact screen.
			syncTask.syncPhonebook();
		} catch (SynchronizationFailureException e) {
			controller.showAlert("\u540c\u6b65\u5931\u8d25", "\u8bf7\u68c0\u6d4b\u7f51\u7edc!");
			controller.closeProgress();
			return;
		} catch (Exception e) {
			if (AppMain.debugMode) {
				controller.showAlert("AccountController synchronizeProcess",
						e.toString());
			} else {
				controller.showAlert("\u7f51\u7edc\u9519\u8bef", "\u65e0\u6cd5\u8fde\u63a5\u7f51\u7edc,\u8bf7\u91cd\u8bd5!");
			}
			controller.closeProgress();
			return;
		}

		((ContactScreen) controller.screen).refresh(false);

		controller.closeProgress();

		controller.midlet.mainScreen.controller = controller.screen;
		controller.midlet.mainScreen.repaint();

		// Each successful sync creates a new Timer that runs MiniblogTask after 1 s and then every
		// 600000 ms (10 minutes).
		new Timer().schedule(new MiniblogTask(controller.screen), 1000L, 600000L);
		return;
	}
}
