package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import drarevan.product.hozom.data.ClientInformation;
import drarevan.product.hozom.data.Configure;
import drarevan.product.hozom.data.InvitationMessage;
import drarevan.product.hozom.data.State;
import drarevan.product.hozom.data.Version;

/**
 * Shared application state and utilities: fonts, server paths,
 * configuration, text wrapping, SMS sending and client version.
 */
public final class AppMain {
	/** Small font */
	public static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/** Medium font */
	public static Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/** Shared graphics context */
	public static Graphics graphics;
	
	/** Server hostname */
	public static String serverHost = setting("hozom.serverHost", "hs.contacts.example");
	/**
	 * Paths are relative to serverHost. Those ending in ";jsessionid=" get SessionHolder.sessionId
	 * appended by the caller, as ProfileSyncThread does. The others take no session suffix.
	 */
	public static String upgradePath = "hessian/upgrading";
	public static String registrationPath = "hessian/registration";
	public static String loginPath = "hessian/login2";
	public static String phonebookPath = "hessian/phonebook;jsessionid=";
	public static String bindingPath = "hessian/binding;jsessionid=";
	public static String miniblogPath = "hessian/miniblog;jsessionid=";
	public static String accountPath = "hessian/account;jsessionid=";
	public static String lexiconPath = "hessian/lexicon";
	public static String feedbackPath = "hessian/feedback;jsessionid=";
	public static String profilingPath = "hessian/profiling;jsessionid=";
	public static String reportPath = "hessian/report;jsessionid=";
	
	public static boolean importingContacts = true;
	
	public static boolean accountBound = false;

	public static Boolean callLock = new Boolean(true);
	
	/** Network type: 0 through the CMWAP proxy, 1 direct, -1 if none chosen */
	private static int netType = -1;

	/** Debug flag for error messages */
	public static boolean debugMode = false;
	/**
	 * Static fields initialise in textual order, so clientInfo must stay above clientVersion,
	 * which reads its version.
	 */
	public static ClientInformation clientInfo = new ClientInformation("java",
			new Version());
	
	/** Current client version */
	public static Version clientVersion = (Version) clientInfo
			.getVersion();
	
	/** Notice shown after a profile sync (null when there is none) */
	public static String pendingMessage = null;
	
	/** Invitation template from configuration */
	public static InvitationMessage invitation;

	/**
	 * The system property of that name, or the fallback when it is not set.
	 */
	public static String setting(String name, String fallback) {
		String value = System.getProperty(name);
		return value == null ? fallback : value;
	}

	/**
	 * Returns the network type.
	 *
	 * @return the network type, -1 if none chosen
	 */
	public static int getNetType() {
		return netType;
	}

	/**
	 * Sets the network type.
	 *
	 * @param netType the network type
	 */
	public static void setNetType(int netType) {
		AppMain.netType = netType;
	}

	/*
	 * Loads the configuration and creates the default invitation
	 * message template if none exists.
	 */
	static {
		// This runs after the field initialisers above. The first record is a Hashtable keyed by
		// "recordID", "Menu", "Prompt" and "Msg".
		ConfigureStore configureStore = new ConfigureStore();
		// A RecordStoreException or IOException is swallowed here. invitation then stays null.
		try {
			Configure configure = null;

			// -1 means the store has no record yet.
			int recordID = configureStore.store.firstRecordId();

			if (recordID != -1) {
				Hashtable table = configureStore.store
						.readRecord(recordID);

				if (table != null) {
					configure = new Configure();
					for (Enumeration e = table.keys(); e.hasMoreElements();) {
						String name = (String) e.nextElement();
						Object value = table.get(name);

						// The "recordID" entry goes into configureStore.recordId, not into the
						// Configure.
						if ("recordID".equals(name))
							configureStore.recordId = ((Integer) value).intValue();
						else if ("Menu".equals(name))
							configure.setMenu((String) value);
						else if ("Prompt".equals(name))
							configure.setPrompt((String) value);
						else if ("Msg".equals(name))
							configure.setMessage((String) value);
					}
				}
			}

			// The defaults are used when there is no record or the record read back as null. They
			// are saved so the next start finds them.
			if (configure == null) {
				configure = new Configure();
				configure.setMenu("MSN");
				configure.setPrompt("您是否邀请您的好友填写他的msn/qq?");
				configure
						.setMessage("{$contactName}，我想在手机电话本上关注您的msn签名，如果您同意被关注，请上网站www.contacts.example填一下您的msn资料。");
				configureStore.saveConfigure(configure);
			}

			invitation = new InvitationMessage(configure.getMenu(), configure
					.getPrompt(), configure.getMessage());
		} catch (RecordStoreException e) {
		} catch (IOException e) {
			
		}
		// Reached on the error path too, since the store and I/O errors are caught above.
		configureStore.store.closeStore();
	}

