/*
 * Checks the phone book's rules by driving the app in the emulator or, for the sorter and the
 * contact reader, by calling its classes directly. Most tests start the book from the BOOK lines
 * with startBook. They then read the app's private state through the state, contact, names and
 * queue helpers imported from PhoneBookJobsTest, which reach fields by reflection. The address
 * book is a text file of name|family;given|typed-number lines that the tests rewrite between
 * restarts. Because restart() keeps the record stores, a test can check what a later start loads
 * and what it queues for the server, which is the StubServer started in PhoneTest.
 */
package drarevan.product.hozom;

import static drarevan.product.hozom.PhoneBookJobsTest.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;

import org.junit.Test;

import drarevan.product.hozom.data.ContactInfo;
import drarevan.product.hozom.data.WordInfo;
import server.StubServer;
import server.Wire;
import unnamed.AppMain;
import unnamed.ContactListHolder;
import unnamed.ContactRecord;
import unnamed.ContactSorter;
import unnamed.LexiconStore;
import unnamed.RecordCache;

/** The rules jobs 1-3 rest on: sorting, the later start, multi-tap, the list window, PIM reading, invitations, no network. */
public class PhoneBookRulesTest extends PhoneTest {

    @Test
    public void contactsSortByTheLexiconOrdinalOfTheInitialThenByName() {
        Hashtable<Integer, WordInfo> lexicon = new Hashtable<>();
        // Each pair is a character code and the ordinal it is ranked by; every name below starts
        // with one of these four characters.
        int[][] words = { { '张', 30 }, { '章', 30 }, { 'A', 10 }, { '陈', 20 } }; // 张 and 章 share the pinyin zhang
        for (int[] w : words) {
            WordInfo info = new WordInfo();
            info.setWord(w[0]);
            info.setOrdinal(w[1]);
            lexicon.put(w[0], info);
        }
        List<String> names = Arrays.asList("章子", "张三", "陈静", "Alice", "张伟", "Anna", "章一");
        ContactRecord[] records = new ContactRecord[names.size()];
        for (int i = 0; i < records.length; i++) {
            ContactInfo info = new ContactInfo();
            info.setName(names.get(i));
            records[i] = new ContactRecord(info) { };
        }
        // The sort works in place over the whole array, from index 0 to length-1 inclusive.
        new ContactSorter(lexicon).quickSort(records, 0, records.length - 1, 0);
        List<String> sorted = new ArrayList<>();
        for (ContactRecord r : records) sorted.add(r.info.getName());
        // Ordinals 10, 20 and 30 give the three groups. Inside ordinal 30, 张 and 章 tie, so the
        // order falls back to the names, and 张三, 张伟, 章一, 章子 is their plain char order (张 U+5F20
        // before 章 U+7AE0).
        assertEquals(Arrays.asList("Alice", "Anna", "陈静", "张三", "张伟", "章一", "章子"), sorted);
    }

    @Test
    public void theLexiconStaysOneRecordWhenOneStoreSavesTwice() {
        phone = PhoneHarness.start(MIDLET); // the record stores need a running emulator
        // Points the app's static settings at the stub server before any lookup reaches the
        // network.
        AppMain.serverHost = "127.0.0.1:" + server.port();
        AppMain.setNetType(1);
        LexiconStore lexicon = new LexiconStore();
        lexicon.load();
        lexicon.lookupWords(new Integer[] { (int) '张' });
        // Both saves come from the same store instance, the second one after another word was
        // added.
        lexicon.save();
        lexicon.lookupWords(new Integer[] { (int) '李' });
        lexicon.save();
        // A fresh instance sees only what the saves left in the record store. An empty lookup
        // returns every loaded word, so the key set must be exactly the two looked-up characters.
        LexiconStore next = new LexiconStore();
        next.load();
        assertEquals(new HashSet<>(Arrays.asList((int) '张', (int) '李')), next.lookupWords(new Integer[0]).keySet());
    }

    private void sync() {
        menu(this, 3); // 同步电话本 (account not verified)
        // The sync runs in the background and busyFlag drops when it ends; the wait fails after 20
        // s.
        phone.waitFor("the sync", () -> !(Boolean) state(this, "busyFlag"), 20000);
    }

