/*
 * Runs the phone-book jobs end to end: the access-point check at first start, list navigation and
 * the details view, call, SMS, invite, add, edit and delete, the about panel, and exit. BOOK
 * supplies the address book and SORTED is the order the list must show. The static helpers read
 * app state by field name through whatever view is current, which lets PhoneBookRulesTest share
 * them. startBook starts and waits for the import, names and contact read the contacts array,
 * queue turns the sync queue into a map, and menu opens the main menu and picks an item by down
 * presses.
 */
package drarevan.product.hozom;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;

import org.junit.Test;

/** Jobs 1, 2, 3, 10 and 12 as a user runs them: access-point check, phone book, contact actions, about, exit. */
public class PhoneBookJobsTest extends PhoneTest {
    /**
     * Started directly by the first test so that the access-point check stays on screen; the other
     * tests go through startPhone, which passes it.
     */
    static final String MIDLET = "drarevan.product.hozom.HozomMid";
    /** Chinese and Latin names, a name given only as family;given, one or several numbers, no mobile. */
    static final String[] BOOK = {
        "张伟|张;伟|mobile:13800000001,home:01062345678,work:01087654321",
        "李娜||mobile:13900000002",
        "Wang Fang||mobile:13700000003",
        "赵敏||home:01011112222",
        "Alice||mobile:13600000004",
        "陈静||mobile:13500000005,work:01033334444",
        "|Bob|work:02155556666",
        "刘洋||mobile:13300000007",
        "黄磊||mobile:13200000008" };
    /** BOOK by the pinyin of the initials: chen huang li liu wang zhang zhao; Latin letters as their own pinyin. */
    static final List<String> SORTED = Arrays.asList("Alice", "Bob", "陈静", "黄磊", "李娜", "刘洋", "Wang Fang", "张伟", "赵敏");

    // ---- helpers shared with PhoneBookRulesTest ----

    /** Writes the address book, passes the access-point check and waits for the background import. */
    static void startBook(PhoneTest t, String... lines) throws IOException {
        t.writeContacts(lines);
        t.startPhone();
        t.imported();
    }

    /**
     * Reads a field of the current view, so callers must already be on the view they mean.
     */
    static Object state(PhoneTest t, String name) { return field(t.view(), name); }

    static List<String> names(PhoneTest t) {
        List<String> names = new ArrayList<>();
        Object[] contacts = (Object[]) state(t, "contacts");
        // A null contacts array yields an empty list rather than failing.
        if (contacts != null) for (Object c : contacts) names.add((String) field(field(c, "info"), "name"));
        return names;
    }

    static Object contact(PhoneTest t, String name) {
        // Returns the info object, not the list entry, and fails with the current names when
        // nothing matches.
        for (Object c : (Object[]) state(t, "contacts")) if (name.equals(field(field(c, "info"), "name"))) return field(c, "info");
        throw new AssertionError(name + " not in " + names(t));
    }

    /** The pending-change queue: contactSN -> status (1 added, 2 deleted, 3 modified). */
    static Map<Object, Object> queue(PhoneTest t) {
        Map<Object, Object> queue = new HashMap<>();
        // Reads app.syncContext.queue.items, so the sync context must already exist; each entry
        // maps its contactSN to its status.
        for (Object s : (List<?>) field(field(field(state(t, "app"), "syncContext"), "queue"), "items")) queue.put(field(s, "contactSN"), field(s, "status"));
        return queue;
    }

    static void waitForList(PhoneTest t) {
        // The list counts as shown when GameScreen's instance is the current displayable and
        // viewState is 1.
        t.phone.waitFor("the list", () -> t.phone.current() == t.appStatic("unnamed.GameScreen", "instance")
                && Integer.valueOf(1).equals(state(t, "viewState")), 10000);
    }

    static void menu(PhoneTest t, int downs) {
        // downs counts items below the first, so 4 reaches about and 6 reaches exit.
        t.phone.press(PhoneHarness.SOFT_RIGHT);
        for (int i = 0; i < downs; i++) t.phone.press(PhoneHarness.DOWN);
        t.phone.press(PhoneHarness.FIRE);
    }

    // ---- the jobs ----

    @Test
    public void firstStartFindsCmwapThroughTheProxyAndEntersTheImportedBook() throws IOException {
        // The book is written, but PhoneHarness.start is called directly so the access-point form
        // appears.
        writeContacts(BOOK);
        phone = PhoneHarness.start(MIDLET);
        assertEquals("接入点自动检测", phone.title());
        // The confirm command only appears once the check has finished.
        phone.waitFor("the access-point check", () -> phone.commands().contains("确定"), 60000);
        assertTrue(phone.screenText(), phone.screenText().contains("接入方式为CMWAP"));
        // netType 0 goes with the CMWAP result here, and 1 goes with the closed-proxy case in the
        // next test.
        assertEquals(0, appStatic("unnamed.AppMain", "netType"));
        phone.command("确定");
        phone.waitFor("the main screen", () -> phone.current() != null && phone.current() == appStatic("unnamed.GameScreen", "instance"), 20000);
        imported();
        assertEquals(SORTED, names(this));
        // Nine queued changes, one for each BOOK entry, show that the import queued every contact
        // for upload.
        assertEquals(9, queue(this).size());
    }

