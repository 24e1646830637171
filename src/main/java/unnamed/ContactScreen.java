/*
 * Shows a canvas-drawn phone book. Contact records are loaded from a cache or the record store,
 * ordered by the first character of each name, and painted as a list whose selected row is taller
 * and carries extra detail. Input arrives through handleKey, which moves the selection or changes
 * viewState, opens forms, or starts worker threads for network and sort work; drawScreen then
 * paints whatever viewState selects. A view switch goes through changeView or an inline copy of
 * its steps: it copies the overlay image into the two scroll buffers, sets a slide direction and
 * offset, and starts a thread on the canvas. After that, drawScreen only advances the slide until
 * it passes the screen edge. Worker threads reach private fields through the package-level static
 * helpers at the end, and while busyFlag, deleting or alertShowing is set, input and painting are
 * held back as those methods show.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import drarevan.product.hozom.HozomMid;
import drarevan.product.hozom.data.Configure;
import drarevan.product.hozom.data.IAccount;
import drarevan.product.hozom.data.ILoginResult;
import drarevan.product.hozom.data.InvitationMessage;
import drarevan.product.hozom.data.Miniblog;
import drarevan.product.hozom.data.Phone;
import drarevan.product.hozom.data.Profile;
import drarevan.product.hozom.data.ValidationInfo;

/**
 * The fields below are shared by key handling, painting and the worker threads started from
 * handleKey. The private ones are reached from other classes through the static helpers at the end
 * of the class.
 */
public final class ContactScreen extends BaseView {
   /**
    * mainGraphics paints on the shared AppMain graphics; backgroundGraphics and scrollGraphics
    * paint into the two ScrollBackground images. View switches draw ScrollBackground.overlayImage
    * into one of them, paint the new view on mainGraphics, then draw the overlay into the other,
    * and the slide in drawScreen scrolls ScrollBackground by the current offset.
    */
   private Graphics mainGraphics;
   private Graphics backgroundGraphics;
   private Graphics scrollGraphics;
   private Image menuIcon;
   private Image doneIcon;
   private Image backIcon;
   private Image opIcon;
   private Image logoImage;
   private Image backgroundImage;
   /**
    * abcImage, slideBgImage and slideImage start null and are loaded on first use in
    * drawContactList, unlike the icons above, which the constructor loads.
    */
   private Image abcImage;
   private Image slideBgImage;
   private Image faceImage;
   private Image slideImage;
   private Image promptBgImage;
   private Image signIcon;
   /**
    * Current view: 1 contact list, 2 main menu, 3 feedback input, 4 about text, 5 signature input,
    * 6 action menu for the selected contact, 7 own profile, 8 contact detail, 9 number picker for
    * a call, 10 phone verification prompt, 11 prompt to sync a saved profile. handleKey,
    * handleBack and drawScreen all branch on it, and showValidationPrompt sets it to 10.
    */
   int viewState;
   /**
    * Slide direction: 0 none, 1 offsetX falls by 20 per frame, 2 offsetX rises, 3 offsetY falls, 4
    * offsetY rises. offsetX and offsetY hold the running scroll offset passed to ScrollBackground.
    */
   private int slideState;
   private int offsetX;
   private int offsetY;
   /**
    * Sorted contact records, or null when there are none. selectedIndex, firstVisible and
    * lastVisible are 1-based positions into this array, so every read uses index - 1; setContacts
    * and getContactArray let other classes replace or read it.
    */
   private ContactRecord[] contacts;
   private ContactController contactStore;
   private GameScreen canvas;
   private String statusText;
   /**
    * menuItems holds the main menu labels chosen by setMenuItems; actionItems holds the six action
    * labels rebuilt by refresh.
    */
   private String[] menuItems;
   private String[] actionItems;
   /**
    * fieldLabels and fieldValues are reused by several views: they hold the profile field pairs in
    * state 7 and the single comment or signature value in states 3 and 5. Input forms set
    * fieldValues through setFieldValues, and a null fieldValues means nothing has been entered
    * yet.
    */
   private String[] fieldLabels;
   private String[] fieldValues;
   /**
    * Progress indicator stored by setProgressView; endBusy cancels it and clears busyFlag.
    */
   private ProgressView busyTask;
   /**
    * profileList shows the own profile fields (state 7), menuList the main menu (2), detailList a
    * contact's extra fields (8) and helpPanel the about text (4). helpPanel is built once and
    * kept, while detailList is rebuilt on each entry to state 8.
    */
   private ScrollList profileList;
   private ScrollList menuList;
   private ScrollList detailList;
   private ScrollList helpPanel;
   private int contactCount;
   private int actionCount;
   /**
    * Number of contact rows shown at once: 7 unless refresh finds rows would be shorter than the
    * small font and recomputes it.
    */
   private int visibleRows;
   /**
    * Number of action rows that fit below the contact detail in state 6, computed by
    * drawActionMenu.
    */
   private int rowsFitted;
   /**
    * 1-based position of the highlighted contact. firstVisible..lastVisible is the 1-based window
    * painted by drawContactList, at most visibleRows long.
    */
   private int selectedIndex;
   private int firstVisible;
   private int lastVisible;
   /**
    * 0-based index into actionItems of the highlighted action; actionFirst..actionLast is the
    * window shown when the action list scrolls.
    */
   private int actionSelected;
   private int actionFirst;
   private int actionLast;
   private int menuSelected;
   /**
    * Cycled through 0..6 by the forward and back keys in state 5, wrapping at both ends.
    */
   private int signFocus;
   private int rowGap;
   /**
    * Height in pixels of a normal list row and of the header row; expandedHeight is the taller
    * selected row. refresh resizes both to fit the screen.
    */
   private int rowHeight;
   private int expandedHeight;
   private int highlightColor;
   /**
    * Width of one CJK ideograph in the small font, used as the unit for column widths: names are
    * cut to four such widths and the info column begins five widths in.
    */
   private int charWidth;
   /**
    * True while a slide animation runs; drawScreen then only moves the offset instead of painting
    * a view.
    */
   private boolean redrawNeeded;
   private boolean listScrollable;
   /**
    * Whether the action list in state 6 has more entries than rowsFitted, so moving past an end
    * shifts the window. listScrollable plays the same role for the contact list.
    */
   private boolean scrollable;
   /**
    * While an alert is showing, drawScreen paints nothing and handleKey only waits for key 225 to
    * close it.
    */
   private boolean alertShowing;
   private boolean emptyList;
   /**
    * Set while a worker task runs; handleKey ignores every key and drawScreen paints nothing until
    * endBusy clears it.
    */
   private boolean busyFlag;
   boolean reloadFlag;
   /**
    * Set only around the synchronous deleteContact call in handleSelect, so keys arriving
    * meanwhile are ignored.
    */
   private boolean deleting;
   /**
    * Table returned by LexiconStore.lookupWords for the contacts' initial characters;
    * ContactSorter sorts with it and getWordCache exposes it.
    */
   private Hashtable sortIndex;
   /**
    * Multi-tap state for letter search. It holds the number of quick presses of one key, the time
    * of the last press (also set by the column keys), the key code of the last call and the letter
    * reached.
    */
   private int pressCount;
   private long lastKeyTime;
   private int lastKey;
   private char lastChar;
   /**
    * True while a PinyinSortThread started by a letter key is running; resetPinyinState clears it.
    * The column keys are ignored while it is set.
    */
   private boolean keyInFlight;
   /**
    * Makes drawContactList show the letter tip instead of the column tip; endLetterMode clears it.
    */
   private boolean letterMode;
   /**
    * Parallel tables for the eight letter keys: keyLetters holds each key's first letter and
    * letterCycles how many letters it cycles through. Together they give the usual phone keypad
    * groups A-C, D-F, G-I, J-L, M-O, P-S, T-V and W-Z.
    */
   private static final int[] letterCycles = new int[]{3, 3, 3, 3, 3, 4, 3, 4};
   private static final char[] keyLetters = new char[]{'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W'};
   /**
    * Which field drawContactField shows in the second column, 0..5.
    */
   private int infoColumn;
   /**
    * Both are set by the column keys. finishSlide clears animating, and resetSlideState clears
    * columnTipShowing, which hides the column tip.
    */
   private boolean animating;
   private boolean columnTipShowing;
   /**
    * False forces drawActionMenu to recompute rowsFitted and the action window on its next paint.
    */
   private boolean actionsInit;
   /**
    * phoneIndex is the highlighted row in the state 9 picker; phoneCount is the number of rows
    * last painted there and is used to wrap phoneIndex.
    */
   private int phoneIndex;
   private int phoneCount;
   Profile profile;
   ProfileStore profileStore;
   /**
    * True once a stored signature has been read, so the signature form opens prefilled with it
    * rather than empty.
    */
   private boolean signatureSet;
   /**
    * Set by setReloadFlag and returned by isMiniblogLoaded.
    */
   private boolean reloadRequested;
   private MessageBox inputBox;
   /**
    * Helper for the "miniblog" record store that holds the signature text. refresh opens, reads
    * and closes it; the signature view opens it again, and the save in handleKey closes it.
    */
   private RecordStoreHelper miniblogStore;
   private String signatureText;
   /**
    * Blog text of the selected contact wrapped to the detail width. drawDetail prints it, so it
    * must be set before entering states 6, 8 or 9.
    */
   private String[] statusLines;
   ValidationInfo validationInfo;
   private IAccount account;
   /**
    * Set to this by refresh; login hands it to MiniblogTask, and getScreen returns it.
    */
   private BaseView parentScreen;
   /**
    * x offset of contact names, equal to the sign icon's width, so names line up whether or not
    * the icon is drawn.
    */
   private int nameX;

   /**
    * Builds the screen. It takes the shared graphics contexts, sets field defaults, loads the
    * fixed images, fills the contact list through refresh, then starts a SyncWorker with the same
    * useCache flag. super receives null as its parent.
    */
   public ContactScreen(BaseView parent, HozomMid midlet, int screenWidth, int screenHeight, AppContext app, GameScreen gameScreen, boolean useCache) throws RecordStoreException, IOException {
      super(null, midlet, screenWidth, screenHeight, app, gameScreen);
      this.mainGraphics = AppMain.graphics;
      this.backgroundGraphics = ScrollBackground.background.getGraphics();
      this.scrollGraphics = ScrollBackground.scrollImage.getGraphics();
      this.menuIcon = null;
      this.doneIcon = null;
      this.backIcon = null;
      this.opIcon = null;
      this.logoImage = null;
      this.backgroundImage = null;
      this.abcImage = null;
      this.slideBgImage = null;
      this.faceImage = null;
      this.slideImage = null;
      this.promptBgImage = null;
      this.signIcon = null;
      this.slideState = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.statusText = null;
      this.actionItems = null;
      this.visibleRows = 7;
      this.rowGap = 1;
      this.rowHeight = 30;
      this.expandedHeight = 0;
      this.highlightColor = 8106838;
      // Measured once here and reused by every width calculation below.
      this.charWidth = AppMain.smallFont.charWidth('一');
      this.redrawNeeded = false;
      this.alertShowing = false;
      this.emptyList = false;
      this.busyFlag = false;
      this.reloadFlag = false;
      this.deleting = false;
      this.sortIndex = null;
      this.pressCount = 0;
      this.lastKeyTime = 0L;
      this.lastChar = 0;
      this.keyInFlight = false;
      this.letterMode = false;
      this.infoColumn = 0;
      this.animating = false;
      this.columnTipShowing = false;
      this.actionsInit = false;
      this.phoneIndex = 0;
      this.phoneCount = 0;
      this.profileStore = null;
      this.signatureSet = false;
      this.reloadRequested = false;
      this.miniblogStore = null;
      // Placeholder signature; refresh replaces it with the stored one or with a second
      // placeholder.
      this.signatureText = "请输入您的签名...";
      this.statusLines = null;
      this.validationInfo = null;
      this.account = null;
      this.parentScreen = null;
      this.nameX = 0;

      // All nine images load in one try, so a missing resource leaves that image and every later
      // one in this list null.
      try {
         this.menuIcon = Image.createImage("/menu.png");
         this.doneIcon = Image.createImage("/done.png");
         this.backIcon = Image.createImage("/back.png");
         this.opIcon = Image.createImage("/op.png");
         this.logoImage = Image.createImage("/slogo.png");
         this.backgroundImage = Image.createImage("/bg.png");
         this.faceImage = Image.createImage("/face.png");
         this.promptBgImage = Image.createImage("/promptBg.png");
         this.signIcon = Image.createImage("/sIcon.png");
      } catch (IOException e) {
      }

      // refresh fills contacts, the layout and the menu before the SyncWorker thread is started.
      this.refresh(useCache);
      (new SyncWorker(this, useCache)).start();
   }