    /** Rewrites the address-book line starting with from to start with to, or drops it (to null). */
    private void edit(String from, String to) throws IOException {
        List<String> lines = new ArrayList<>();
        // Lines not starting with from are kept as they are. Every line that does is dropped or
        // has only its from prefix replaced, so 张伟|张;伟| becoming 张大伟|张;大伟| keeps its numbers. An
        // empty file stays empty.
        for (String line : read("contacts.txt").split("\n")) if (!line.startsWith(from)) lines.add(line);
        else if (to != null) lines.add(to + line.substring(from.length()));
        writeContacts(lines.toArray(new String[0]));
    }

    /**
     * The contact's serial number, compared across restarts to show that a contact kept its
     * identity.
     */
    private long sn(String name) { return (Long) field(contact(this, name), "contactSN"); }

    @Test
    public void aLaterStartLoadsTheStoresAndQueuesWhatChangedInTheAddressBook() throws Exception {
        startBook(this, BOOK);
        // The serial numbers are taken before the edits, because Wang Fang and 刘洋 are looked up in
        // the queue after they are gone.
        long wang = sn("Wang Fang"), li = sn("李娜"), liu = sn("刘洋");
        edit("张伟|张;伟|", "张大伟|张;大伟|"); // edited, mobile unchanged
        edit("李娜||mobile:13900000002", "李娜||mobile:13900000022"); // edited number
        edit("Wang Fang", null); // deleted
        // The whole current file is passed as one line, so the new contact is appended after it.
        writeContacts(read("contacts.txt"), "张三||mobile:15000000001"); // added
        phone = phone.restart();
        imported();
        assertEquals(Arrays.asList("Alice", "Bob", "陈静", "黄磊", "李娜", "刘洋", "张三", "张大伟", "赵敏"), names(this));
        assertEquals(li, sn("李娜"));
        assertEquals("13900000022", field(contact(this, "李娜"), "mobilePhone"));
        // The queue maps a serial number to a change code. In the expectations, 1 marks a contact
        // not yet sent, 2 a deletion and 3 an edit of a sent contact.
        Map<Object, Object> queue = queue(this);
        assertEquals(1, queue.get(sn("张三")));
        assertEquals(1, queue.get(li)); // not sent yet: an edited add stays an add
        assertFalse(queue.containsKey(wang)); // not sent yet: add and delete cancel out
        // Nothing has been synced yet, so each of the nine listed contacts is queued once and the
        // deleted one is not.
        assertEquals(9, queue.size());

        register("wei", "pw", "王伟", "13812345678");
        logIn("wei", "pw");
        sync();
        // A successful sync empties the queue, so the changes that follow are its only entries.
        assertEquals(Collections.emptyMap(), queue(this));
        edit("李娜||mobile:13900000022", "李娜||mobile:13900000033");
        edit("刘洋", null);
        server.stop(); // the initials were asked for before: they come from the "lexicon" store
        phone = phone.restart();
        imported();
        assertEquals(Arrays.asList("Alice", "Bob", "陈静", "黄磊", "李娜", "张三", "张大伟", "赵敏"), names(this));
        queue = queue(this);
        // The sync sent 李娜, so a new number now queues as an edit (3), while 刘洋's deletion queues
        // as 2 under its old serial number.
        assertEquals(3, queue.get(li));
        assertEquals(2, queue.get(liu));
        assertEquals(2, queue.size());
    }

    @Test
    public void aLaterStartKeepsTheNewHomeAndWorkNumbersOfAContactWhoseMobileStayed() throws Exception {
        startBook(this, BOOK);
        // The mobile stays the same, the home number changes and the work number is dropped from
        // the line.
        edit("张伟|张;伟|mobile:13800000001,home:01062345678,work:01087654321", "张伟|张;伟|mobile:13800000001,home:01069999999");
        phone = phone.restart();
        imported();
        // The stored contact takes the new line's numbers; the work number missing from the line
        // becomes null rather than keeping its old value.
        assertEquals(Arrays.asList("01069999999", null), Arrays.asList(field(contact(this, "张伟"), "homePhone"), field(contact(this, "张伟"), "workPhone")));
    }