    @Test
    public void closedProxyGivesCmnetAndTheNextStartGoesStraightIn() throws IOException {
        // The proxy points at a port expected to be closed, which leads the check to CMNET,
        // netType 1.
        System.setProperty("hozom.proxy", "127.0.0.1:9");
        startBook(this, BOOK);
        assertEquals(1, appStatic("unnamed.AppMain", "netType"));
        // After the restart the GameScreen shows at once with the stored netType, without the
        // access-point form.
        phone = phone.restart();
        assertEquals("unnamed.GameScreen", phone.current().getClass().getName());
        assertEquals(1, appStatic("unnamed.AppMain", "netType"));
        imported();
        assertEquals(SORTED, names(this));
    }

    @Test
    public void listMovesSwitchesColumnsJumpsByLetterAndOpensTheDetails() throws IOException {
        startBook(this, BOOK);
        // Two downs from the first row give selectedIndex 3, so rows here count from 1.
        phone.press(PhoneHarness.DOWN, PhoneHarness.DOWN);
        assertEquals(3, state(this, "selectedIndex"));
        // From 3, three ups reach 2, then 1, then wrap to 9, the last of nine contacts.
        phone.press(PhoneHarness.UP, PhoneHarness.UP, PhoneHarness.UP); // wraps to the last, window 3..9
        assertEquals(Arrays.asList(9, 3, 9), Arrays.asList(state(this, "selectedIndex"), state(this, "firstVisible"), state(this, "lastVisible")));
        phone.press(PhoneHarness.DOWN); // wraps to the first, window 1..7
        assertEquals(Arrays.asList(1, 1, 7), Arrays.asList(state(this, "selectedIndex"), state(this, "firstVisible"), state(this, "lastVisible")));

        phone.drawnText.clear();
        phone.press(PhoneHarness.RIGHT).screenshot();
        assertTrue(phone.drawnText.contains("(未填msn/qq)")); // column 1: signature
        phone.press(PhoneHarness.RIGHT).screenshot();
        assertTrue(phone.drawnText.contains("13300000007")); // column 2: mobile of 刘洋, an unselected row
        // From column 2, three lefts go to 1, then 0, then wrap to 5, the sixth and last column.
        phone.press(PhoneHarness.LEFT, PhoneHarness.LEFT, PhoneHarness.LEFT);
        assertEquals(5, state(this, "infoColumn")); // wraps: location, signature, mobile, position, birthday, constellation

        // Waits for the column tip to finish animating before the digit presses.
        phone.waitFor("the column tip", () -> !(Boolean) state(this, "animating"), 5000);
        // Four presses of 9 cycle its four letters to Z; selectedIndex 8 is the first Z-initial
        // entry of SORTED, counted from 1.
        phone.press('9', '9', '9', '9'); // W X Y Z
        phone.waitFor("the jump to Z", () -> Integer.valueOf(8).equals(state(this, "selectedIndex")), 5000);
        assertEquals(Arrays.asList(3, 9), Arrays.asList(state(this, "firstVisible"), state(this, "lastVisible")));

        phone.drawnText.clear();
        phone.press(PhoneHarness.FIRE).screenshot();
        // viewState 8 is the details view, which shows every number of the selected contact.
        assertEquals(8, state(this, "viewState"));
        assertTrue(phone.drawnText.toString(), phone.drawnText.containsAll(Arrays.asList("张伟", "01062345678", "01087654321")));
        phone.press(PhoneHarness.SOFT_RIGHT);
        assertEquals(1, state(this, "viewState"));
    }

