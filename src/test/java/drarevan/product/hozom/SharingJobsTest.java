/*
 * Drives the running app through key presses on the emulator, against StubServer, for the sharing
 * jobs and the phone-book sync. It checks the server's records directly and the app's state by
 * reflection on the current view's fields (viewState, busyFlag, alertShowing, contacts,
 * fieldValues). A typical test writes contacts.txt, starts the phone, waits for the import and
 * logs in (startLoggedIn). It then picks a menu entry (menu), presses a key and waits for the work
 * or an alert (done, alert, sync). restartPhone followed by imported checks that a result was kept
 * in the app's stores rather than only in memory.
 */
package drarevan.product.hozom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import server.StubServer;
import server.Wire;

/** Jobs 7 (share my info), 8 (signature), 9 (phone-book sync) and 11 (feedback), then the rules the sync rests on. */
public class SharingJobsTest extends PhoneTest {
    /**
     * Address-book lines as contacts.txt holds them, '|'-separated: display name, family;given
     * name parts (empty for LI), numbers as type:number, and a trailing number.
     */
    private static final String ZHANG = "张伟|张;伟|mobile:13800000000|1", LI = "Li Wei||mobile:13900000000|2",
            WANG = "王芳||mobile:13700000000|3";
    private static final long BIRTHDAY = 315532800000L; // 1980-01-01