    @Test
    public void multiTapCyclesTheLettersOfAKeyAndStartsOverAfterAPause() throws IOException {
        startBook(this, BOOK);
        phone.press('9', '9', '9', '9', '9'); // W X Y Z W
        // With BOOK, selectedIndex counts from 1 in sorted order: Alice 1, Bob 2, 李娜 5, Wang Fang
        // 7, 张伟 8.
        phone.waitFor("the jump to W", () -> Integer.valueOf(7).equals(state(this, "selectedIndex")), 5000);
        assertEquals('W', state(this, "lastChar"));
        phone.press('7', '7', '7', '7'); // P Q R S: no S, the focus stays
        // With no contact under S there is no jump to wait for, so the test waits for key handling
        // to finish.
        phone.waitFor("the search", () -> !(Boolean) state(this, "keyInFlight"), 5000);
        assertEquals('S', state(this, "lastChar"));
        assertEquals(7, state(this, "selectedIndex"));
        phone.press('2', '2');
        phone.waitFor("the jump to B", () -> Integer.valueOf(2).equals(state(this, "selectedIndex")), 5000);
        phone.press('2'); // after the pause: A again
        // press() sleeps only 80 ms between the keys of one call, which counts as one cycle; the
        // wait before this press is long enough to restart it.
        phone.waitFor("the jump to A", () -> Integer.valueOf(1).equals(state(this, "selectedIndex")), 5000);
        assertEquals('A', state(this, "lastChar"));
    }

    @Test
    public void multiTapStartsOverAtTheFirstLetterAfterAnotherKey() throws IOException {
        startBook(this, BOOK);
        phone.press('2', '5', '5', '5'); // A, then J K L: 李娜
        phone.waitFor("the jump to L", () -> Integer.valueOf(5).equals(state(this, "selectedIndex")) && !(Boolean) state(this, "keyInFlight"), 5000);
        assertEquals('L', state(this, "lastChar"));
        phone.press(PhoneHarness.UP, PhoneHarness.RIGHT, '9'); // after an arrow: W, Wang Fang
        phone.waitFor("the jump to W", () -> Integer.valueOf(7).equals(state(this, "selectedIndex")) && !(Boolean) state(this, "keyInFlight"), 5000);
        assertEquals('W', state(this, "lastChar"));
    }

    @Test
    public void aContactSaveThatFailsIsToldAndKeepsTheFormForAnotherTry() throws IOException {
        startBook(this, BOOK);
        java.io.File blocker = new java.io.File(dir, "contacts.txt.tmp");
        assertTrue(blocker.mkdir()); // the address book cannot be written back
        // The menu's fourth entry opens the new-contact form.
        phone.press(PhoneHarness.SOFT_LEFT, '4');
        Object form = phone.current();
        fill("马丽", "13011112222");
        // The save fails on the blocked file, and an Alert reports it instead of the list
        // returning.
        assertTrue(phone.screenText(), phone.current() instanceof javax.microedition.lcdui.Alert && phone.screenText().endsWith("联系人保存失败，请重试!"));
        phone.command("OK");
        // Dismissing the alert shows the very same form object, so 确定 can be tried again.
        assertSame(form, phone.current());
        assertEquals(SORTED, names(this));
        phone.command("取消");
        waitForList(this);
        // drawnText gathers only strings drawn after this clear. The delete's alert is drawn on
        // the Canvas, not shown as an Alert, so it is found there.
        phone.drawnText.clear();
        phone.press(PhoneHarness.SOFT_LEFT, '6'); // a delete that fails is told too, and Alice stays
        assertTrue(phone.drawnText.toString(), (Boolean) state(this, "alertShowing") && phone.drawnText.contains("删除失败"));
        phone.press(PhoneHarness.FIRE);
        assertEquals(SORTED, names(this));
        phone.press(PhoneHarness.SOFT_LEFT, '5'); // Alice
        form = phone.current();
        fill("Alicia");
        assertTrue(phone.screenText(), phone.current() instanceof javax.microedition.lcdui.Alert);
        phone.command("OK");
        assertSame(form, phone.current());
        assertTrue(blocker.delete());
        phone.command("确定"); // the second try saves
        waitForList(this);
        // The rewritten line keeps Alice's mobile, and the leading newline shows it is not the
        // file's first line.
        assertTrue(read("contacts.txt"), read("contacts.txt").contains("\nAlicia|Alicia|mobile:13600000004|"));
        assertEquals("Alicia", names(this).get(0));
    }