    @Test
    public void contactActionsCallSendInviteAndAddEditDelete() throws IOException {
        startBook(this, BOOK);
        // With one number, the call goes out at once with no picker.
        phone.press(PhoneHarness.SOFT_LEFT, '1'); // Alice: one number dials at once
        assertEquals(Arrays.asList("tel:13600000004"), phone.platformRequests);
        phone.press(PhoneHarness.SOFT_RIGHT, '9', '9', '9', '9');
        phone.waitFor("张伟", () -> Integer.valueOf(8).equals(state(this, "selectedIndex")), 5000);
        // Three numbers open the picker, viewState 9; one down selects the second number, the home
        // one.
        phone.press(PhoneHarness.SOFT_LEFT, '1'); // three numbers: the picker
        assertEquals(9, state(this, "viewState"));
        phone.press(PhoneHarness.DOWN, PhoneHarness.SOFT_LEFT);
        assertEquals(Arrays.asList("tel:13600000004", "tel:01062345678"), phone.platformRequests);

        // The SMS goes to the selected contact's mobile with the typed body.
        phone.press(PhoneHarness.SOFT_RIGHT, '2');
        assertEquals("发送短信", phone.title());
        fill(null, "你好");
        phone.waitFor("the SMS", () -> read("outbox.txt").equals("13800000001\t你好\n"), 5000);

        phone.drawnText.clear();
        phone.press('3'); // invite without an account
        assertTrue(phone.drawnText.contains("您需要注册才能使用该功能!"));
        // Fire dismisses that notice and 4 opens the add form.
        phone.press(PhoneHarness.FIRE, '4');
        assertEquals("添加联系人", phone.title());
        fill("马丽", "13011112222");
        // The new contact is written to contacts.txt and placed at the selected row, index 7 of
        // the names list.
        assertTrue(read("contacts.txt").contains("\n马丽|马丽|mobile:13011112222|"));
        assertEquals("马丽", names(this).get(7)); // at the selected row
        long sn = (Long) field(contact(this, "马丽"), "contactSN");
        // Status 1 marks the new contact as a pending add.
        assertEquals(1, queue(this).get(sn));
        phone.press('9', '9', '9', '9'); // Z: the sort never looked up 马丽's initial
        // Waiting for keyInFlight to clear before the next press keeps the two jumps separate.
        phone.waitFor("the jump to 张伟", () -> Integer.valueOf(9).equals(state(this, "selectedIndex")) && !(Boolean) state(this, "keyInFlight"), 5000);
        phone.press('9'); // W: the next jump moves too
        phone.waitFor("the jump to Wang Fang", () -> Integer.valueOf(7).equals(state(this, "selectedIndex")), 5000);
        phone.press(PhoneHarness.DOWN); // back to 马丽

        phone.press(PhoneHarness.SOFT_LEFT, '5');
        assertEquals("编辑联系人", phone.title());
        // Editing renames the contact in the same row and rewrites its line in contacts.txt.
        fill("马丽丽");
        assertTrue(read("contacts.txt").contains("\n马丽丽|马丽丽|mobile:13011112222|"));
        assertEquals("马丽丽", names(this).get(7));

        phone.press(PhoneHarness.SOFT_LEFT, '6');
        // After the delete the list equals SORTED again.
        assertEquals(SORTED, names(this));
        assertFalse(read("contacts.txt").contains("马丽"));
        assertFalse(queue(this).containsKey(sn)); // an add not yet sent and its delete cancel out
    }

    @Test
    public void aboutOpensAndScrolls() throws IOException {
        startBook(this, BOOK);
        phone.drawnText.clear();
        // Four downs in the main menu reach the about item, whose panel is viewState 4.
        menu(this, 4);
        phone.screenshot();
        assertEquals(4, state(this, "viewState"));
        assertTrue(phone.drawnText.contains("关于火种电话本"));
        Object panel = state(this, "helpPanel");
        int rows = ((String[]) field(panel, "labels")).length;
        assertEquals(0, field(panel, "firstRow"));
        // Pressing down once per row scrolls to the end: lastRow stops at rows - 1 and firstRow
        // has moved past 0.
        for (int i = 0; i < rows; i++) phone.press(PhoneHarness.DOWN);
        assertEquals(rows - 1, field(panel, "lastRow")); // stops at the last line
        int first = (Integer) field(panel, "firstRow");
        assertTrue(first > 0);
        // One up moves the window back by exactly one row.
        phone.press(PhoneHarness.UP);
        assertEquals(first - 1, field(panel, "firstRow"));
        // The right soft key returns to the main menu, viewState 2.
        phone.press(PhoneHarness.SOFT_RIGHT);
        assertEquals(2, state(this, "viewState"));
    }

    @Test
    public void exitClosesTheStoresAndEndsTheMidlet() throws IOException {
        startBook(this, BOOK);
        Object app = state(this, "app");
        // The three store objects are captured before exit, because exit nulls the app's
        // phonebookStore and localStore references.
        List<Object> stores = Arrays.asList(field(field(app, "phonebookStore"), "store"), field(field(app, "syncContext"), "store"), field(field(app, "localStore"), "store"));
        // Six downs reach exit; afterwards each captured store's own store field is null and the
        // MIDlet has stopped.
        menu(this, 6);
        assertFalse(phone.isRunning());
        for (Object store : stores) assertNull(field(store, "store"));
        assertNull(field(app, "phonebookStore"));
        assertNull(field(app, "localStore"));
    }
}