	/**
	 * Loads the persisted state (network type and version) from the record store.
	 *
	 * @return the loaded State, or null on error
	 */
	public static State loadState() {
		// Returns null when the store is empty, the first record reads as null, or a store or I/O
		// error occurs.
		StateHolder stateHolder = new StateHolder();

		try {
			State state = null;

			int recordID = stateHolder.store.firstRecordId();

			if (recordID == -1)
				state = null;
			else {
				Hashtable table = stateHolder.store
						.readRecord(recordID);

				if (table != null) {
					state = new State();
					for (Enumeration e = table.keys(); e.hasMoreElements();) {
						String name = (String) e.nextElement();
						Object value = table.get(name);

						// The "recordID" entry lands in stateHolder.recordId. saveState treats that
						// field as the record id, with -1 meaning not stored yet.
						if ("recordID".equals(name))
							stateHolder.recordId = ((Integer) value).intValue();
						else if ("Net".equals(name))
							state.setNetType(((Integer) value).intValue());
						else if ("Version".equals(name))
							state.setVersion((String) value);
					}
				}
			}

			stateHolder.store.closeStore();

			return state;
		} catch (RecordStoreException re) {
		} catch (IOException e) {
		}

		// Closes the store on the error path too.
		stateHolder.store.closeStore();
		return null;
	}

	/**
	 * Persists the current application state to the record store.
	 *
	 * @param state the state to save
	 */
	public static void saveState(State state) {
		StateHolder stateHolder = new StateHolder();
		try {
			// With no record id yet, this adds a record and keeps the returned id. Otherwise it
			// overwrites that record. All store and I/O errors are ignored, and the store is
			// closed either way.
			if (stateHolder.recordId == -1)
				stateHolder.recordId = stateHolder.store.addRecord(StateHolder
						.toHashtable(state));
			else
				stateHolder.store.updateRecord(stateHolder.recordId,
						StateHolder.toHashtable(state));
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreFullException e) {
		} catch (IOException e) {
		} catch (RecordStoreException e) {
		}
		stateHolder.store.closeStore();
	}

	/**
	 * Word-wraps text to fit within a given pixel width.
	 * Accounts for CJK character width when breaking lines.
	 *
	 * @param content the text to wrap
	 * @param width   maximum line width in pixels
	 * @param font    font used for measuring text
	 * @return array of line strings, or null if content is null
	 */
	public static String[] wrapText(String content, int width, Font font) {
		// The width of one CJK ideograph is the unit for the first guess at a row's length.
		int charWidth = font.charWidth('\u4e00');
		if (content == null)
			return null;

		// For example, a width of 200 with 12 px glyphs starts each row at 16 characters.
		int chineseCharsPerRow = width / charWidth;
		Vector vector = new Vector();
		String subString;
		int offset = 0;

		// Text that already fits comes back as a single line. Otherwise the remainder that fits
		// becomes the last line.
		while (font.stringWidth(content) > width) {
			offset = 0;
			subString = content.substring(0, chineseCharsPerRow + offset);

			// Grows the row one character at a time until less than one ideograph width of space
			// is left. This lets narrower Latin characters fill the row.
			while (font.stringWidth(subString) < width - charWidth)
				subString = content.substring(0, chineseCharsPerRow + ++offset);

			vector.addElement(subString);
			content = content.substring(chineseCharsPerRow + offset);
		}
		vector.addElement(content);

		String lines[] = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++)
			lines[i] = (String) vector.elementAt(i);

		return lines;
	}

	/**
	 * Sends an SMS message to the specified recipient.
	 *
	 * @param message      SMS content
	 * @param targetNumber recipient phone number
	 * @return true if sent successfully, false on error
	 */
	public static boolean sendSms(String message, String targetNumber) {
		// Any exception while opening, building or sending makes the result false. Closing is
		// still attempted, and close errors are ignored.
		MessageConnection conn = null;
		Message msg = null;
		boolean sent = true;
		try {
			conn = (MessageConnection) Connector.open("sms://" + targetNumber);
			msg = conn.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setAddress("sms://" + targetNumber);
			((TextMessage) msg).setPayloadText(message);

			conn.send(msg);
		} catch (Exception e) {
			sent = false;
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
		}

		// This is true only when send returned without throwing.
		return sent;
	}
}