    private List<Object> optionalFields(String name) {
        Object c = contact(this, name);
        // Same order as the assertions below: home, work, organization, email.
        return Arrays.asList(field(c, "homePhone"), field(c, "workPhone"), field(c, "organization"), field(c, "email"));
    }

    @Test
    public void clearingOptionalFieldsInAnEditRemovesThemFromTheStoresAndTheAddressBook() throws IOException {
        startBook(this, BOOK);
        phone.press('9', '9', '9', '9');
        // Four presses of 9 end on Z, which selects 张伟 at position 8.
        phone.waitFor("the jump to 张伟", () -> Integer.valueOf(8).equals(state(this, "selectedIndex")), 5000);
        phone.press(PhoneHarness.SOFT_LEFT, '5');
        // fill() sets fields by form index, so 5 is the organization and 7 the email; each null
        // leaves its field untouched.
        fill(null, null, null, null, null, "Acme", null, "zw@example.com");
        waitForList(this);
        assertEquals(Arrays.asList("01062345678", "01087654321", "Acme", "zw@example.com"), optionalFields("张伟"));
        phone.press(PhoneHarness.SOFT_LEFT, '5');
        // An empty string, unlike null, is written into the field. Fields 2, 5 and 7 are cleared,
        // and the expectations show that field 2 is the home number.
        fill(null, null, "", null, null, "", null, "");
        waitForList(this);
        assertEquals(Arrays.asList(null, "01087654321", null, null), optionalFields("张伟"));
        // The line is rewritten from the stored contact: the second column no longer holds 张;伟,
        // and only the mobile and work numbers remain.
        assertTrue(read("contacts.txt"), read("contacts.txt").startsWith("张伟|张伟|mobile:13800000001,work:01087654321|"));
        restartPhone();
        imported();
        // The cleared fields are still null after a restart, so the record stores dropped them
        // too.
        assertEquals(Arrays.asList(null, "01087654321", null, null), optionalFields("张伟"));
    }

    private void addContact(String name, String mobile) {
        fill(name, mobile);
        waitForList(this);
    }

    private List<Object> window() {
        return Arrays.asList(state(this, "selectedIndex"), state(this, "firstVisible"), state(this, "lastVisible"), state(this, "listScrollable"));
    }

    @Test
    public void theListWindowFollowsAddingAndDeleting() throws IOException {
        startBook(this, Arrays.copyOf(BOOK, 7)); // as many as the window shows
        phone.press(PhoneHarness.UP, PhoneHarness.SOFT_LEFT, '4');
        addContact("Zoe", "13011112222"); // the eighth: the window starts scrolling
        assertEquals("Zoe", names(this).get(6));
        // Zoe is seventh of eight, so it stays selected at 7, the window shows rows 1 to 7 and the
        // list can scroll.
        assertEquals(Arrays.asList(7, 1, 7, true), window());
        phone.press(PhoneHarness.DOWN);
        // Moving to the eighth row shifts the window by one, to rows 2 to 8.
        assertEquals(Arrays.asList(8, 2, 8, true), window());
        phone.press(PhoneHarness.SOFT_LEFT, '6'); // back to seven
        // Deleting the eighth contact leaves seven. The window returns to rows 1 to 7, scrolling
        // turns off and the selection moves to the new last row.
        assertEquals(Arrays.asList(7, 1, 7, false), window());
        phone.press(PhoneHarness.DOWN);
        // Down from the last row wraps around to the first.
        assertEquals(1, state(this, "selectedIndex"));
    }