   /**
    * Sorts the records in place by the first character of each name. The character code is looked
    * up through LexiconStore and the records are quick-sorted on the result. A null array does
    * nothing. Any exception is swallowed, leaving the records in whatever order they had reached.
    */
   private void sortContacts(ContactRecord[] records) {
      try {
         if(records != null) {
            int length = records.length;
            Integer[] initials = new Integer[length];

            for(int i = 0; i < length; ++i) {
               ContactRecord record = records[i];
               String name;
               // Empty or missing names sort as the placeholder name, so charAt(0) never fails;
               // drawContactList shows the same placeholder.
               if((name = record.info.getName()) == null || name.equals("")) {
                  name = "未命名";
               }

               // Each key is the UTF-16 code of the first character; a name beginning with 'A'
               // gives 65.
               initials[i] = new Integer(name.charAt(0));
            }

            // The lexicon is loaded, asked for entries for all initials at once, saved back only
            // if its loading flag is set afterwards, and its record store closed with close errors
            // ignored.
            LexiconStore sorter = new LexiconStore();
            sorter.load();
            this.sortIndex = sorter.lookupWords(initials);
            (new ContactSorter(this.sortIndex)).quickSort(records, 0, records.length - 1, 0);
            if(sorter.loading) {
               sorter.save();
            }

            if(sorter.store != null) {
               try {
                  sorter.store.closeRecordStore();
               } catch (RecordStoreNotOpenException e) {
               } catch (RecordStoreException e) {
               }

               sorter.store = null;
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Picks the main menu for an account state. State 0 means no account: login comes first and the
    * status text reads "not logged in". State 1 means an account still to be verified, with phone
    * verification first; state 2 means an activated account, with neither. Other values leave
    * menuItems unchanged, and because handleSelect matches items by text, their positions may
    * differ between the variants.
    */
   private void setMenuItems(int accountState) {
      if(accountState == 0) {
         this.menuItems = new String[]{"登录/注册", "共享我的信息", "(更改我的签名)", "同步电话本", "关于我们", "给客服留言", "退出"};
         this.statusText = "未登录";
      } else if(accountState == 1) {
         this.menuItems = new String[]{"验证手机号", "共享我的信息", "(更改我的签名)", "同步电话本", "关于我们", "给客服留言", "退出"};
      } else if(accountState == 2) {
         this.menuItems = new String[]{"共享我的信息", "(更改我的签名)", "同步电话本", "关于我们", "给客服留言", "退出"};
      }

   }

   /**
    * Reloads contacts and recomputes the layout, menu, signature and list window. With useCache,
    * records come from the in-memory contact index, converted against the phonebook cache;
    * otherwise the phonebook store is reloaded and read record by record. A failure while loading
    * leaves contacts as it was. The selection, window and viewState are reset to the top of the
    * list on every call.
    */
   public final void refresh(boolean useCache) {
      this.canvas = this.gameScreen;
      // The leading digits match the number keys handled in state 6, where keys 201..206 pick
      // items 1..6; the third label comes from the current invitation configuration.
      this.actionItems = new String[]{"1 打电话", "2 发短信", "3 " + AppMain.invitation.getMenu(), "4 新建", "5 编辑", "6 删除"};

      try {
         if(useCache) {
            this.contactStore = new ContactController(this.app, this.midlet);
            ContactListManager index = this.app.contacts.contactStore;
            RecordCache cache = this.app.phonebookStore.phonebook;
            Hashtable entries;
            ContactRecord[] records;
            // A null or empty index yields null contacts, which the end of refresh turns into
            // emptyList. Entries come out in Hashtable order, and sortContacts orders them later.
            if((entries = index.getItems()) != null && entries.size() != 0) {
               int size = entries.size();
               ContactRecord[] loaded = new ContactRecord[size];
               Enumeration keys = entries.keys();
               int i = 0;

               while(keys.hasMoreElements()) {
                  loaded[i] = ((ContactConverter)entries.get(keys.nextElement())).toRecord(cache);
                  ++i;
               }

               records = loaded;
            } else {
               records = null;
            }

            this.contacts = records;
         } else {
            // Without the cache, the phonebook store is reloaded first and the records are then
            // copied from the new controller's cache in record order.
            this.app.phonebookStore.phonebook.reload();
            this.contactStore = new ContactController(this.app, this.midlet);
            ContactController controller = this.contactStore;
            int count;
            ContactRecord[] records;
            if((count = controller.cache.getRecordCount()) > 0) {
               ContactRecord[] loaded = new ContactRecord[count];

               for(int i = 0; i < count; ++i) {
                  loaded[i] = controller.cache.getRecordAt(i);
               }

               records = loaded;
            } else {
               records = null;
            }

            this.contacts = records;
         }
      } catch (Exception e) {
      }

      this.parentScreen = this;
      this.nameX = this.signIcon.getWidth();
      // expandedHeight fits one medium line plus one small line and is at least rowHeight + 5.
      this.expandedHeight = AppMain.mediumFont.getHeight() + AppMain.smallFont.getHeight();
      this.expandedHeight = this.expandedHeight > this.rowHeight + 5?this.expandedHeight:this.rowHeight + 5;
      // Height the default layout needs: a header row and six normal rows at rowHeight, one
      // expanded row, 20 px of soft keys at the bottom and eight one-pixel gaps. With fonts 16 and
      // 14 high, expandedHeight is 35 and this is 30*7 + 35 + 20 + 8 = 273.
      int defaultHeight = this.rowHeight * 7 + this.expandedHeight + 20 + (this.rowGap << 3);
      int extraHeight = this.expandedHeight - this.rowHeight;
      // Taller screens share the spare height among eight rows and keep the expanded row
      // extraHeight taller. At 320 px this gives (320 - 8 - 20 - 5) / 8 = 35, so rows are 35 px
      // and the expanded row 40 px.
      if(this.height > defaultHeight) {
         this.rowHeight = (this.height - (this.rowGap << 3) - 20 - extraHeight) / 8;
         this.expandedHeight = this.rowHeight + extraHeight;
      } else if(this.height < defaultHeight) {
         this.expandedHeight = AppMain.mediumFont.getHeight() + AppMain.smallFont.getHeight();
         this.rowHeight = (this.height - (this.rowGap << 3) - 20 - this.expandedHeight) / 7;
         // Rows never get shorter than the small font; when clamped, visibleRows is recomputed. At
         // 150 px, rowHeight would be 92 / 7 = 13, so it becomes 14 and visibleRows becomes 1 + 92
         // / 14 = 7.
         if(this.rowHeight < AppMain.smallFont.getHeight()) {
            this.rowHeight = AppMain.smallFont.getHeight();
            this.visibleRows = 1 + (this.height - 20 - (this.rowGap << 3) - this.expandedHeight) / this.rowHeight;
         }
      }

      try {
         // Without a saved account the login menu is used. Otherwise activation picks menu 2 or 1,
         // and the header shows the account's full name, or a "no real name" placeholder when the
         // name is empty.
         this.account = this.app.localStore.loadAccount();
         if(this.account == null) {
            this.setMenuItems(0);
         } else {
            this.setMenuItems(this.account.getActivated()?2:1);
            this.statusText = this.account.getFullName();
            if(this.statusText == null || this.statusText.equals("")) {
               this.statusText = "无真名";
            }
         }

         // Menu rows are 30 px at 320 px height, scaled by height. The list starts one fifth of
         // the way down and, on a 240 px wide screen, 15 px in.
         this.menuList = new ScrollList(AppMain.graphics, this.menuItems, null, this.width, this.height, 30 * this.height / 320);
         this.menuList.layout(15 * this.width / 240, this.height / 5);
         this.menuList.alignment = Graphics.HCENTER | Graphics.TOP;
         // Sorting happens inside this try, so a failure reading the account skips it and leaves
         // contacts unsorted.
         this.sortContacts(this.contacts);
         this.miniblogStore = new RecordStoreHelper();
         this.miniblogStore.openStore("miniblog");
         // A stored signature replaces the placeholder. The store is closed again right after, and
         // the signature view reopens it when needed.
         this.signatureText = this.miniblogStore.readString();
         if(this.signatureText == null) {
            this.signatureText = "请输入签名..";
         }

         this.miniblogStore.closeStore();
         // accountBound is raised here only for an activated account that already has a session
         // id.
         if(this.account != null && this.account.getActivated() && SessionHolder.sessionId != null) {
            AppMain.accountBound = true;
         }
      } catch (Exception e) {
      }

      // Selection starts on the first contact. lastVisible = min(contactCount, visibleRows).
      // listScrollable marks a list longer than the window, which makes up/down scroll the
      // window instead of only moving the highlight.
      this.selectedIndex = 1;
      this.firstVisible = 1;
      this.lastVisible = 1;
      this.menuSelected = 0;
      this.signFocus = 0;
      this.viewState = 1;
      this.actionCount = this.actionItems.length;
      this.contactCount = 0;
      // contactCount and emptyList follow contacts. For example, 10 contacts with visibleRows 7
      // give a scrollable window 1..7, while 3 contacts give a window 1..3.
      if(this.contacts != null && this.contacts.length != 0) {
         this.emptyList = false;
         this.contactCount = this.contacts.length;
         if(this.contactCount > this.visibleRows) {
            this.listScrollable = true;
         }

         this.lastVisible = this.contactCount > this.visibleRows?this.visibleRows:this.contactCount;
      } else {
         this.emptyList = true;
      }
   }

   /**
    * Switches to a view with a slide: slide values 3 and 4 move offsetY, all others offsetX. For
    * states 1, 2, 6, 8 and 9 the new view is painted between the two overlay copies; other states
    * only change viewState and the slide. Starting a thread on the canvas with running set begins
    * the animation, and drawScreen clears running when the offset reaches the screen size. For
    * example, changeView(2, 3, -80) on a 320 px screen takes (320 - 80) / 20 = 12 frames.
    */
   private void changeView(int state, int slide, int offset) {
      this.viewState = state;
      this.redrawNeeded = true;
      this.slideState = slide;
      if(this.slideState != 3 && this.slideState != 4) {
         this.offsetX = offset;
      } else {
         this.offsetY = offset;
      }

      if(state == 2) {
         this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.drawMainMenu();
         this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else if(state == 1) {
         this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.drawContactList();
         this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else if(state == 6) {
         this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.drawActionMenu();
         this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else if(state == 8) {
         this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.drawDetailScreen();
         this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else if(state == 9) {
         this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         this.drawCallScreen();
         this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      this.canvas.running = true;
      (new Thread(this.canvas)).start();
   }

   /**
    * Fills the eleven field labels and values shown in state 7 from a profile, turning null values
    * into empty strings and the birthday into a date string. drawProfileEdit calls it on each
    * paint, so changes to the profile object appear on the next frame.
    */
   void loadProfileFields(Profile source) {
      this.fieldLabels = new String[]{"真实姓名:", "手机号:", "宅电:", "办公电话:", "生日:", "公司:", "职位:", "邮箱:", "博客:", "QQ:", "MSN:"};
      this.fieldValues = new String[11];
      this.fieldValues[0] = nullToEmpty(source.getName());
      this.fieldValues[1] = nullToEmpty(source.getMobilePhone());
      this.fieldValues[2] = nullToEmpty(source.getHomePhone());
      this.fieldValues[3] = nullToEmpty(source.getWorkPhone());
      this.fieldValues[4] = nullToEmpty(formatBirthday(source.getBirthday()));
      this.fieldValues[5] = nullToEmpty(source.getOrganization());
      this.fieldValues[6] = nullToEmpty(source.getPosition());
      this.fieldValues[7] = nullToEmpty(source.getEmail());
      this.fieldValues[8] = nullToEmpty(source.getWebsite());
      this.fieldValues[9] = nullToEmpty(source.getQq());
      this.fieldValues[10] = nullToEmpty(source.getMsn());
   }

   /**
    * Acts on the highlighted entry of the current view: the main menu item in state 2, the action
    * in state 6, or the phone number in state 9. Other states do nothing here.
    */
   private void handleSelect() {
      if(this.viewState == 2) {
         // Main menu entries are matched by their text, because each account state has different
         // entries at different positions.
         if("登录/注册".equals(this.menuItems[this.menuSelected])) {
            this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            AccountController controller;
            (controller = new AccountController(this, this.midlet, this.width, this.height, this.app, this.canvas)).drawScreen();
            controller.startScroll();
            controller.prepareScrollForward();
            controller.setScrollOffset(-this.width / 4);
            this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.canvas.controller = controller;
            this.canvas.running = true;
            (new Thread(this.canvas)).start();
            return;
         }

         if("验证手机号".equals(this.menuItems[this.menuSelected])) {
            // Verification runs in a CaptchaThread; busyFlag blocks keys and painting until
            // endBusy clears it.
            this.busyFlag = true;
            (new CaptchaThread(this)).start();
            return;
         }

         if("共享我的信息".equals(this.menuItems[this.menuSelected])) {
            this.viewState = 7;
            this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.profileStore = new ProfileStore();

            try {
               ProfileStore profiles = this.profileStore;
               Profile loaded;
               // Reads the own profile record inline; recordId -1 means no record exists. Each
               // stored key sets one Profile field, with the birthday stored as a Long of
               // milliseconds, and unknown keys are skipped.
               if(profiles.recordId == -1) {
                  loaded = null;
               } else {
                  Hashtable fields = profiles.store.readRecord(profiles.recordId);
                  if(fields == null) {
                     loaded = null;
                  } else {
                     Profile read = new Profile();
                     Enumeration keys = fields.keys();

                     while(keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        Object value = fields.get(key);
                        if("recordID".equals(key)) {
                           profiles.recordId = ((Integer)value).intValue();
                        } else if("NM".equals(key)) {
                           read.setName(value.toString());
                        } else if("MPN".equals(key)) {
                           read.setMobilePhone(value.toString());
                        } else if("HPN".equals(key)) {
                           read.setHomePhone(value.toString());
                        } else if("WPN".equals(key)) {
                           read.setWorkPhone(value.toString());
                        } else if("BD".equals(key)) {
                           read.setBirthday(new Date(((Long)value).longValue()));
                        } else if("ORG".equals(key)) {
                           read.setOrganization(value.toString());
                        } else if("PS".equals(key)) {
                           read.setPosition(value.toString());
                        } else if("EMAIL".equals(key)) {
                           read.setEmail(value.toString());
                        } else if("WEB".equals(key)) {
                           read.setWebsite(value.toString());
                        } else if("QQ".equals(key)) {
                           read.setQq(value.toString());
                        } else if("MSN".equals(key)) {
                           read.setMsn(value.toString());
                        }
                     }

                     loaded = read;
                  }
               }

               this.profile = loaded;
               // With no stored profile, a blank one is made and seeded with the account's name
               // and phone when an account exists.
               if(this.profile == null) {
                  this.profile = new Profile();
                  if(this.account != null) {
                     this.profile.setName(this.account.getFullName());
                     this.profile.setMobilePhone(this.account.getPhoneNumber());
                  }
               }

               this.profileStore.store.closeStore();
            } catch (RecordStoreException e) {
            } catch (IOException e) {
            }

            this.loadProfileFields(this.profile);
            // Same scaling as the main menu: 30 px rows at 320 px height.
            int rowSize = 30 * this.height / 320;
            this.profileList = new ScrollList(AppMain.graphics, this.fieldLabels, this.fieldValues, this.width, this.height, rowSize);
            this.profileList.alignment = Graphics.TOP | Graphics.LEFT;
            this.drawProfileEdit();
            this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Same slide setup as changeView, done inline because changeView paints no view for
            // state 7; the sequence repeats for states 5, 3 and 4 below.
            this.redrawNeeded = true;
            this.slideState = 1;
            this.offsetX = -this.width / 4;
            this.canvas.running = true;
            (new Thread(this.canvas)).start();
            return;
         }

         if("(更改我的签名)".equals(this.menuItems[this.menuSelected])) {
            this.viewState = 5;
            this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.inputBox = null;
            System.gc();
            // Signature entry box; any earlier box is dropped and a collection requested first.
            this.inputBox = new MessageBox(this.logoImage, this.backgroundImage, this.mainGraphics, this.width, this.height, 15 * this.width / 240, 3, AppMain.smallFont.getHeight() + 5);
            this.miniblogStore = new RecordStoreHelper();
            this.miniblogStore.openStore("miniblog");
            String stored = null;

            try {
               stored = this.miniblogStore.readString();
            } catch (RecordStoreNotOpenException e) {
            } catch (InvalidRecordIDException e) {
            } catch (IOException e) {
            } catch (RecordStoreException e) {
            }

            if(stored != null) {
               this.signatureText = stored;
               this.fieldValues = new String[]{this.signatureText};
               this.signatureSet = true;
            } else {
               this.fieldValues = null;
            }

            this.inputBox.setup("签名,您现在怎样", this.signatureText, AppMain.smallFont);
            this.drawSignatureInput();
            this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.redrawNeeded = true;
            this.slideState = 1;
            this.offsetX = -this.width / 4;
            this.canvas.running = true;
            (new Thread(this.canvas)).start();
            return;
         }

         // Syncing needs an account; without one an alert is shown and the view stays.
         if("同步电话本".equals(this.menuItems[this.menuSelected])) {
            if(this.account == null) {
               this.showAlert("同步失败", "您还没有注册帐号！");
               return;
            }

            this.busyFlag = true;
            (new PhonebookSyncThread(this)).start();
            return;
         }

         if("给客服留言".equals(this.menuItems[this.menuSelected])) {
            this.viewState = 3;
            this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.inputBox = null;
            System.gc();
            // Feedback box; fieldValues is cleared so the box starts empty.
            this.inputBox = new MessageBox(this.logoImage, this.backgroundImage, this.mainGraphics, this.width, this.height, 15 * this.width / 240, 6, AppMain.smallFont.getHeight() + 5);
            this.inputBox.setup("如果您对火种有建议/意见:", "请输入...", AppMain.smallFont);
            this.fieldValues = null;
            this.drawCommentInput();
            this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.redrawNeeded = true;
            this.slideState = 1;
            this.offsetX = -this.width / 4;
            this.canvas.running = true;
            (new Thread(this.canvas)).start();
            return;
         }

         if("关于我们".equals(this.menuItems[this.menuSelected])) {
            this.viewState = 4;
            this.backgroundGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawAboutScreen();
            this.scrollGraphics.drawImage(ScrollBackground.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.redrawNeeded = true;
            this.slideState = 1;
            this.offsetX = -this.width / 4;
            this.canvas.running = true;
            (new Thread(this.canvas)).start();
            return;
         }

         // Exit closes and drops the phone-book store, the sync queue and the local account store
         // before telling the platform the MIDlet is destroyed.
         if("退出".equals(this.menuItems[this.menuSelected])) {
            if(this.app.phonebookStore != null) {
               this.app.phonebookStore.store.closeStore();
               this.app.phonebookStore = null;
            }

            if(this.app.syncContext != null) {
               this.app.syncContext.store.closeStore();
               this.app.syncContext = null;
            }

            if(this.app.localStore != null) {
               this.app.localStore.store.closeStore();
               this.app.localStore = null;
            }

            this.midlet.notifyDestroyed();
            return;
         }
      } else if(this.viewState == 6) {
         // Action entries are matched by substring in this order: call, SMS, new, edit, delete,
         // then the invitation label. The leading digits therefore play no part in the match.
         if(this.actionItems[this.actionSelected].indexOf("打电话") != -1) {
            Vector phones = this.buildPhoneList();
            int size;
            // One number is dialled at once, several open the state 9 picker starting at the
            // first, and none does nothing.
            if((size = phones.size()) == 1) {
               this.contactStore.dial(((Phone)phones.elementAt(0)).getNumber());
               return;
            }

            if(size > 1) {
               this.phoneIndex = 0;
               this.changeView(9, 1, -this.width / 4);
            }
            return;
         }

         // An SMS needs a non-empty mobile number; SendSmsForm is given the contact's name and
         // that number.
         if(this.actionItems[this.actionSelected].indexOf("发短信") != -1) {
            String mobilePhone;
            if((mobilePhone = this.contacts[this.selectedIndex - 1].info.getMobilePhone()) != null && !mobilePhone.equals("")) {
               new SendSmsForm(this.contacts[this.selectedIndex - 1].info.getName(), this.contacts[this.selectedIndex - 1].info.getMobilePhone(), this.midlet);
               return;
            }
            return;
         }

         if(this.actionItems[this.actionSelected].indexOf("新建") != -1) {
            // While AppMain.importingContacts is set, create, edit and delete do nothing.
            // drawActionMenu greys those entries out in that case.
            if(AppMain.importingContacts) {
               return;
            }

            // viewState goes back to the list before the form opens, so the list, not the action
            // menu, is the current view while the form is up.
            this.viewState = 1;
            new ContactEditForm(null, this.contactStore, this.midlet, this);
            return;
         }

         if(this.actionItems[this.actionSelected].indexOf("编辑") != -1) {
            if(AppMain.importingContacts) {
               return;
            }

            this.viewState = 1;
            new ContactEditForm(this.contacts[this.selectedIndex - 1], this.contactStore, this.midlet, this);
            return;
         }

         if(this.actionItems[this.actionSelected].indexOf("删除") != -1) {
            if(AppMain.importingContacts) {
               return;
            }

            // deleting makes handleKey ignore keys during the synchronous delete.
            this.deleting = true;
            this.viewState = 1;
            this.deleteContact();
            this.deleting = false;
            return;
         }

         // Invitations need an account, a contact name and a non-empty mobile number; the form is
         // then made current on the display.
         if(this.actionItems[this.actionSelected].indexOf(AppMain.invitation.getMenu()) != -1) {
            if(this.account != null) {
               String name = this.contacts[this.selectedIndex - 1].info.getName();
               String mobilePhone = this.contacts[this.selectedIndex - 1].info.getMobilePhone();
               this.account.getFullName();
               this.account.getPhoneNumber();
               if(name != null && mobilePhone != null && !mobilePhone.equals("")) {
                  InvitationForm form = new InvitationForm(this, name, mobilePhone);
                  this.midlet.display.setCurrent(form);
                  return;
               }
               return;
            }

            this.showAlert("友情提示", "您需要注册才能使用该功能!");
            return;
         }
      } else if(this.viewState == 9) {
         // phoneIndex indexes the same list that drawCallScreen showed. Both build it with
         // buildPhoneList in the fixed order mobile, home, work.
         Phone phone = (Phone)this.buildPhoneList().elementAt(this.phoneIndex);
         this.contactStore.dial(phone.getNumber());
      }
   }

   /**
    * Back key. The list goes to the main menu sliding up, and the menu goes back to the list. The
    * action menu and the detail view also return to the list, and the number picker returns to the
    * action menu. The input, about and profile views return to the menu, while prompts 10 and 11
    * return to 2 and 7 without a slide.
    */
   private void handleBack() {
      if(this.viewState == 1) {
         this.changeView(2, 3, -this.height / 4);
      } else if(this.viewState != 6 && this.viewState != 8) {
         if(this.viewState == 2) {
            this.changeView(1, 4, this.height / 4);
         } else if(this.viewState != 4 && this.viewState != 3 && this.viewState != 7 && this.viewState != 5) {
            if(this.viewState == 9) {
               this.changeView(6, 2, this.height / 4);
            } else if(this.viewState == 10) {
               this.viewState = 2;
            } else if(this.viewState == 11) {
               this.viewState = 7;
            }
         } else {
            this.changeView(2, 2, this.height / 4);
         }
      } else {
         this.changeView(1, 4, 0);
      }

   }

   public final void handleKey(int key) {
      // The previous key code is kept so multi-tap can tell a repeat of the same key from a new
      // key.
      int previousKey = this.lastKey;
      this.lastKey = key;
      // While a worker task or a delete is running every key is dropped, though lastKey is already
      // updated.
      if(!this.busyFlag && !this.deleting) {
         // Only key 225 closes an alert; other keys just repaint.
         if(this.alertShowing) {
            if(key == 225) {
               this.alertShowing = false;
            }

            this.canvas.repaint();
         } else if(this.viewState == 1 && this.emptyList) {
            if(key != -201 && key != 225) {
               if(key == -202) {
                  this.handleBack();
               }
            } else {
               new ContactEditForm(null, this.contactStore, this.midlet, this);
            }

            this.canvas.repaint();
         } else if(this.viewState == 2 && (key == 221 || key == 222)) {
            this.menuSelected = this.menuList.moveSelection(key);
            this.canvas.repaint();
         } else if(this.viewState == 8 && (key == 221 || key == 222)) {
            this.detailList.moveSelection(key);
            this.canvas.repaint();
         } else if(this.viewState == 4 && this.helpPanel != null && (key == 221 || key == 222)) {
            ScrollList panel = this.helpPanel;
            if(panel.scrolling) {
               if(key == 221) {
                  if(panel.firstRow > 0) {
                     --panel.firstRow;
                     --panel.lastRow;
                  }
               } else if(key == 222 && panel.lastRow != panel.labels.length - 1) {
                  ++panel.firstRow;
                  ++panel.lastRow;
               }
            }

            this.canvas.repaint();
         } else {
            // Key -201 confirms in the current view. States 2, 6 and 9 use handleSelect; the
            // others are handled here.
            if(key == -201) {
               if(this.viewState != 2 && this.viewState != 6 && this.viewState != 9) {
                  if(this.viewState == 1 || this.viewState == 8) {
                     // From the list or the detail view this opens the action menu with the first
                     // action selected, after wrapping the contact's blog text for drawDetail. The
                     // wrap width leaves room for the face image and margins: at 240 px wide with
                     // a 48 px face it is 240 - 5 - 10 - 48 = 177.
                     if(this.selectedIndex != 0) {
                        this.actionSelected = 0;
                        this.actionFirst = 0;
                        String blogText;
                        if((blogText = this.contacts[this.selectedIndex - 1].getBlogText()) == null) {
                           blogText = "(未签名)";
                        }

                        this.statusLines = AppMain.wrapText(blogText, this.width - 5 * this.width / 240 - 10 - this.faceImage.getWidth(), AppMain.smallFont);
                        // Clearing actionsInit makes drawActionMenu recompute how many action rows
                        // fit for this contact.
                        this.actionsInit = false;
                        this.changeView(6, 3, -this.height / 4);
                     }
                  } else if(this.viewState == 5) {
                     // viewState returns to the list first, so the list is shown once any alert
                     // below is closed.
                     this.viewState = 1;
                     // fieldValues is filled by setFieldValues from the edit form. Null or empty
                     // text saves nothing. A non-empty signature is saved locally, and it is
                     // uploaded only when an account exists; a failed save is told instead.
                     if(this.fieldValues != null) {
                        this.signatureText = this.fieldValues[0];
                        if(this.signatureText != null && !this.signatureText.equals("")) {
                           Miniblog miniblog = new Miniblog();
                           miniblog.setMessageText(this.signatureText);

                           boolean failed = true;
                           try {
                              this.miniblogStore.saveString(this.signatureText);
                              failed = false;
                           } catch (RecordStoreNotOpenException e) {
                           } catch (RecordStoreFullException e) {
                           } catch (IOException e) {
                           } catch (RecordStoreException e) {
                           }

                           // The miniblog store opened by the signature view is closed whether or
                           // not the save worked.
                           this.miniblogStore.closeStore();
                           if(failed) {
                              this.showAlert("保存失败", "您的签名没有保存，请重试!");
                           } else if(this.account == null) {
                              this.showAlert("友情提示", "您的签名已经保存在本地，如果需要共享给您的朋友，请注册登录！");
                           } else {
                              (new SignatureUploader(this, miniblog)).start();
                           }
                        }
                     }
                  } else if(this.viewState == 7) {
                     // The profile is written to the store only when it has a birthday. The prompt
                     // or alert below is shown either way, unless writing it failed.
                     boolean failed = false;
                     if(this.profile != null && this.profile.getBirthday() != null) {
                        this.profileStore = new ProfileStore();

                        failed = true;
                        try {
                           this.profileStore.saveProfile(this.profile);
                           failed = false;
                        } catch (RecordStoreNotOpenException e) {
                        } catch (RecordStoreFullException e) {
                        } catch (IOException e) {
                        } catch (RecordStoreException e) {
                        }

                        this.profileStore.store.closeStore();
                     }

                     if(failed) {
                        this.showAlert("保存失败", "您的信息没有保存，请重试!");
                     } else if(this.account == null) {
                        this.showAlert("友情提示", "您的信息更新已经保存在本地，登录后可以同步给您的好友。");
                     } else {
                        // With an account, state 11 asks whether to send the change to friends.
                        // There, -201 starts a ProfileSyncThread with 0 and -202 returns to state
                        // 7.
                        this.viewState = 11;
                     }
                  } else if(this.viewState == 11) {
                     (new ProfileSyncThread(this, 0)).start();
                     this.viewState = 7;
                  } else if(this.viewState == 3) {
                     // Empty feedback sends nothing. Otherwise it needs an account and runs in a
                     // FeedbackSubmitThread under busyFlag.
                     if(this.fieldValues != null && this.fieldValues[0] != null && !this.fieldValues[0].equals("")) {
                        if(this.account == null) {
                           this.showAlert("提交失败", "您还没有注册帐号！");
                        } else {
                           this.busyFlag = true;
                           (new FeedbackSubmitThread(this, this.fieldValues[0])).start();
                        }
                     }
                  } else if(this.viewState == 10) {
                     (new ValidationSmsThread(this)).start();
                     // In state 10, confirming starts the ValidationSmsThread and returns to the
                     // main menu at once.
                     this.viewState = 2;
                  }
               } else {
                  this.handleSelect();
               }
            } else if(key == -202) {
               this.handleBack();
            } else if(key == 222) {
               // Key 222 moves forward in each view; key 221 below moves back.
               if(this.viewState == 5) {
                  ++this.signFocus;
                  if(this.signFocus == 7) {
                     this.signFocus = 0;
                  }
               } else if(this.viewState == 7) {
                  this.profileList.moveSelection(222);
               } else if(this.viewState == 6) {
                  // Scrolling action window: with 6 actions and rowsFitted 4 the window is 0..3.
                  // Forward from 3 moves it to 1..4 and selects 4, and forward from 5 with window
                  // 2..5 wraps to 0 with window 0..3. Without scrolling, the selection wraps from
                  // actionLast to 0.
                  if(this.scrollable) {
                     if(this.actionSelected == this.actionLast) {
                        if(this.actionLast == this.actionCount - 1) {
                           this.actionSelected = 0;
                           this.actionFirst = 0;
                           this.actionLast = this.rowsFitted - 1;
                        } else {
                           ++this.actionSelected;
                           ++this.actionFirst;
                           ++this.actionLast;
                        }
                     } else {
                        ++this.actionSelected;
                     }
                  } else if(this.actionSelected == this.actionLast) {
                     this.actionSelected = 0;
                  } else {
                     ++this.actionSelected;
                  }
               } else if(this.viewState == 9) {
                  ++this.phoneIndex;
                  if(this.phoneIndex == this.phoneCount) {
                     this.phoneIndex = 0;
                  }
               } else if(this.listScrollable) {
                  // Contact window: with 10 contacts and 7 rows, forward from 7 with window 1..7
                  // gives window 2..8 and selection 8. Forward from 10 resets to window 1..7 and
                  // selection 1. Short lists simply wrap from the last contact to the first.
                  if(this.selectedIndex == this.lastVisible && this.lastVisible < this.contactCount) {
                     ++this.firstVisible;
                     ++this.lastVisible;
                  }

                  if(this.selectedIndex >= this.contactCount) {
                     this.firstVisible = 1;
                     this.lastVisible = this.visibleRows;
                     this.selectedIndex = 1;
                  } else {
                     ++this.selectedIndex;
                  }
               } else if(this.selectedIndex == this.contactCount) {
                  this.selectedIndex = 1;
               } else {
                  ++this.selectedIndex;
               }
            } else if(key == 221) {
               if(this.viewState == 5) {
                  --this.signFocus;
                  if(this.signFocus < 0) {
                     this.signFocus += 7;
                  }
               } else if(this.viewState == 7) {
                  this.profileList.moveSelection(221);
               } else if(this.viewState == 6) {
                  if(this.scrollable) {
                     // Back at the top of a scrolling action window wraps to the end: with 6
                     // actions and 4 rows, selection 0 becomes 5 with window 2..5.
                     if(this.actionSelected == this.actionFirst) {
                        if(this.actionFirst == 0) {
                           this.actionLast = this.actionCount - 1;
                           this.actionSelected = this.actionLast;
                           this.actionFirst = this.actionLast - this.rowsFitted + 1;
                        } else {
                           --this.actionSelected;
                           --this.actionFirst;
                           --this.actionLast;
                        }
                     } else {
                        --this.actionSelected;
                     }
                  } else if(this.actionSelected == 0) {
                     this.actionSelected = this.actionLast;
                  } else {
                     --this.actionSelected;
                  }
               } else if(this.viewState == 9) {
                  --this.phoneIndex;
                  if(this.phoneIndex < 0) {
                     this.phoneIndex = this.phoneCount - 1;
                  }
               } else if(this.listScrollable) {
                  // Back at the first contact jumps to the end: with 10 contacts and 7 rows this
                  // gives window 4..10 and selection 10. A short list wraps to lastVisible, which
                  // then equals contactCount.
                  if(this.firstVisible == this.selectedIndex && this.firstVisible > 1) {
                     --this.firstVisible;
                     --this.lastVisible;
                  }

                  if(this.selectedIndex <= 1) {
                     this.firstVisible = this.contactCount - this.visibleRows + 1;
                     this.lastVisible = this.contactCount;
                     this.selectedIndex = this.contactCount;
                  } else {
                     --this.selectedIndex;
                  }
               } else if(this.selectedIndex == 1) {
                  this.selectedIndex = this.lastVisible;
               } else {
                  --this.selectedIndex;
               }
            } else if(key == 223) {
               // Left/right step infoColumn through the six info columns drawn by
               // drawContactField, wrapping within 0..5. This is ignored while a letter search is
               // running.
               if(this.viewState == 1 && !this.keyInFlight) {
                  this.animating = true;
                  this.columnTipShowing = true;
                  this.lastKeyTime = System.currentTimeMillis();
                  --this.infoColumn;
                  if(this.infoColumn < 0) {
                     this.infoColumn += 6;
                  }

                  (new PinyinSortThread(this)).start();
               }
            } else if(key == 224) {
               if(this.viewState == 1 && !this.keyInFlight) {
                  this.animating = true;
                  this.columnTipShowing = true;
                  this.lastKeyTime = System.currentTimeMillis();
                  ++this.infoColumn;
                  if(this.infoColumn > 5) {
                     this.infoColumn -= 6;
                  }

                  (new PinyinSortThread(this)).start();
               }
            } else if(key == 225) {
               if(this.viewState == 1) {
                  // Key 225 on the list opens the detail view. The blog text is wrapped as for the
                  // action menu, and detailList is rebuilt with seven further fields (birthday,
                  // organisation, position, email, blog, QQ, MSN) whose values may be null.
                  if(this.selectedIndex != 0 && this.contacts != null) {
                     String blogText;
                     if((blogText = this.contacts[this.selectedIndex - 1].getBlogText()) == null) {
                        blogText = "(未签名)";
                     }

                     this.statusLines = AppMain.wrapText(blogText, this.width - 5 * this.width / 240 - 10 - this.faceImage.getWidth(), AppMain.smallFont);
                     String[] labels = new String[]{"生日:", "公司:", "职位:", "邮箱:", "博客:", "QQ:", "MSN:"};
                     String birthday = formatBirthday(this.contacts[this.selectedIndex - 1].info.getBirthday());
                     String organization = this.contacts[this.selectedIndex - 1].info.getOrganization();
                     String position = this.contacts[this.selectedIndex - 1].info.getPosition();
                     String email = this.contacts[this.selectedIndex - 1].info.getEmail();
                     String website = this.contacts[this.selectedIndex - 1].info.getWebsite();
                     String qq = this.contacts[this.selectedIndex - 1].info.getQq();
                     String msn = this.contacts[this.selectedIndex - 1].info.getMsn();
                     String[] values = new String[]{birthday, organization, position, email, website, qq, msn};
                     this.detailList = new ScrollList(this.mainGraphics, labels, values, this.width, this.height, 30);
                     this.detailList.alignment = Graphics.TOP | Graphics.LEFT;
                     this.changeView(8, 3, -this.height / 4);
                  }
               } else if(this.viewState != 2 && this.viewState != 6) {
                  // In the profile view, key 225 starts a ProfileSyncThread with 1, which needs an
                  // account.
                  if(this.viewState == 7) {
                     if(this.account == null) {
                        this.showAlert("更新失败", "您还没有注册帐号！");
                     } else {
                        (new ProfileSyncThread(this, 1)).start();
                     }
                  } else {
                     InputForm form;
                     // In state 3, key 225 opens an InputForm given this screen and the
                     // fieldValues array. In state 8 it opens the contact editor for the selected
                     // contact. In state 5 it opens the signature form, which gets the stored text
                     // only when signatureSet is raised and otherwise a fresh empty array.
                     if(this.viewState == 3) {
                        this.fieldLabels = new String[]{"请输入评论:"};
                        this.fieldValues = new String[]{""};
                        form = new InputForm(this, "建议/意见", this.fieldLabels, this.fieldValues, new int[]{0});
                        this.midlet.display.setCurrent(form);
                     } else if(this.viewState == 8) {
                        this.viewState = 1;
                        new ContactEditForm(this.contacts[this.selectedIndex - 1], this.contactStore, this.midlet, this);
                     } else if(this.viewState == 5) {
                        this.fieldLabels = new String[]{"签名"};
                        if(this.signatureSet) {
                           this.fieldValues[0] = this.signatureText;
                           form = new InputForm(this, "签名", this.fieldLabels, this.fieldValues, new int[]{0});
                        } else {
                           form = new InputForm(this, "签名", this.fieldLabels, new String[]{""}, new int[]{0});
                        }

                        this.midlet.display.setCurrent(form);
                     }
                  }
               } else {
                  this.handleSelect();
               }
            } else if(this.viewState == 1) {
               if(this.contacts == null || this.contacts.length == 0) {
                  return;
               }

               // Remaining keys on the list are letter keys: codes 202..209 map to letter index
               // 0..7, and any other code is ignored. An empty list ignores them too.
               int letterKey = key - 202;
               if(letterKey < 0 || letterKey > keyLetters.length - 1) {
                  return;
               }

               // multi-tap: presses within 500 ms cycle through the letters of the key
               long now = System.currentTimeMillis();
               // Multi-tap: a press more than 500 ms after the previous one, or after another
               // key, starts over at the key's first letter. A quicker press of the same key steps
               // to the next letter and wraps after letterCycles letters. For example, pressing
               // index 5 five times quickly gives P, Q, R, S, P.
               if(this.lastKeyTime == 0L) {
                  this.lastChar = keyLetters[letterKey];
                  this.pressCount = 1;
               } else if(now - this.lastKeyTime > 500L || key != previousKey) {
                  this.lastChar = keyLetters[letterKey];
                  this.pressCount = 1;
               } else {
                  ++this.pressCount;
                  this.lastChar = (char)(keyLetters[letterKey] + (this.pressCount - 1) % letterCycles[letterKey]);
               }

               this.lastKeyTime = now;
               // Only the first press of a burst starts a PinyinSortThread. Later presses only
               // update lastChar and lastKeyTime, which getLastChar and getLastKeyTime expose,
               // until resetPinyinState clears keyInFlight.
               if(!this.keyInFlight) {
                  this.keyInFlight = true;
                  this.letterMode = true;
                  (new PinyinSortThread(this)).start();
               }
            } else if(this.viewState == 6) {
               // In the action menu, keys 201..206 pick actions 1..6 directly, matching the digits
               // in the labels.
               int item = 0;
               switch(key) {
               case 201:
                  item = 1;
                  break;
               case 202:
                  item = 2;
                  break;
               case 203:
                  item = 3;
                  break;
               case 204:
                  item = 4;
                  break;
               case 205:
                  item = 5;
                  break;
               case 206:
                  item = 6;
                  break;
               default:
                  break;
               }

               // item stays 0 for other codes, and this check rejects it.
               if(item < 1 || item > this.actionItems.length) {
                  return;
               }

               this.actionSelected = item - 1;
               this.handleSelect();
            } else {
               // Any other key in states 7, 3 and 5 opens the matching form: the profile form, the
               // feedback form or the signature form.
               Form form;
               if(this.viewState == 7) {
                  form = new ProfileForm("个人资料", this.profile, this, this.midlet);
                  this.midlet.display.setCurrent(form);
               } else if(this.viewState == 3) {
                  this.fieldLabels = new String[]{"请输入评论:"};
                  this.fieldValues = new String[]{""};
                  form = new InputForm(this, "建议/意见", this.fieldLabels, this.fieldValues, new int[]{0});
                  this.midlet.display.setCurrent(form);
               } else if(this.viewState == 5) {
                  this.fieldLabels = new String[]{"签名"};
                  if(this.signatureSet) {
                     this.fieldValues[0] = this.signatureText;
                     form = new InputForm(this, "签名", this.fieldLabels, this.fieldValues, new int[]{0});
                  } else {
                     form = new InputForm(this, "签名", this.fieldLabels, new String[]{""}, new int[]{0});
                  }

                  this.midlet.display.setCurrent(form);
               }
            }

            // Every handled key ends in a repaint, except where an ignored letter or action key
            // returns early.
            this.canvas.repaint();
         }
      }
   }

   /**
    * Paints one frame. While busy or an alert is showing nothing is painted. During a slide only
    * the offset moves; otherwise the current view is drawn, with states 10 and 11 drawn inline
    * here.
    */
   public final void drawScreen() {
      if(!this.busyFlag && !this.alertShowing) {
         // Each frame moves the offset 20 px. Once the offset reaches the screen width or height,
         // the slide state is reset, the canvas loop is stopped, and a repaint draws the new view
         // normally. A slide started at -60 on a 240 px wide screen ends after (240 - 60) / 20 = 9
         // frames.
         if(this.redrawNeeded) {
            if(this.slideState == 1) {
               this.offsetX -= 20;
               ScrollBackground.scrollHorizontal(this.offsetX);
            } else if(this.slideState == 2) {
               this.offsetX += 20;
               ScrollBackground.scrollHorizontal(this.offsetX);
            } else if(this.slideState == 3) {
               this.offsetY -= 20;
               ScrollBackground.scrollVertical(this.offsetY);
            } else if(this.slideState == 4) {
               this.offsetY += 20;
               ScrollBackground.scrollVertical(this.offsetY);
            }

            if(this.offsetX >= this.width || this.offsetX <= -this.width || this.offsetY >= this.height || this.offsetY <= -this.height) {
               this.redrawNeeded = false;
               this.slideState = 0;
               this.offsetX = 0;
               this.offsetY = 0;
               this.canvas.running = false;
               this.canvas.repaint();
               return;
            }
         } else if(this.viewState == 1) {
            this.drawContactList();
         } else if(this.viewState == 8) {
            this.drawDetailScreen();
         } else if(this.viewState == 2) {
            this.drawMainMenu();
         } else if(this.viewState == 3) {
            this.drawCommentInput();
         } else if(this.viewState == 4) {
            this.drawAboutScreen();
         } else if(this.viewState == 5) {
            this.drawSignatureInput();
         } else if(this.viewState == 6) {
            this.drawActionMenu();
         } else if(this.viewState == 7) {
            this.drawProfileEdit();
         } else if(this.viewState == 11) {
            // The prompt sits on a strip of promptBgImage at the bottom, drawn at every x from 0
            // to width - 1. The title and wrapped text are inset 15 px on a 240 px screen.
            int top = this.height - this.promptBgImage.getHeight();

            for(int x = 0; x < this.width; ++x) {
               this.mainGraphics.drawImage(this.promptBgImage, x, top, Graphics.TOP | Graphics.LEFT);
            }

            int margin = 15 * this.width / 240;
            String[] lines = AppMain.wrapText("点击\"确定\"，您可以把您的信息变更同步给您的好友，\"确定\"or\"取消\"？", this.width - (margin << 1), AppMain.smallFont);
            top += 10;
            this.mainGraphics.setColor(this.highlightColor);
            this.mainGraphics.setFont(AppMain.mediumFont);
            this.mainGraphics.drawString("信息已保存", margin, top, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.setColor(6316128);
            this.mainGraphics.setFont(AppMain.smallFont);
            int lineY = top + AppMain.mediumFont.getHeight();

            for(int i = 0; i < lines.length; ++i) {
               this.mainGraphics.drawString(lines[i], margin, lineY, Graphics.TOP | Graphics.LEFT);
               lineY += AppMain.smallFont.getHeight() + 3;
            }

            this.drawSoftKeys(null, "确定", null, "取消");
         } else if(this.viewState == 9) {
            this.drawCallScreen();
         } else if(this.viewState == 10) {
            int top = this.height - this.promptBgImage.getHeight();

            for(int x = 0; x < this.width; ++x) {
               this.mainGraphics.drawImage(this.promptBgImage, x, top, Graphics.TOP | Graphics.LEFT);
            }

            int margin = 15 * this.width / 240;
            String[] lines = AppMain.wrapText("实名的火种更安全！验证手机号码，才能和朋友自动保持联系。验证需要发验证码短信给系统，火种没有任何收费，是否继续？", this.width - (margin << 1), AppMain.smallFont);
            top += 10;
            this.mainGraphics.setColor(this.highlightColor);
            this.mainGraphics.setFont(AppMain.mediumFont);
            this.mainGraphics.drawString("验证您的手机", margin, top, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.setColor(6316128);
            this.mainGraphics.setFont(AppMain.smallFont);
            int lineY = top + AppMain.mediumFont.getHeight();

            for(int i = 0; i < lines.length; ++i) {
               this.mainGraphics.drawString(lines[i], margin, lineY, Graphics.TOP | Graphics.LEFT);
               lineY += AppMain.smallFont.getHeight() + 3;
            }

            this.drawSoftKeys(null, "继续", null, "取消");
         }

      }
   }

   private static String nullToEmpty(String text) {
      return text == null?"":text;
   }

   /**
    * Cuts text to fit maxWidth pixels; null gives an empty string. Text that already fits is
    * returned unchanged. Otherwise the cut starts at maxWidth / charWidth characters and grows one
    * character at a time until it is at least maxWidth wide, then ".." is appended. With maxWidth
    * 48 and charWidth 12 the cut starts at 4 characters.
    */
   private String ellipsize(String text, int maxWidth) {
      if(text == null) {
         return "";
      } else {
         Font font = AppMain.smallFont;
         int length = maxWidth / this.charWidth;
         if(font.stringWidth(text) <= maxWidth) {
            return text;
         } else {
            String cut;
            for(cut = text.substring(0, length); font.stringWidth(cut) < maxWidth; cut = text.substring(0, length)) {
               ++length;
            }

            return cut + "..";
         }
      }
   }

   /**
    * Formats a date in GMT+8 as year, month and day with Chinese unit characters. Calendar.MONTH
    * is 0-based, hence +1. Returns null for null, so callers wrap the result in nullToEmpty.
    */
   private static String formatBirthday(Date date) {
      if(date == null) {
         return null;
      } else {
         Calendar calendar;
         (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone("GMT+8"));
         calendar.setTime(date);
         String text = calendar.get(Calendar.YEAR) + "年";
         int month = calendar.get(Calendar.MONTH) + 1;
         text = text + (month <= 12?month:month - 12) + "月";
         text += calendar.get(Calendar.DAY_OF_MONTH);
         return text + "日";
      }
   }

   /**
    * Draws the second column of a list row for the 1-based position index. infoColumn picks the
    * field: 0 location, 1 blog text, 2 mobile, 3 position and organisation, 4 birthday, 5
    * constellation.
    */
   private void drawContactField(int x, int y, int index) {
      this.mainGraphics.setFont(AppMain.smallFont);
      String text;
      switch(this.infoColumn) {
      case 0:
         text = nullToEmpty(this.contacts[index - 1].info.getLocation());
         break;
      case 1:
         if(this.contacts[index - 1].getBlogText() == null) {
            // This placeholder is drawn in a different colour from real text, as the check after
            // ellipsize shows.
            text = "(未填msn/qq)";
         } else {
            text = nullToEmpty(this.contacts[index - 1].getBlogText());
         }
         break;
      case 2:
         text = nullToEmpty(this.contacts[index - 1].info.getMobilePhone());
         break;
      case 3:
         String position;
         if((position = this.contacts[index - 1].info.getPosition()) == null) {
            text = nullToEmpty(this.contacts[index - 1].info.getOrganization());
         } else {
            text = position + " " + nullToEmpty(this.contacts[index - 1].info.getOrganization());
         }
         break;
      case 4:
         text = nullToEmpty(formatBirthday(this.contacts[index - 1].info.getBirthday()));
         break;
      case 5:
         text = nullToEmpty(this.contacts[index - 1].info.getConstellation());
         break;
      default:
         text = nullToEmpty(this.contacts[index - 1].info.getLocation());
      }

      // The field may use all the width to the right of x and is cut to fit with ellipsize.
      String shown = this.ellipsize(text, this.width - x);
      if(this.infoColumn == 1 && "(未填msn/qq)".equals(shown)) {
         this.mainGraphics.setColor(3487029);
         this.mainGraphics.drawString(shown, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         this.mainGraphics.setColor(6316128);
         this.mainGraphics.drawString(shown, x, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Fills the screen, then draws backgroundImage at every x from the left edge, tiling it along
    * the top.
    */
   private void drawBackground() {
      this.mainGraphics.setColor(1052688);
      this.mainGraphics.fillRect(0, 0, this.width, this.height);

      for(int x = 0; x < this.width; ++x) {
         this.mainGraphics.drawImage(this.backgroundImage, x, 0, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void drawLogo() {
      // Centres the logo horizontally and within the top fifth of the screen.
      this.mainGraphics.drawImage(this.logoImage, (this.width - this.logoImage.getWidth()) / 2, (this.height / 5 - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the bottom bar 20 px above the bottom edge, with optional icons at both ends and the
    * left text placed after the done icon's width. The right text is positioned from its length
    * times charWidth, as if every character were full-width. rightText must not be null, though
    * the left text may be. With width 240, a 20 px back icon, charWidth 12 and a two-character
    * label, the right text starts at 240 - 5 - 20 - 24 - 5 = 186.
    */
   private void drawSoftKeys(Image leftIcon, String leftText, Image rightIcon, String rightText) {
      this.mainGraphics.setColor(7434609);
      this.mainGraphics.setFont(AppMain.smallFont);
      int margin = 5 * this.width / 240;
      if(leftIcon != null) {
         this.mainGraphics.drawImage(leftIcon, margin, this.height - 20, Graphics.TOP | Graphics.LEFT);
      }

      if(rightIcon != null) {
         this.mainGraphics.drawImage(rightIcon, this.width - margin - this.backIcon.getWidth(), this.height - 20, Graphics.TOP | Graphics.LEFT);
      }

      if(leftText != null) {
         this.mainGraphics.drawString(leftText, margin + 5 + this.doneIcon.getWidth(), this.height - 20, Graphics.TOP | Graphics.LEFT);
      }

      this.mainGraphics.drawString(rightText, this.width - margin - this.backIcon.getWidth() - this.charWidth * rightText.length() - 5, this.height - 20, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Paints state 1. A header row shows the status text, at most five ideographs wide, and the
    * signature. Below come rows firstVisible..lastVisible with the selected one taller, then the
    * soft keys and any letter or column tip. An empty list shows a single new-contact row instead.
    */
   private void drawContactList() {
      this.mainGraphics.setColor(1315860);
      this.mainGraphics.fillRect(0, 0, this.width, this.height);
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.setColor(4932676);
      this.mainGraphics.fillRect(0, this.rowHeight, this.width, this.rowGap);
      this.mainGraphics.setColor(12632256);
      String status = this.ellipsize(this.statusText, this.charWidth * 5);
      this.mainGraphics.drawString(status, 10 * this.width / 240, (this.rowHeight - AppMain.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      this.mainGraphics.setColor(6316128);
      this.mainGraphics.drawString(this.ellipsize(this.signatureText, this.width - this.charWidth * 5), 10 * this.width / 240 + AppMain.smallFont.stringWidth(status) + 10, (this.rowHeight - AppMain.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      if(this.contacts != null && this.contacts.length != 0) {
         int top = this.rowHeight;

         // Rows are rowHeight + rowGap apart, and after the selected row top grows by the extra
         // height so later rows move down. With 30 px rows, a 1 px gap and a 40 px expanded row,
         // rows start at 30, 61 (selected) and 102.
         for(int index = this.firstVisible; index <= this.lastVisible; ++index) {
            if(this.selectedIndex == index) {
               int rowY = top + (index - this.firstVisible) * (this.rowHeight + this.rowGap);
               this.mainGraphics.setColor(this.highlightColor);
               this.mainGraphics.fillRect(0, rowY, this.width, this.expandedHeight);
               this.mainGraphics.setColor(4932676);
               this.mainGraphics.fillRect(0, rowY + this.expandedHeight, this.width, this.rowGap);
               this.mainGraphics.setColor(3157293);
               String name;
               if((name = this.contacts[this.selectedIndex - 1].info.getName()) == null || name.equals("")) {
                  name = "未命名";
               }

               // Names are cut to four ideographs wide.
               String shownName = this.ellipsize(name, this.charWidth << 2);
               int nameY = rowY + this.rowGap;
               this.mainGraphics.setFont(AppMain.mediumFont);
               // A non-zero contactHID marks the contact with the sign icon.
               if(this.contacts[this.selectedIndex - 1].info.getContactHID() != 0L) {
                  this.mainGraphics.drawImage(this.signIcon, 2, rowY + 2, Graphics.TOP | Graphics.LEFT);
               }

               this.mainGraphics.drawString(shownName, 4 + this.nameX, nameY, Graphics.TOP | Graphics.LEFT);
               this.mainGraphics.setFont(AppMain.smallFont);
               // The second column starts to the right of the icon and five ideographs of name; in
               // the selected row the mobile number goes under the name.
               this.drawContactField(4 + this.signIcon.getWidth() + this.charWidth * 5, rowY + (this.rowHeight - AppMain.smallFont.getHeight()) / 2 + 2, this.selectedIndex);
               String mobilePhone = this.contacts[this.selectedIndex - 1].info.getMobilePhone();
               if(mobilePhone != null) {
                  this.mainGraphics.drawString(this.contacts[this.selectedIndex - 1].info.getMobilePhone(), 0 + this.nameX + 4, nameY + AppMain.mediumFont.getHeight(), Graphics.TOP | Graphics.LEFT);
               }

               top += this.expandedHeight - this.rowHeight;
            } else {
               int rowY = top + (index - this.firstVisible) * (this.rowHeight + this.rowGap);
               this.mainGraphics.setColor(2959914);
               this.mainGraphics.fillRect(0, rowY, this.width, this.rowHeight);
               this.mainGraphics.setColor(4932676);
               this.mainGraphics.fillRect(0, rowY, this.width, this.rowGap);
               this.mainGraphics.setColor(12632256);
               String name;
               if((name = this.contacts[index - 1].info.getName()) == null || name.equals("")) {
                  name = "未命名";
               }

               String shownName = this.ellipsize(name, this.charWidth << 2);
               if(this.contacts[index - 1].info.getContactHID() != 0L) {
                  this.mainGraphics.drawImage(this.signIcon, 2, rowY + (this.rowHeight - AppMain.smallFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               }

               this.mainGraphics.drawString(shownName, 0 + this.nameX + 4, rowY + (this.rowHeight - AppMain.smallFont.getHeight()) / 2 + 2, Graphics.TOP | Graphics.LEFT);
               this.drawContactField(4 + this.signIcon.getWidth() + this.charWidth * 5, rowY + (this.rowHeight - AppMain.smallFont.getHeight()) / 2 + 2, index);
            }
         }

         this.mainGraphics.setColor(7434609);
         this.mainGraphics.setFont(AppMain.smallFont);
         this.mainGraphics.drawString("查看", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
         this.drawSoftKeys(this.opIcon, "操作", this.menuIcon, "菜单");
         // Letter or column tip: a strip image is clipped to the tip background's box and shifted
         // left by frame * frameWidth so one frame shows. The abc strip has 26 frames indexed by
         // lastChar - 'A'. The slide strip has 6 frames indexed by infoColumn; a 180 px strip
         // gives 30 px frames, and column 2 is drawn at tipX - 60. The images are loaded once, on
         // first use.
         if(this.letterMode || this.columnTipShowing) {
            Image strip = null;
            int frame = 0;
            int frameWidth = 0;

            try {
               if(this.letterMode) {
                  if(this.abcImage == null) {
                     this.abcImage = Image.createImage("/abc.png");
                  }

                  strip = this.abcImage;
                  frame = this.lastChar - 65;
                  frameWidth = strip.getWidth() / 26;
               } else {
                  if(this.slideImage == null) {
                     this.slideImage = Image.createImage("/slide.png");
                  }

                  strip = this.slideImage;
                  frame = this.infoColumn;
                  frameWidth = strip.getWidth() / 6;
               }

               if(this.slideBgImage == null) {
                  this.slideBgImage = Image.createImage("/slideBg.png");
               }
            } catch (IOException e) {
            }

            // The tip box is centred horizontally and placed 40 px down on a 320 px screen.
            int tipX = (this.width - this.slideBgImage.getWidth()) / 2;
            int tipY = 40 * this.height / 320;
            int tipWidth = this.slideBgImage.getWidth();
            int tipHeight = this.slideBgImage.getHeight();
            this.mainGraphics.setClip(tipX, tipY, tipWidth, tipHeight);
            this.mainGraphics.drawImage(this.slideBgImage, tipX, tipY, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.drawImage(strip, tipX - frameWidth * frame, tipY, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.setClip(0, 0, this.width, this.height);
         }
      } else {
         Font font = AppMain.mediumFont;
         this.mainGraphics.setFont(font);
         int left = 10 * this.width / 240;
         int rowY = this.rowHeight + this.rowGap;
         this.mainGraphics.setColor(11645350);
         this.mainGraphics.fillRect(0, rowY, this.width, this.expandedHeight);
         this.mainGraphics.setColor(4932676);
         this.mainGraphics.fillRect(0, rowY + this.expandedHeight, this.width, this.rowGap);
         this.mainGraphics.setColor(3157293);
         // Two short lines draw a plus sign at the row's left.
         this.mainGraphics.drawLine(left, rowY + this.expandedHeight / 2, left + 4, rowY + this.expandedHeight / 2);
         this.mainGraphics.drawLine(left + 2, rowY + this.expandedHeight / 2 - 2, left + 2, rowY + this.expandedHeight / 2 + 2);
         this.mainGraphics.drawString("新建联系人", left + 10, rowY + (this.expandedHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         this.drawSoftKeys(this.opIcon, "选择", this.menuIcon, "菜单");
      }
   }

   /**
    * Paints the contact header shared by states 6, 8 and 9: face image, name, the wrapped
    * statusLines, then a rounded box with one row per phone number. Returns the y just below the
    * box plus 10, where callers start their own content. With 30 px rows, two numbers and a box
    * top of 100, it returns 170.
    */
   private int drawDetail() {
      this.drawBackground();
      this.mainGraphics.setFont(AppMain.mediumFont);
      this.mainGraphics.setColor(12632256);
      int left = 5 * this.width / 240;
      int top = 5 * this.height / 320;
      String name;
      if((name = this.contacts[this.selectedIndex - 1].info.getName()) == null || name.equals("")) {
         name = "未命名";
      }

      this.contacts[this.selectedIndex - 1].info.getMobilePhone();
      this.mainGraphics.drawImage(this.faceImage, left, top, Graphics.TOP | Graphics.LEFT);
      int textX = left + this.faceImage.getWidth() + 5;
      int nameY = top + 5;
      this.mainGraphics.drawString(name, textX, nameY, Graphics.TOP | Graphics.LEFT);
      int faceBottom = top + this.faceImage.getHeight();
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.setColor(6710886);
      int lineY = nameY + AppMain.mediumFont.getHeight();

      for(int i = 0; i < this.statusLines.length; ++i) {
         this.mainGraphics.drawString(this.statusLines[i], textX, lineY, Graphics.TOP | Graphics.LEFT);
         lineY += AppMain.smallFont.getHeight();
      }

      // The phone box begins 5 px below whichever is lower, the face image or the text.
      int bottom = faceBottom > lineY?faceBottom:lineY;
      bottom += 5;
      Vector phones = this.buildPhoneList();
      int phoneRowHeight = 30 * this.height / 320;
      int size;
      if((size = phones.size()) != 0) {
         int boxLeft = 15 * this.width / 240;
         int textLeft = 20 * this.width / 240;
         this.mainGraphics.setColor(3487029);
         this.mainGraphics.setFont(AppMain.smallFont);
         // Box rows are 30 px at 320 px height, scaled by height, and separated by lines except
         // after the last.
         this.mainGraphics.fillRoundRect(boxLeft, bottom, this.width - (boxLeft << 1), phoneRowHeight * size, 10 * this.width / 240, 10 * this.width / 240);
         int textOffset = (phoneRowHeight - AppMain.smallFont.getHeight()) / 2;

         for(int i = 0; i < size; ++i) {
            Phone phone = (Phone)phones.elementAt(i);
            String label = "";
            String phoneType = phone.getPhoneType();
            String number = phone.getNumber();
            if("mobilePhone".equals(phoneType)) {
               label = "手机:";
            } else if("homePhone".equals(phoneType)) {
               label = "宅电:";
            } else if("workPhone".equals(phoneType)) {
               label = "办公电话:";
            }

            this.mainGraphics.setColor(10526880);
            this.mainGraphics.drawString(label, textLeft, bottom + phoneRowHeight * i + textOffset, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.drawString(number, textLeft + AppMain.smallFont.stringWidth(label) + 2, bottom + phoneRowHeight * i + textOffset, Graphics.TOP | Graphics.LEFT);
            if(i != size - 1) {
               this.mainGraphics.setColor(4473924);
               this.mainGraphics.drawLine(boxLeft, bottom + phoneRowHeight * (i + 1), this.width - boxLeft - 1, bottom + phoneRowHeight * (i + 1));
            }
         }
      }

      return bottom + (phoneRowHeight * phones.size() + 10);
   }

   /**
    * Phone picker. Painting also stores phoneCount, which up/down in state 9 use to wrap
    * phoneIndex. Any type other than mobile or home is labelled as a work number.
    */
   private void drawCallScreen() {
      int top = this.drawDetail();
      int margin = 15 * this.width / 240;
      int barY = this.height - this.promptBgImage.getHeight();

      for(int x = 0; x < this.width; ++x) {
         this.mainGraphics.drawImage(this.promptBgImage, x, barY, Graphics.TOP | Graphics.LEFT);
      }

      this.mainGraphics.setColor(this.highlightColor);
      this.mainGraphics.setFont(AppMain.mediumFont);
      this.mainGraphics.drawString("呼叫", margin, top + 5, Graphics.TOP | Graphics.LEFT);
      int listY = top + AppMain.mediumFont.getHeight();
      listY += 15;
      this.mainGraphics.setFont(AppMain.smallFont);
      Vector phones = this.buildPhoneList();
      // phoneCount is refreshed on every paint.
      this.phoneCount = phones.size();
      int lineHeight = AppMain.smallFont.getHeight();

      for(int i = 0; i < this.phoneCount; ++i) {
         Phone phone;
         String phoneType = (phone = (Phone)phones.elementAt(i)).getPhoneType();
         String label;
         if(phoneType.equals("mobilePhone")) {
            label = "手机:";
         } else if(phoneType.equals("homePhone")) {
            label = "宅电:";
         } else {
            label = "办公电话:";
         }

         String number = phone.getNumber();
         // The highlighted number is drawn on a full-width bar.
         if(i == this.phoneIndex) {
            this.mainGraphics.setColor(this.highlightColor);
            this.mainGraphics.fillRect(0, listY + i * lineHeight, this.width, lineHeight);
            this.mainGraphics.setColor(0);
            this.mainGraphics.drawString(label, margin, listY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.drawString(number, margin + AppMain.smallFont.stringWidth(label) + 2, listY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
         } else {
            this.mainGraphics.setColor(10526880);
            this.mainGraphics.drawString(label, margin, listY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            this.mainGraphics.drawString(number, margin + AppMain.smallFont.stringWidth(label) + 2, listY + i * lineHeight, Graphics.TOP | Graphics.LEFT);
         }
      }

      this.mainGraphics.setColor(8947848);
      this.drawSoftKeys(null, "呼叫", null, "返回");
   }

   /**
    * Paints state 6: the contact header from drawDetail, then below it the window
    * actionFirst..actionLast of actions, with the selected one highlighted and lines between the
    * others.
    */
   private void drawActionMenu() {
      int top = this.drawDetail();
      int margin = 15 * this.width / 240;
      if(!this.actionsInit) {
         this.actionsInit = true;
         this.actionFirst = 0;
         // Computed once per entry into state 6. With height 320, a header ending at 170 and 35 px
         // rows, (320 - 20 - 170) / 35 = 3 rows fit, so the six actions scroll with window 0..2.
         this.rowsFitted = (this.height - 20 - top) / this.rowHeight;
         if(this.rowsFitted >= this.actionCount) {
            this.scrollable = false;
            this.actionFirst = 0;
            this.actionLast = this.actionCount - 1;
         } else {
            this.scrollable = true;
            this.actionFirst = 0;
            this.actionLast = this.rowsFitted - 1;
         }
      }

      this.mainGraphics.setFont(AppMain.smallFont);
      int textOffset = (this.rowHeight - AppMain.smallFont.getHeight()) / 2;

      for(int i = this.actionFirst; i <= this.actionLast; ++i) {
         // While AppMain.importingContacts is set, the create, edit and delete rows are drawn greyed out,
         // including when highlighted. handleSelect ignores them.
         if(AppMain.importingContacts) {
            if(this.actionItems[i].indexOf("新建") == -1 && this.actionItems[i].indexOf("编辑") == -1 && this.actionItems[i].indexOf("删除") == -1) {
               if(i == this.actionSelected) {
                  this.mainGraphics.setColor(this.highlightColor);
                  this.mainGraphics.fillRect(margin, top + (i - this.actionFirst) * this.rowHeight, this.width - (margin << 1), this.rowHeight);
                  this.mainGraphics.setColor(0);
                  this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
               } else {
                  this.mainGraphics.setColor(4473924);
                  this.mainGraphics.drawLine(margin, top + (i - this.actionFirst + 1) * this.rowHeight, this.width - margin, top + (i - this.actionFirst + 1) * this.rowHeight);
                  this.mainGraphics.setColor(10526880);
                  this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
               }
            } else if(i == this.actionSelected) {
               // editing actions are shown greyed out
               this.mainGraphics.setColor(2631720);
               this.mainGraphics.fillRect(margin, top + (i - this.actionFirst) * this.rowHeight, this.width - (margin << 1), this.rowHeight);
               this.mainGraphics.setColor(5263440);
               this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
            } else {
               this.mainGraphics.setColor(4473924);
               this.mainGraphics.drawLine(margin, top + (i - this.actionFirst + 1) * this.rowHeight, this.width - margin, top + (i - this.actionFirst + 1) * this.rowHeight);
               this.mainGraphics.setColor(5263440);
               this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
            }
         } else if(i == this.actionSelected) {
            this.mainGraphics.setColor(this.highlightColor);
            this.mainGraphics.fillRect(margin, top + (i - this.actionFirst) * this.rowHeight, this.width - (margin << 1), this.rowHeight);
            this.mainGraphics.setColor(0);
            this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
         } else {
            this.mainGraphics.setColor(4473924);
            this.mainGraphics.drawLine(margin, top + (i - this.actionFirst + 1) * this.rowHeight, this.width - margin, top + (i - this.actionFirst + 1) * this.rowHeight);
            this.mainGraphics.setColor(10526880);
            this.mainGraphics.drawString(this.actionItems[i], 50 * this.width / 240, top + (i - this.actionFirst) * this.rowHeight + textOffset, Graphics.TOP | Graphics.LEFT);
         }
      }

      this.mainGraphics.setColor(7434609);
      this.mainGraphics.drawString("确定", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      this.drawSoftKeys(this.doneIcon, "选择", this.backIcon, "返回");
   }

   /**
    * Main menu: background, logo, menu list and soft keys.
    */
   private void drawMainMenu() {
      this.drawBackground();
      this.drawLogo();
      this.menuList.paint();
      this.drawSoftKeys(this.doneIcon, "选择", this.backIcon, "取消");
   }

   /**
    * Builds the selected contact's numbers in the fixed order mobile, home, work. A mobile number
    * is added whenever it is not null, even if empty, while home and work numbers are added only
    * when non-empty. drawDetail, drawCallScreen and handleSelect each rebuild the list, so
    * phoneIndex refers to the same order in all of them.
    */
   private Vector buildPhoneList() {
      Vector phones = new Vector();
      String mobilePhone = this.contacts[this.selectedIndex - 1].info.getMobilePhone();
      String workPhone = this.contacts[this.selectedIndex - 1].info.getWorkPhone();
      String homePhone = this.contacts[this.selectedIndex - 1].info.getHomePhone();
      if(mobilePhone != null) {
         Phone phone = new Phone();
         phone.setPhoneType("mobilePhone");
         phone.setNumber(mobilePhone);
         phones.addElement(phone);
      }

      if(homePhone != null && !homePhone.equals("")) {
         Phone phone = new Phone();
         phone.setPhoneType("homePhone");
         phone.setNumber(homePhone);
         phones.addElement(phone);
      }

      if(workPhone != null && !workPhone.equals("")) {
         Phone phone = new Phone();
         phone.setPhoneType("workPhone");
         phone.setNumber(workPhone);
         phones.addElement(phone);
      }

      return phones;
   }

   private void drawDetailScreen() {
      int top = this.drawDetail();
      int margin = 15 * this.width / 240;
      // Layout is applied only while the list is not yet active, placing it right under the
      // contact header.
      if(!this.detailList.active) {
         this.detailList.layout(margin, top);
      }

      this.detailList.paint();
      this.mainGraphics.setColor(7434609);
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.drawString("编辑", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      this.drawSoftKeys(this.opIcon, "操作", this.backIcon, "返回");
   }

   /**
    * Paints state 7. Field values are reloaded from profile each frame and handed to profileList,
    * and the list is laid out under the title only while it is not yet active.
    */
   private void drawProfileEdit() {
      this.drawBackground();
      this.drawLogo();
      this.mainGraphics.setColor(37578);
      this.mainGraphics.drawString("请完善您的资料", this.width / 2 - (this.charWidth << 2), this.height / 10 + this.logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
      if(this.profile != null) {
         this.loadProfileFields(this.profile);
      }

      this.profileList.values = this.fieldValues;
      if(!this.profileList.active) {
         this.profileList.layout(15 * this.width / 240, this.height / 10 + this.logoImage.getHeight() / 2 + AppMain.smallFont.getHeight());
      }

      this.profileList.paint();
      this.mainGraphics.setColor(7434609);
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.drawString("更新", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      this.drawSoftKeys(this.doneIcon, "保存", this.backIcon, "返回");
   }

   /**
    * Paints state 5: the value set through setFieldValues replaces the box text on every frame,
    * and null keeps the text given to setup.
    */
   private void drawSignatureInput() {
      if(this.fieldValues != null) {
         this.inputBox.setText(this.fieldValues[0]);
      }

      this.inputBox.paint();
      this.mainGraphics.setColor(7434609);
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.drawString("输入", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      this.drawSoftKeys(this.doneIcon, "确定", this.backIcon, "取消");
   }

   /**
    * Paints state 3 the same way as the signature view, with a send label on the left soft key.
    */
   private void drawCommentInput() {
      if(this.fieldValues != null) {
         this.inputBox.setText(this.fieldValues[0]);
      }

      this.inputBox.paint();
      this.mainGraphics.setColor(7434609);
      this.mainGraphics.setFont(AppMain.smallFont);
      this.mainGraphics.drawString("输入", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      this.drawSoftKeys(this.doneIcon, "发送", this.backIcon, "返回");
   }

   /**
    * Paints state 4: the intro text, wrapped to the margins, is joined with the six feature lines.
    * helpPanel is set up once, on first paint, with rows of small-font height plus 10, and scrolls
    * only when the lines outnumber the rows that fit. Later paints draw its current window clipped
    * to the panel.
    */
   private void drawAboutScreen() {
      this.drawBackground();
      this.drawLogo();
      int margin = 15 * this.width / 240;
      int y = this.height / 5 - 10;
      this.mainGraphics.setColor(4473924);
      this.mainGraphics.drawLine(3, y, this.width - 3, y);
      y += 10;
      this.mainGraphics.setColor(8947848);
      this.mainGraphics.setFont(AppMain.mediumFont);
      this.mainGraphics.drawString("关于火种电话本", margin, y, Graphics.TOP | Graphics.LEFT);
      int textTop = y + AppMain.mediumFont.getHeight();
      Font font = AppMain.smallFont;
      this.mainGraphics.setColor(4473924);
      this.mainGraphics.setFont(font);
      String[] intro;
      int length = (intro = AppMain.wrapText("火种是一款最好用的电话本,免费,主要功能有三个:", this.width - (margin << 1), font)).length;
      String[] features = new String[]{"1 备份电话本:", "  一次备份,永不丢失", "2 同步好友信息:", "  丰富您电话本保存的信息", "3 带签名的电话本:", "  随时更加了解您的朋友"};
      String[] lines = new String[length + features.length];

      for(int i = 0; i < length; ++i) {
         lines[i] = intro[i];
      }

      for(int i = 0; i < features.length; ++i) {
         lines[length + i] = features[i];
      }

      if(this.helpPanel == null) {
         this.helpPanel = new ScrollList(this.mainGraphics, font, lines);
         ScrollList panel = this.helpPanel;
         int viewHeight = this.height - textTop - 20;
         int lineHeight = AppMain.smallFont.getHeight() + 10;
         panel.selected = 0;
         panel.originY = textTop;
         panel.width = this.width;
         panel.height = viewHeight;
         panel.fullWidth = this.width;
         panel.fullHeight = this.height;
         panel.lineHeight = lineHeight;
         panel.textOffset = (lineHeight - panel.font.getHeight()) / 2;
         // Rows that fit the panel; a 200 px panel with 24 px rows holds 8.
         panel.visibleRows = viewHeight / lineHeight;
         if(panel.labels.length > panel.visibleRows) {
            panel.scrolling = true;
         }

         panel.firstRow = 0;
         panel.lastRow = panel.scrolling?panel.visibleRows - 1:panel.labels.length - 1;
         System.out.println("init");
      }

      ScrollList panel;
      (panel = this.helpPanel).graphics.setFont(panel.font);
      panel.graphics.setColor(4473924);
      panel.graphics.setClip(0, panel.originY, panel.width, panel.height);

      // Only rows firstRow..lastRow are drawn, each lineHeight below the last, inside the clip.
      for(int row = panel.firstRow; row <= panel.lastRow; ++row) {
         panel.graphics.drawString(panel.labels[row], 15 * panel.fullWidth / 240, panel.originY + panel.lineHeight * (row - panel.firstRow) + panel.textOffset, Graphics.TOP | Graphics.LEFT);
      }

      panel.graphics.setClip(0, 0, panel.fullWidth, panel.fullHeight);
      this.drawSoftKeys(null, null, this.backIcon, "返回");
   }

   public final void repaint() {
      this.canvas.repaint();
   }

   public final ContactController getContactStore() {
      return this.contactStore;
   }

   public final AppContext getApp() {
      return this.app;
   }

   /**
    * Input forms hand their text back here; the state 3 and 5 handlers read fieldValues[0], and
    * drawProfileEdit replaces the array from profile.
    */
   public final void setFieldValues(String[] values) {
      this.fieldValues = values;
   }

   /**
    * requestRedraw, startSlideBack and setOffsetX let another object start a slide on this screen.
    * Slide 2 raises offsetX by 20 px per frame until it reaches the width.
    */
   public final void requestRedraw() {
      this.redrawNeeded = true;
   }

   public final void startSlideBack() {
      this.slideState = 2;
   }

   public final void setOffsetX(int offset) {
      this.offsetX = offset;
   }

   /**
    * Inserts a new record at the selected position, pushing the selected contact and all after it
    * down one, so the new record becomes the highlighted one. The first record of an empty list
    * forms a one-entry window. Null records are ignored.
    */
   public final void addContact(ContactRecord record) {
      if(record != null) {
         if(this.emptyList) {
            this.emptyList = false;
            this.contacts = new ContactRecord[1];
            this.contacts[0] = record;
            this.firstVisible = 1;
            this.lastVisible = 1;
            this.contactCount = 1;
            return;
         }

         ContactRecord[] updated = new ContactRecord[this.contactCount + 1];
         // selectedIndex -1 puts the record first and sets the positions to 0.
         if(this.selectedIndex == -1) {
            updated[0] = record;
            ++this.contactCount;
            this.selectedIndex = 0;
            this.firstVisible = 0;
            this.lastVisible = 0;
            this.contacts = updated;
            return;
         }

         // For example, contacts A, B, C with selection 2 become A, new, B, C.
         for(int i = 0; i < this.selectedIndex - 1; ++i) {
            updated[i] = this.contacts[i];
         }

         updated[this.selectedIndex - 1] = record;

         for(int i = this.selectedIndex; i < this.contactCount + 1; ++i) {
            updated[i] = this.contacts[i - 1];
         }

         // A list shorter than the window grows the window by one; a list that filled it exactly
         // becomes scrollable, with the window kept at 1..visibleRows.
         if(this.contactCount < this.visibleRows) {
            ++this.lastVisible;
         } else if(this.contactCount == this.visibleRows) {
            this.firstVisible = 1;
            this.lastVisible = this.visibleRows;
            this.listScrollable = true;
         }

         ++this.contactCount;
         this.contacts = updated;
      }

   }

   public final void setProfile(Profile profile) {
      this.profile = profile;
   }

   public final void setContacts(ContactRecord[] contacts) {
      this.contacts = contacts;
   }

   public final ContactRecord[] getContacts() {
      return this.contacts;
   }

   public final void setReloadFlag() {
      this.reloadRequested = true;
   }

   /**
    * Cancels the progress view, waits 150 ms, then clears busyFlag and repaints so painting and
    * key handling resume.
    */
   private void endBusy() {
      if(this.busyTask != null) {
         this.busyTask.cancel();

         try {
            Thread.sleep(150L);
         } catch (InterruptedException e) {
         }

         this.busyTask = null;
      }

      this.busyFlag = false;
      this.canvas.repaint();
   }

   /**
    * Sets alertShowing, which stops painting and key handling until key 225, then shows an
    * AlertView on the main graphics.
    */
   void showAlert(String title, String message) {
      this.alertShowing = true;
      (new AlertView(this.mainGraphics, title, message, this.width, this.height, "确定")).show();
      this.canvas.repaint();
   }

   /**
    * Deletes the selected contact from the store and from the pending change list, then removes it
    * from the array and adjusts the window. A store error is told in an alert and the contact
    * stays in the list.
    */
   private void deleteContact() {
      // The contact serial number identifies the record both in the store and in the change queue.
      long contactSN = this.contacts[this.selectedIndex - 1].info.getContactSN();
      boolean removed = false;

      try {
         ContactController controller = this.contactStore;
         controller.deleteRecord(contactSN);
         AbstractContactList changes;
         ContactSnapshot snapshot;
         // record the deletion in the pending change list
         if((snapshot = (changes = controller.app.getSyncContext().queue).findById(contactSN)) != null) {
            // An existing queue entry is removed. If its status was 3, a status 2 entry takes its
            // place; any other status is just dropped. With no entry at all, a status 2 entry is
            // added.
            int status = snapshot.status;
            changes.remove(snapshot);
            if(status == 3) {
               ContactSnapshot deleted = new ContactSnapshot();
               deleted.contactSN = contactSN;
               deleted.status = 2;
               changes.add(deleted);
            }
         } else {
            ContactSnapshot deleted = new ContactSnapshot();
            deleted.contactSN = contactSN;
            deleted.status = 2;
            changes.add(deleted);
         }
         removed = true;
      } catch (InvalidRecordIDException e) {
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      } catch (Exception e) {
      }

      if(!removed) {
         this.showAlert("删除失败", "联系人删除失败，请重试!");
         return;
      }

      // Removing the only contact empties the list, and the empty-list view then shows the
      // new-contact row.
      if(this.contacts.length == 1) {
         this.selectedIndex = 1;
         this.firstVisible = 0;
         this.lastVisible = 0;
         this.contactCount = 0;
         this.contacts = null;
         this.emptyList = true;
      } else {
         ContactRecord[] remaining = new ContactRecord[this.contacts.length - 1];

         for(int i = 0; i < this.selectedIndex - 1; ++i) {
            remaining[i] = this.contacts[i];
         }

         for(int i = this.selectedIndex - 1; i < this.contactCount - 1; ++i) {
            remaining[i] = this.contacts[i + 1];
         }

         // Updates the window using the count before removal. With at most visibleRows contacts
         // the window shrinks by one, and deleting the bottom row moves the selection up. With
         // exactly one more than fits, the window becomes 1..visibleRows and scrolling stops.
         if(this.contactCount <= this.visibleRows) {
            if(this.selectedIndex == this.lastVisible) {
               --this.selectedIndex;
            }

            --this.lastVisible;
         } else if(this.contactCount == this.visibleRows + 1) {
            this.firstVisible = 1;
            this.lastVisible = this.visibleRows;
            if(this.selectedIndex == this.visibleRows + 1) {
               --this.selectedIndex;
            }

            this.listScrollable = false;
         } else if(this.contactCount == this.selectedIndex) {
            --this.selectedIndex;
            --this.firstVisible;
            --this.lastVisible;
         } else if(this.contactCount - this.firstVisible < this.visibleRows) {
            --this.firstVisible;
            --this.lastVisible;
         }

         --this.contactCount;
         this.contacts = remaining;
      }
   }

   /**
    * Ensures a server session, returning true at once when one is already held. Otherwise it
    * checks for an upgrade, requires an account, logs in and stores the session id. It then
    * applies the result: activation, pending alert message, changed invitation texts and the bound
    * flag. Any login failure shows an alert, ends the busy state and returns false.
    */
   private boolean login() {
      if(SessionHolder.sessionId == null) {
         // A pending upgrade stops login and returns false.
         if((new UpgradeChecker(this.midlet)).checkUpgrade()) {
            return false;
         }

         if(this.account == null) {
            this.showAlert("登录失败", "您还没有注册帐号!");
            this.endBusy();
            return false;
         }

         LoginService loginAction = new LoginService();

         try {
            ILoginResult result = loginAction.login(this.account, AppMain.clientInfo);
            SessionHolder.sessionId = result.getSessionID();
            // The server's binding flag wins; the local account is rewritten only when it differs.
            if(this.account.getActivated() != result.getBindingFlag()) {
               this.account.setActivated(result.getBindingFlag());
               this.app.localStore.updateAccount(this.account);
            }

            AppMain.pendingMessage = result.getAlertMessage();
            InvitationMessage invitation;
            // The invitation configuration is replaced and saved only when the server sent one
            // that differs in menu, prompt or message.
            if((invitation = (InvitationMessage)result.getInvitationMessage()) != null && (!AppMain.invitation.getMenu().equals(invitation.getMenu()) || !AppMain.invitation.getPrompt().equals(invitation.getPrompt()) || !AppMain.invitation.getMessage().equals(invitation.getMessage()))) {
               AppMain.invitation = invitation;
               ConfigureStore saver = new ConfigureStore();
               Configure configure = new Configure();
               configure.setMenu(invitation.getMenu());
               configure.setPrompt(invitation.getPrompt());
               configure.setMessage(invitation.getMessage());
               saver.saveConfigure(configure);
               saver.store.closeStore();
            }

            // A bound account gets a MiniblogTask on a Timer, first after 1 s and then every
            // 600000 ms, which is every ten minutes.
            AppMain.accountBound = result.getBindingFlag();
            if(AppMain.accountBound) {
               (new Timer()).schedule(new MiniblogTask(this.parentScreen), 1000L, 600000L);
            }
         } catch (Exception e) {
            // In debug mode the alert shows the exception text; otherwise it shows a generic
            // message.
            if(AppMain.debugMode) {
               this.showAlert("PhonebookView login", "login:" + e.toString());
            } else {
               this.showAlert("操作失败", "您还没有登录!");
            }

            this.endBusy();
            return false;
         }

         try {
            InvitationManager invitations = new InvitationManager();
            Vector pending;
            // report stored invitations to the server, then clear them
            if((pending = invitations.getInvitations()) != null && pending.size() > 0) {
               // Stored invitations are sent in one "report" call to the report path plus the
               // session id, then deleted. Errors here are ignored, and login still counts as
               // done.
               String url = AppMain.reportPath + SessionHolder.sessionId;
               RpcCall call = new RpcCall("report", new Object[]{"invitation report", pending});
               (new RpcClient(url)).invoke(call);
               invitations.recordStore.deleteAllRecords();
            }

            invitations.close();
         } catch (RecordStoreException e) {
         } catch (IOException e) {
         } catch (Exception e) {
         }
      }

      return true;
   }

   /**
    * These package-level static helpers expose private state and methods of a screen to the
    * worker threads of the package.
    */
   static ProgressView setProgressView(ContactScreen screen, ProgressView view) {
      // Records the progress view so endBusy can cancel it, and returns what it stored.
      screen.busyTask = view;
      return view;
   }

   static ProgressView getProgressView(ContactScreen screen) {
      return screen.busyTask;
   }

   static ProgressListener getProgressListener(ContactScreen screen) {
      return screen.canvas;
   }

   /**
    * Raises busyFlag, which stops key handling and painting until closeProgress calls endBusy.
    */
   static boolean startBusy(ContactScreen screen) {
      screen.busyFlag = true;
      return true;
   }

   static void closeProgress(ContactScreen screen) {
      screen.endBusy();
   }

   static boolean login(ContactScreen screen) {
      return screen.login();
   }

   static void showAlert(ContactScreen screen, String title, String message) {
      screen.showAlert(title, message);
   }

   static ValidationInfo setValidationInfo(ContactScreen screen, ValidationInfo info) {
      screen.validationInfo = info;
      return info;
   }

   /**
    * Switches to the phone verification prompt, which drawScreen paints; confirming there starts
    * ValidationSmsThread.
    */
   static int showValidationPrompt(ContactScreen screen) {
      screen.viewState = 10;
      return 10;
   }

   static IAccount getAccount(ContactScreen screen) {
      return screen.account;
   }

   static ContactController getContactStore(ContactScreen screen) {
      return screen.contactStore;
   }

   /**
    * Returns reloadRequested, set by setReloadFlag.
    */
   static boolean isMiniblogLoaded(ContactScreen screen) {
      return screen.reloadRequested;
   }

   static BaseView getScreen(ContactScreen screen) {
      return screen.parentScreen;
   }

   static boolean isSortPending(ContactScreen screen) {
      return screen.keyInFlight;
   }

   static long getLastKeyTime(ContactScreen screen) {
      return screen.lastKeyTime;
   }

   static ContactRecord[] getContactArray(ContactScreen screen) {
      return screen.contacts;
   }

   static Hashtable getWordCache(ContactScreen screen) {
      return screen.sortIndex;
   }

   static char getLastChar(ContactScreen screen) {
      return screen.lastChar;
   }

   /**
    * Positions set here are 1-based, and drawContactList highlights a contact only when
    * selectedIndex lies within firstVisible..lastVisible.
    */
   static int setSelectedIndex(ContactScreen screen, int index) {
      screen.selectedIndex = index;
      return index;
   }

   static int getSelectedIndex(ContactScreen screen) {
      return screen.selectedIndex;
   }

   static int getItemCount(ContactScreen screen) {
      return screen.contactCount;
   }

   static int getVisibleRows(ContactScreen screen) {
      return screen.visibleRows;
   }

   static int setFirstVisible(ContactScreen screen, int index) {
      screen.firstVisible = index;
      return index;
   }

   static int getFirstVisible(ContactScreen screen) {
      return screen.firstVisible;
   }

   static int setLastVisible(ContactScreen screen, int index) {
      screen.lastVisible = index;
      return index;
   }

   /**
    * Clearing keyInFlight lets the next letter key start a new PinyinSortThread and re-enables the
    * column keys.
    */
   static boolean resetPinyinState(ContactScreen screen) {
      screen.keyInFlight = false;
      return false;
   }

   /**
    * Clearing letterMode hides the letter tip, or lets the column tip show if columnTipShowing is
    * still set.
    */
   static boolean endLetterMode(ContactScreen screen) {
      screen.letterMode = false;
      return false;
   }

   static boolean isSlidePending(ContactScreen screen) {
      return screen.animating;
   }

   /**
    * finishSlide clears animating; resetSlideState below clears columnTipShowing, which hides the
    * column tip.
    */
   static boolean finishSlide(ContactScreen screen) {
      screen.animating = false;
      return false;
   }

   static boolean resetSlideState(ContactScreen screen) {
      screen.columnTipShowing = false;
      return false;
   }
}