    @Test
    public void shareMyInfoSavesUploadsAndDownloadsTheProfile() throws Exception {
        // alice is registered but not verified; her own number differs from every contact's.
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG);
        menu("共享我的信息");
        phone.press(PhoneHarness.FIRE);
        idle();
        phone.press('1'); // a key opens the form
        assertEquals("个人资料", phone.title());
        ((DateField) ((Form) phone.current()).get(3)).setDate(new Date(BIRTHDAY));
        fill(null, null, null, null, "Acme");
        phone.press(PhoneHarness.SOFT_LEFT); // saved locally, then the prompt
        // The first soft-left saves locally and leaves the view in state 11 with the prompt; the
        // second soft-left answers it and starts the upload.
        assertEquals(11, field(view(), "viewState"));
        phone.press(PhoneHarness.SOFT_LEFT);
        done();
        Wire.Obj uploaded = server.account("alice").profile;
        assertEquals("Acme", uploaded.str("organization"));
        assertEquals(BIRTHDAY, ((Date) uploaded.get("birthday")).getTime());
        // The server copy is changed after the upload, so a profile that shows "CTO" can only have
        // come from the download.
        uploaded.put("position", "CTO");
        phone.press(PhoneHarness.FIRE); // downloads it
        done();
        assertEquals("CTO", profileField(6));
        menu("共享我的信息"); // reopening reads the stored profile
        phone.press(PhoneHarness.FIRE);
        idle();
        // Indexes 0 and 1 hold the account's username and phone number; 4 is the birthday in
        // Chinese year-month-day form; 5 and 6 are the organization and position.
        assertEquals(Arrays.asList("alice", "13800000001", "1980年1月1日", "Acme", "CTO"),
                Arrays.asList(profileField(0), profileField(1), profileField(4), profileField(5), profileField(6)));
    }

    @Test
    public void signatureIsKeptUploadedAndFriendsSignaturesAppear() throws Exception {
        // bob's phone number equals LI's number and bob is verified, so Li Wei becomes the friend
        // whose miniblog should appear.
        StubServer.Account bob = account("bob", "13900000000", true);
        bob.miniblogs.add(new Wire.Obj("Miniblog").with("miniblogSN", 1L).with("miniblogText", "在开会").with("timestamp", new Date()));
        account("alice", "13800000001", true);
        startLoggedIn("alice", ZHANG, LI);
        openInput("(更改我的签名)");
        assertEquals("签名", phone.title());
        fill("今天很开心");
        // The drawn text is cleared before the key press so that waitFor only sees text drawn
        // after it.
        phone.drawnText.clear();
        phone.press(PhoneHarness.SOFT_LEFT);
        done();
        List<Wire.Obj> blogs = server.account("alice").miniblogs;
        // The new signature is the last miniblog appended to alice's list on the server.
        assertEquals("今天很开心", blogs.get(blogs.size() - 1).str("miniblogText"));
        phone.waitFor("the signature in the list header", () -> phone.drawnText.contains("今天很开心"), 5000);
        sync(); // the service learns the phone book; then the miniblog task brings the friend's signature
        // MiniblogTask is loaded through the midlet's class loader and run once on this thread
        // with the current view. The app's classes come from that loader, so the test's own copies
        // would be different classes.
        ClassLoader app = phone.midlet().getClass().getClassLoader();
        ((Runnable) Class.forName("unnamed.MiniblogTask", true, app)
                .getConstructor(Class.forName("unnamed.BaseView", true, app)).newInstance(view())).run();
        assertEquals("在开会", blogText("Li Wei"));
        // 张伟's number belongs to no account, so that contact gets no miniblog.
        assertNull(blogText("张伟"));
        phone.drawnText.clear();
        phone.press(PhoneHarness.RIGHT); // the signature column
        phone.waitFor("the friend's signature in the list", () -> phone.drawnText.contains("在开会"), 5000);
        restartPhone();
        // After the restart both signatures must come back from the app's stores.
        imported(); // both were stored
        assertEquals("今天很开心", field(view(), "signatureText"));
        assertEquals("在开会", blogText("Li Wei"));
    }

    @Test
    public void phoneBookSyncBacksUpAndASecondPhoneGetsContactsWithFriendsDetails() throws Exception {
        StubServer.Account bob = account("bob", "13900000000", true);
        // bob's profile details must end up on the Li Wei contact of the second phone, together
        // with bob's id.
        bob.profile = new Wire.Obj("Profile").with("birthday", new Date(BIRTHDAY)).with("organization", "BobCo")
                .with("position", "经理").with("email", "bob@example.com").with("qq", "10001").with("msn", "bob@msn.com");
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG, LI);
        sync();
        assertEquals(names("张伟", "Li Wei"), serverNames());
        assertEquals(0, queued());
        phone.stop();
        // Passing no contacts writes an empty address book, so everything in contacts.txt
        // afterwards comes from the server.
        startLoggedIn("alice"); // a second phone: empty stores and address book, same account
        sync();
        String book = read("contacts.txt");
        assertTrue(book, book.contains("张伟|") && book.contains("|mobile:13800000000|"));
        assertTrue(book, book.contains("Li Wei|") && book.contains("|mobile:13900000000|"));
        Object li = contact("Li Wei");
        assertEquals(Arrays.asList(BIRTHDAY, "BobCo", "经理", "bob@example.com", "10001", "bob@msn.com", bob.id),
                Arrays.asList(((Date) info(li, "birthday")).getTime(), info(li, "organization"), info(li, "position"),
                        info(li, "email"), info(li, "qq"), info(li, "msn"), info(li, "contactHID")));
        // A contact whose number belongs to no account gets 0 as its contactHID.
        assertEquals(0L, info(contact("张伟"), "contactHID"));
    }

    @Test
    public void feedbackReachesTheService() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG);
        openInput("给客服留言");
        assertEquals("建议/意见", phone.title());
        fill("希望增加生日提醒");
        alert(PhoneHarness.SOFT_LEFT, "提交成功");
        // The feedback text arrives on the server exactly once.
        assertEquals(Collections.singletonList("希望增加生日提醒"), server.feedback());
    }

    @Test
    public void withoutAnAccountTheSharingJobsKeepLocallyOrAlert() throws Exception {
        // No account and no login: every job that needs the service must keep its data locally or
        // end in an alert.
        writeContacts(ZHANG);
        startPhone();
        imported();
        menu("共享我的信息");
        phone.press(PhoneHarness.FIRE);
        idle();
        phone.press('1');
        ((DateField) ((Form) phone.current()).get(3)).setDate(new Date(BIRTHDAY));
        fill("张三");
        // Saving without an account shows 友情提示 but still keeps the profile; the FIRE that follows
        // tries a download, which fails.
        alert(PhoneHarness.SOFT_LEFT, "友情提示"); // kept locally
        alert(PhoneHarness.FIRE, "更新失败"); // no download
        menu("共享我的信息");
        phone.press(PhoneHarness.FIRE);
        idle();
        // The locally kept profile is read back when the screen is reopened.
        assertEquals("张三", profileField(0));
        openInput("(更改我的签名)");
        fill("本地签名");
        alert(PhoneHarness.SOFT_LEFT, "友情提示");
        assertEquals("本地签名", field(view(), "signatureText"));
        menu("同步电话本");
        alert(PhoneHarness.FIRE, "同步失败");
        openInput("给客服留言");
        fill("你好");
        alert(PhoneHarness.SOFT_LEFT, "提交失败");
        // Nothing was sent because there was no session.
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void anExpiredSessionLogsInAgain() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG);
        // Replaces the session id with one the server never issued. The feedback and the sync that
        // follow must still succeed, so the app logs in again by itself.
        expireSession();
        openInput("给客服留言");
        fill("第一条");
        alert(PhoneHarness.SOFT_LEFT, "提交成功");
        assertEquals(Collections.singletonList("第一条"), server.feedback());
        expireSession();
        sync();
        assertEquals(names("张伟"), serverNames());
    }

    @Test
    public void aServiceThatKeepsLosingTheSessionEndsEachCallAfterOneRenewal() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG);
        // Swaps the server's session map for one whose put stores nothing, so every session id
        // handed out at login is unknown on the next call.
        java.lang.reflect.Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        sessions.set(server, new java.util.HashMap<String, StubServer.Account>() {
            public StubServer.Account put(String id, StubServer.Account account) {
                // Returning null without storing the entry is what makes every session vanish.
                return null; // every session is lost as soon as it is given
            }
        });
        menu("验证手机号");
        // Each job must end with a 网络错误 alert within the alert wait instead of retrying forever.
        alert(PhoneHarness.FIRE, "网络错误");
        menu("同步电话本");
        alert(PhoneHarness.FIRE, "网络错误");
        openInput("(更改我的签名)");
        fill("今天很开心");
        alert(PhoneHarness.SOFT_LEFT, "网络错误");
        menu("共享我的信息");
        phone.press(PhoneHarness.FIRE);
        idle();
        phone.press('1');
        ((DateField) ((Form) phone.current()).get(3)).setDate(new Date(BIRTHDAY));
        fill("张三");
        // The first soft-left saves locally; the second answers the prompt, and that upload fails.
        phone.press(PhoneHarness.SOFT_LEFT);
        alert(PhoneHarness.SOFT_LEFT, "网络错误");
        openInput("给客服留言");
        fill("你好");
        phone.press(PhoneHarness.SOFT_LEFT);
        // Feedback shows no alert here; the test only waits for the work to end and checks that
        // nothing reached the server.
        done();
        assertTrue(server.feedback().isEmpty());
    }

    // ---- the rules the phone-book sync rests on ----

    @Test
    public void localAddsEditsAndDeletesGoUpOnceAndAnAddThenDeleteCancelsOut() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG, LI, WANG);
        sync();
        // while the app is closed the address book changes: 张伟's number edited, 王芳 deleted, 赵六 added
        writeContacts("张伟|张;伟|mobile:13800000009|1", LI, "赵六||mobile:13600000000|4");
        restartPhone();
        imported();
        assertEquals(3, queued());
        // a contact added and deleted in the app before any sync
        phone.press(PhoneHarness.SOFT_LEFT);
        idle();
        phone.press('4');
        fill("临时", "13500000000");
        select("临时");
        phone.press(PhoneHarness.SOFT_LEFT);
        idle();
        phone.press('6');
        assertFalse(read("contacts.txt").contains("临时"));
        // The count stays 3: an add followed by a delete of the same unsynced contact leaves
        // nothing queued.
        assertEquals(3, queued());
        sync(); // logs in first: no session after a restart
        assertEquals(names("张伟", "Li Wei", "赵六"), serverNames());
        StubServer.Contact zhang = serverContact("张伟");
        assertEquals("13800000009", zhang.info.str("phone"));
        // The server records the edit at a later phonebook version than the contact's addition.
        assertTrue(zhang.changed > zhang.added);
        assertEquals(0, queued());
        int version = server.account("alice").phonebookVersion;
        // With an empty queue the sync must not raise the server's phonebook version.
        sync(); // nothing queued: nothing changes
        assertEquals(version, server.account("alice").phonebookVersion);
    }

    @Test
    public void serverChangesAndDetailsComeBackIntoTheAddressBookAndStores() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG, LI, WANG);
        sync();
        // another device of the account renamed 张伟, deleted 王芳 and added 新人; Li Wei's number became a member's
        StubServer.Account alice = server.account("alice");
        // The version is raised first and each change is stamped with it, so the next sync sees
        // all three as newer than the phone's last sync.
        int version = ++alice.phonebookVersion;
        StubServer.Contact zhang = serverContact("张伟"), wang = serverContact("王芳");
        zhang.info.put("name", "张大伟");
        zhang.changed = version;
        wang.deleted = version;
        StubServer.Contact added = new StubServer.Contact();
        added.info = new Wire.Obj("ContactInfo").with("contactSN", 42L).with("name", "新人").with("phone", "13500000000")
                .with("phoneType", "mobilePhone");
        added.added = added.changed = version;
        // The map key, 42, matches the contact's contactSN, which the phone is expected to store.
        alice.contacts.put(42L, added);
        StubServer.Account bob = account("bob", "13900000000", true);
        bob.profile = new Wire.Obj("Profile").with("organization", "BobCo").with("qq", "10001");
        sync();
        String book = read("contacts.txt");
        // The renamed contact keeps its place first in the file, its number and its trailing 1.
        assertTrue(book, book.startsWith("张大伟|") && book.contains("|mobile:13800000000|1\n"));
        assertTrue(book, book.contains("新人|") && !book.contains("王芳"));
        restartPhone();
        imported(); // the stores hold the same
        assertEquals(0, queued());
        assertEquals(42L, info(contact("新人"), "contactSN"));
        Object li = contact("Li Wei");
        assertEquals(Arrays.asList("BobCo", "10001", bob.id, true), Arrays.asList(info(li, "organization"),
                info(li, "qq"), info(li, "contactHID"), info(li, "friendShip")));
        // Three contacts remain: 张大伟, Li Wei and 新人, with 王芳 gone.
        assertEquals(3, ((Object[]) field(view(), "contacts")).length);
    }

    @Test
    public void aNewHomeNumberFromTheServerReachesTheAddressBookAndIsNotSentBack() throws Exception {
        account("alice", "13800000001", false);
        startLoggedIn("alice", ZHANG);
        sync();
        StubServer.Contact zhang = serverContact("张伟"); // another device of the account gave 张伟 a home number
        // A home number set only on the server must be written into contacts.txt as home:<number>.
        zhang.info.put("homePhone", "01062345678");
        zhang.changed = ++server.account("alice").phonebookVersion;
        sync();
        assertTrue(read("contacts.txt"), read("contacts.txt").contains("home:01062345678"));
        restartPhone();
        imported();
        // After the restart the queue is empty, so importing the rewritten file did not queue the
        // server's own change to be sent back.
        assertEquals(0, queued());
        assertEquals("01062345678", info(contact("张伟"), "homePhone"));
    }

    // ---- helpers ----

    /** Registers an account on the stand-in with the app's own registration call. */
    private StubServer.Account account(String user, String phoneNumber, boolean verified) throws IOException {
        // register returns the server's record of the new account; setting activated afterwards
        // decides whether it counts as verified.
        StubServer.Account a = register(user, "pw", user, phoneNumber);
        a.activated = verified;
        return a;
    }

    /** Starts the phone on this address book and logs in through 登录/注册, back on the list. */
    private void startLoggedIn(String user, String... contacts) throws IOException {
        // The contacts are written before the phone starts, so the import that imported() waits
        // for reads them.
        writeContacts(contacts);
        startPhone();
        imported();
        logIn(user, "pw");
    }

    private void done() {
        // Waits up to 30 seconds for busyFlag to clear, then for the phone to go idle.
        phone.waitFor("the work to end", () -> !(Boolean) field(view(), "busyFlag"), 30000);
        idle();
    }

    /** Opens the main menu and moves to this entry. */
    private void menu(String label) {
        idle();
        // View state 2 is taken to mean the menu is open; otherwise soft-right opens it.
        if ((Integer) field(view(), "viewState") != 2) {
            phone.press(PhoneHarness.SOFT_RIGHT);
            idle();
        }
        List<String> items = Arrays.asList((String[]) field(view(), "menuItems"));
        assertTrue(items.toString(), items.contains(label));
        // DOWN is pressed until the selected entry is the label. The count bound makes a menu that
        // never moves fail instead of looping.
        for (int i = 0; !items.get((Integer) field(view(), "menuSelected")).equals(label); i++) {
            assertTrue("the menu does not move", i < items.size());
            phone.press(PhoneHarness.DOWN);
        }
    }

    /** Opens this menu entry's screen, then its input form. */
    private void openInput(String label) {
        menu(label);
        phone.press(PhoneHarness.FIRE);
        idle();
        phone.press(PhoneHarness.FIRE);
    }

    private void sync() {
        menu("同步电话本");
        phone.press(PhoneHarness.FIRE);
        done();
        // A successful sync leaves no alert showing.
        assertFalse("an alert after the sync", (Boolean) field(view(), "alertShowing"));
    }

    /** Presses the key, waits for the screen's alert with this title and dismisses it. */
    private void alert(int key, String title) {
        phone.drawnText.clear();
        phone.press(key);
        // Waits up to 20 seconds for an alert with this title that is drawn while the view is no
        // longer busy, then dismisses it with FIRE.
        phone.waitFor("the alert " + title, () -> (Boolean) field(view(), "alertShowing") && phone.drawnText.contains(title)
                && !(Boolean) field(view(), "busyFlag"), 20000);
        phone.press(PhoneHarness.FIRE);
    }

    private void select(String name) {
        // selectedIndex is one ahead of the contacts array, so selectedIndex 1 is contacts[0]. At
        // most 10 DOWN presses are tried.
        for (int i = 0; !name.equals(info(((Object[]) field(view(), "contacts"))[(Integer) field(view(), "selectedIndex") - 1], "name")); i++) {
            assertTrue(name + " is not listed", i < 10);
            phone.press(PhoneHarness.DOWN);
        }
    }

    private void expireSession() throws ReflectiveOperationException {
        // Sets the field on the midlet's copy of SessionHolder; the test's own copy is a separate
        // class with its own static field.
        Class.forName("unnamed.SessionHolder", true, phone.midlet().getClass().getClassLoader()).getField("sessionId").set(null, "expired");
    }

    private String profileField(int i) {
        return ((String[]) field(view(), "fieldValues"))[i];
    }

    private Object contact(String name) {
        for (Object c : (Object[]) field(view(), "contacts")) {
            if (name.equals(info(c, "name"))) {
                return c;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static Object info(Object contact, String name) {
        return field(field(contact, "info"), name);
    }

    private Object blogText(String name) {
        Object blog = field(contact(name), "miniblog");
        // A contact without a miniblog yields null rather than failing.
        return blog == null ? null : field(blog, "messageText");
    }

    /** Pending changes in the app's sync queue store. */
    private int queued() throws ReflectiveOperationException {
        // Walks view.app.syncContext.queue and calls its count method by reflection.
        Object queue = field(field(field(view(), "app"), "syncContext"), "queue");
        return (Integer) queue.getClass().getMethod("count").invoke(queue);
    }

    private static Set<String> names(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /** Names of the contacts alive in alice's backed-up phone book. */
    private Set<String> serverNames() {
        Set<String> names = new HashSet<>();
        for (StubServer.Contact k : server.account("alice").contacts.values()) {
            if (k.deleted == 0) {
                names.add(k.info.str("name"));
            }
        }
        return names;
    }

    private StubServer.Contact serverContact(String name) {
        for (StubServer.Contact k : server.account("alice").contacts.values()) {
            // Deleted contacts are searched too; the first one whose name matches is returned.
            if (name.equals(k.info.str("name"))) {
                return k;
            }
        }
        throw new AssertionError(name + " is not on the server");
    }
}