    @Test
    public void onAnEmptyListTheLeftSoftKeyOpensTheNewContactForm() throws IOException {
        startBook(this);
        phone.press(PhoneHarness.SOFT_LEFT);
        assertEquals("添加联系人", phone.title());
        addContact("Zoe", "13011112222");
        assertEquals(Arrays.asList("Zoe"), names(this));
        assertFalse((Boolean) state(this, "emptyList"));
        assertTrue(read("contacts.txt").startsWith("Zoe|Zoe|mobile:13011112222|"));
        phone.press(PhoneHarness.SOFT_LEFT, '6');
        assertTrue((Boolean) state(this, "emptyList"));
        // Deleting the only contact leaves the file with no text at all.
        assertEquals("", read("contacts.txt"));
        phone.press(PhoneHarness.SOFT_LEFT);
        assertEquals("添加联系人", phone.title());
    }

    @Test
    public void namesAndPhoneTypesAreReadFromThePimContacts() throws IOException {
        // Each line is name|family;given|numbers, with an optional type before a colon; the fourth
        // line's home number is blank.
        writeContacts("张伟|张;伟|home:010,mobile:138,work:021", "|李;娜|home:010", "||139", "Bob||home: ,work:021");
        Map<String, String> read = new TreeMap<>();
        // The contact list is read without a running MIDlet, and each item is turned into a record
        // through a RecordCache built with null.
        for (Object entry : new ContactListHolder().contactStore.getItems().values()) {
            ContactInfo c = ((unnamed.ContactConverter) entry).toRecord(new RecordCache(null) { }).info;
            read.put(c.getName(), c.getPhoneType() + " " + c.getMobilePhone() + " " + c.getHomePhone() + " " + c.getWorkPhone());
        }
        // Results are keyed by name in a TreeMap, so store order does not matter. Bob shows that a
        // later work number is not taken as the primary one.
        Map<String, String> expected = new TreeMap<>();
        expected.put("张伟", "mobilePhone 138 010 021"); // the mobile-flagged number, wherever it stands
        expected.put("李娜", "primaryPhone 010 010 null"); // family then given; no mobile: the first number
        expected.put("", "primaryPhone 139 null null"); // no name at all
        expected.put("Bob", "null null null 021"); // a blank first number is no number
        assertEquals(expected, read);
    }

    @Test
    public void anInvitationWithAnAccountIsSentRecordedAndReportedAtTheNextLogin() throws Exception {
        startBook(this, BOOK);
        register("wei", "pw", "王伟", "13812345678");
        logIn("wei", "pw");

        // Alice is selected first, and the menu's third entry opens the invitation screen.
        phone.press(PhoneHarness.SOFT_LEFT, '3'); // Alice
        assertEquals("邀请", phone.title());
        phone.command("确定发送");
        // The SMS lands in the outbox file as the number, a tab and the message.
        phone.waitFor("the invitation SMS", () -> read("outbox.txt").startsWith("13600000004\tAlice，我想"), 5000);
        assertTrue(server.reports().isEmpty());

        phone = phone.restart(); // no session: the next service call logs in
        imported();
        sync();
        // The report reaches the server with the sync after the restart, so the invitation was
        // kept in the record stores across it.
        StubServer.Report report = server.reports().get(0);
        assertEquals("wei", report.username);
        assertEquals(1, report.items.size());
        Wire.Obj item = (Wire.Obj) report.items.get(0);
        assertEquals(Arrays.asList("Alice", "13600000004"), Arrays.asList(item.str("inviteeName"), item.str("inviteePhone")));
    }

    @Test
    public void withoutNetworkTheCheckOffersOnlyExitWhichEndsTheMidlet() {
        // These override the settings made in @Before, so the proxy and the access-point check
        // both go to port 9 on loopback instead of the stub server.
        System.setProperty("hozom.proxy", "127.0.0.1:9");
        System.setProperty("hozom.detectHost", "127.0.0.1:9");
        phone = PhoneHarness.start(MIDLET);
        // The check gets up to a minute before the exit-only screen must appear.
        phone.waitFor("the access-point check", () -> phone.commands().contains("退出"), 60000);
        assertEquals(Arrays.asList("退出"), phone.commands());
        assertTrue(phone.screenText().contains("当前网络不可用"));
        phone.command("退出");
        // 退出 ends the MIDlet itself, so the harness no longer sees it running.
        assertFalse(phone.isRunning());
    }
}
