/*
 * Drives the app end to end through a phone harness against a stub server, covering login,
 * registration, phone verification and the upgrade offer, then the refusals on the login and
 * registration screens and session renewal. Each test registers accounts on the server, starts the
 * phone, walks the menus by key presses and waits on drawn text or on view fields read by name.
 * The helpers build on each other: openMenu underlies openLoginScreen, which underlies
 * openRegisterForm, and login ends by waiting for account-screen mode 3. restartServer sets system
 * properties that the after-test method partly clears.
 */
package drarevan.product.hozom;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import java.util.Map;
import javax.microedition.lcdui.*;

import org.junit.After;
import org.junit.Test;

import server.StubServer;

/** Jobs 4, 5, 6 and 13 (login, registration, phone verification, upgrade check) and the error paths they check. */
public class AccountJobsTest extends PhoneTest {

    /**
     * Runs after every test so the two upgrade settings written by restartServer do not carry into
     * the next test.
     */
    @After
    public void clearServerSettings() {
        System.clearProperty("hozom.server.version");
        System.clearProperty("hozom.server.mandatory");
    }

    // ---- jobs ----

    @Test
    public void loginStoresTheAccountAndSyncsThePhoneBook() throws Exception {
        // The account exists on the server before the phone starts, so the login can succeed, and
        // the single address-book line is what the sync must upload.
        register("zhangwei", "secret", "张伟", "13812345678");
        writeContacts("李娜|李;娜|mobile:13900000001");
        startPhone();
        openLoginScreen();
        login("zhangwei", "secret");
        phone.waitFor("the sync prompt", () -> drawn("同步您的电话本"), 5000);
        phone.press(PhoneHarness.SOFT_LEFT); // 继续
        phone.waitFor("the list after the sync", () -> view().getClass().getName().endsWith("ContactScreen"), 20000);
        // One server contact matches the one line written to the address book above.
        assertEquals(1, server.account("zhangwei").contacts.size());
        assertEquals("zhangwei", field(field(view(), "account"), "username"));
        // drawnText is cleared before the screenshot so the name check sees only text drawn in
        // that frame.
        phone.drawnText.clear();
        phone.screenshot();
        assertTrue(drawn("张伟"));
    }

    @Test
    public void registrationLogsInAndItsGuideSendsTheCodeBindsAndSyncs() throws Exception {
        // No server account is registered here; submitting the form creates it.
        writeContacts("李娜|李;娜|mobile:13900000001");
        startPhone();
        openRegisterForm();
        fill("wangfang", "王芳", "15812345678", "pw1", "pw1");
        phone.press(PhoneHarness.SOFT_LEFT); // 注册
        // Mode 2 with no progress dialog marks the end of the registration's own login.
        waitForMode(2);
        phone.waitFor("the guide", () -> drawn("验证同步"), 5000);
        // The code is read on the server side and then expected as the body of the SMS the guide
        // sends.
        String code = server.account("wangfang").validationCode;
        assertNotNull("validation info fetched", code);
        assertEquals("王芳", server.account("wangfang").fullName);
        phone.press(PhoneHarness.SOFT_LEFT); // 继续
        phone.waitFor("the list after the sync", () -> view().getClass().getName().endsWith("ContactScreen"), 20000);
        assertEquals(1, server.account("wangfang").contacts.size());
        // outbox.txt holds one destination, tab, body line per SMS; trim drops the trailing
        // newline so equals matches exactly one message.
        phone.waitFor("the code SMS", () -> read("outbox.txt").trim().equals("10658000\t" + code), 10000);
        waitForActivation("wangfang");
    }

    @Test
    public void verifyingThePhoneSendsTheCodeAndTheBindingPollActivatesTheAccount() throws Exception {
        register("zhangwei", "secret", "张伟", "13812345678");
        startPhone();
        openLoginScreen();
        login("zhangwei", "secret");
        // Declining the sync prompt lets the test reach the menu without a phone-book sync.
        phone.press(PhoneHarness.SOFT_RIGHT); // 取消: no sync
        openMenu();
        // An account that is not yet activated gets the verification item first in the menu;
        // waitForActivation later checks that it is gone.
        assertEquals("验证手机号", ((String[]) field(view(), "menuItems"))[0]);
        phone.press(PhoneHarness.FIRE);
        phone.waitFor("the verification prompt", () -> drawn("验证您的手机"), 20000);
        String code = server.account("zhangwei").validationCode;
        phone.press(PhoneHarness.SOFT_LEFT); // 继续
        phone.waitFor("the code SMS", () -> read("outbox.txt").trim().equals("10658000\t" + code), 10000);
        waitForActivation("zhangwei");
    }

    @Test
    public void anUpgradeIsOfferedAtLoginOptionallyOrMandatorily() throws Exception {
        // The server is replaced before the phone's first start so its upgrade settings apply,
        // optional first and mandatory later.
        restartServer("1.8.0", false);
        register("zhangwei", "secret", "张伟", "13812345678");
        startPhone();
        openLoginScreen();
        login("zhangwei", "secret"); // the account screen's own login checks no upgrade
        phone.press(PhoneHarness.SOFT_RIGHT);
        // next start: stored account, no session, so the first service call logs in
        restartPhoneAndVerify("更新");
        ((ChoiceGroup) ((Form) phone.current()).get(0)).setSelectedIndex(1, true); // 不更新
        // Choosing the do-not-upgrade option returns to the GameScreen and the login carries on to
        // the verification prompt.
        phone.command("选择");
        assertEquals("unnamed.GameScreen", phone.current().getClass().getName());
        phone.waitFor("the login to go on to the verification prompt", () -> drawn("验证您的手机"), 20000);

        // The same offer again, this time accepted: the upgrade URL is the only platform request
        // and the MIDlet stops.
        restartPhoneAndVerify("更新");
        phone.command("选择"); // 更新版本
        assertEquals(Arrays.asList(server.upgradeUrl), phone.platformRequests);
        assertFalse(phone.isRunning());

        // With the mandatory flag the form offers only the upgrade and exit commands, so exit is
        // the only way past it without upgrading.
        restartServer("1.8.0", true);
        restartPhoneAndVerify("版本升级");
        assertEquals(Arrays.asList("更新", "退出"), phone.commands());
        phone.command("退出");
        assertFalse(phone.isRunning());
    }

    // ---- error paths ----

    @Test
    public void loginRefusesEmptyFieldsAWrongPasswordAndTooManyAttempts() throws Exception {
        register("zhangwei", "secret", "张伟", "13812345678");
        startPhone();
        openLoginScreen();
        phone.press(PhoneHarness.SOFT_LEFT); // both fields empty: nothing happens
        Thread.sleep(500);
        // Both flags still false show that submitting empty fields started no request and raised
        // no message.
        assertEquals(false, field(view(), "busy"));
        assertEquals(false, field(view(), "showingMessage"));
        phone.press(PhoneHarness.FIRE);
        fill("zhangwei", "wrong");
        // Each wrong password up to the server's limit gets the wrong-credentials message; the
        // attempt after the limit gets the too-many-attempts message instead.
        for (int attempt = 1; attempt <= StubServer.MAX_FAILED_LOGINS; attempt++) {
            phone.drawnText.clear();
            phone.press(PhoneHarness.SOFT_LEFT);
            waitForMessage("用户名或密码错误!");
            phone.press(PhoneHarness.FIRE); // dismiss
        }
        phone.press(PhoneHarness.SOFT_LEFT);
        waitForMessage("您已经超过");
        // After that refusal the screen is back in mode 0, with no progress dialog and no session
        // id stored.
        assertEquals(0, field(view(), "mode"));
        assertNull(field(view(), "progressDialog"));
        assertNull(appStatic("unnamed.SessionHolder", "sessionId"));
    }

    @Test
    public void registrationRefusesEmptyFieldsBadPhonesDifferentPasswordsAndATakenName() throws Exception {
        register("zhangwei", "secret", "张伟", "13812345678");
        startPhone();
        openRegisterForm();
        Displayable form = phone.current();
        // Each row holds five form values and the expected alert text: an empty real name, a
        // number with a 147 prefix, a ten-digit number and mismatched passwords.
        String[][] refused = {
            { "zhangwei", "", "13812345678", "pw", "pw", "真实姓名:不能为空" },
            { "zhangwei", "张伟", "14712345678", "pw", "pw", "手机号不正确!" },
            { "zhangwei", "张伟", "1381234567", "pw", "pw", "手机号不正确!" },
            { "zhangwei", "张伟", "13812345678", "pw", "pw2", "密码不一致!" } };
        for (String[] r : refused) {
            // copyOf keeps the five field values; the sixth element is only the expected alert
            // suffix.
            fill(Arrays.copyOf(r, 5));
            assertTrue(phone.screenText(), phone.current() instanceof Alert && phone.screenText().endsWith(r[5]));
            phone.command("OK");
            // Dismissing the alert returns to the same form instance, not a new one.
            assertSame(form, phone.current());
        }
        // Valid input, but the user name is already registered.
        fill("zhangwei", "张伟", "13812345678", "pw", "pw");
        phone.press(PhoneHarness.SOFT_LEFT);
        waitForMessage("用户名已存在!");
        assertEquals(1, field(view(), "mode"));
        // The existing account's password is unchanged, so the refused registration did not
        // overwrite it.
        assertEquals("secret", server.account("zhangwei").password);
        assertNull(appStatic("unnamed.SessionHolder", "sessionId"));
    }

    @Test
    public void anExpiredSessionIsRenewedBeforeTheCodeIsFetched() throws Exception {
        register("zhangwei", "secret", "张伟", "13812345678");
        startPhone();
        openLoginScreen();
        String[] invitation = (String[]) field(server, "invitation");
        invitation[0] = ""; // the login's result carries no invitation, the renewal's does
        login("zhangwei", "secret");
        phone.press(PhoneHarness.SOFT_RIGHT);
        invitation[0] = "QQ";
        // The session id from the login is kept so the test can show that it changes.
        Object expired = appStatic("unnamed.SessionHolder", "sessionId");
        // Clearing the server's sessions under its lock makes the phone's stored session unknown
        // to the server, so the next call meets an expired session.
        synchronized (server) {
            ((Map<?, ?>) field(server, "sessions")).clear();
        }
        openMenu();
        phone.press(PhoneHarness.FIRE); // 验证手机号
        phone.waitFor("the verification prompt", () -> drawn("验证您的手机"), 20000);
        // A new session id, a fetched code and the invitation that only the renewal returns
        // together show that the renewal ran before the code fetch.
        assertNotEquals(expired, appStatic("unnamed.SessionHolder", "sessionId"));
        assertNotNull(server.account("zhangwei").validationCode);
        assertEquals("QQ", field(appStatic("unnamed.AppMain", "invitation"), "menu"));
    }

    // ---- helpers ----

    /** A new server with these upgrade settings (read at its start), its state empty; the phone's next start uses it. */
    private void restartServer(String version, boolean mandatory) throws IOException {
        // The host properties are rewritten with the new server's port, since the restarted server
        // may listen on a different one.
        server.stop();
        System.setProperty("hozom.server.version", version);
        System.setProperty("hozom.server.mandatory", String.valueOf(mandatory));
        server = StubServer.start(0);
        for (String setting : new String[] { "hozom.serverHost", "hozom.detectHost", "hozom.proxy" })
            System.setProperty(setting, "127.0.0.1:" + server.port());
    }

    private boolean drawn(String prefix) {
        // Matches by prefix, so a drawn line only needs to start with the text.
        return phone.drawnText.stream().anyMatch(t -> t.startsWith(prefix));
    }

    /** Waits for the account screen's alert (keys work again once it shows) with this text. */
    private void waitForMessage(String prefix) {
        phone.waitFor(prefix, () -> drawn(prefix) && (Boolean) field(view(), "showingMessage")
                && !(Boolean) field(view(), "busy") && field(view(), "progressDialog") == null, 20000);
    }

    private void openMenu() {
        idle();
        phone.press(PhoneHarness.SOFT_RIGHT);
        // viewState 2 marks the main menu, the same state the about panel returns to.
        phone.waitFor("the main menu", () -> Integer.valueOf(2).equals(field(view(), "viewState")), 10000);
        idle();
    }

    private void openLoginScreen() {
        openMenu();
        phone.press(PhoneHarness.FIRE); // 登录/注册
        phone.waitFor("the login screen", () -> view().getClass().getName().endsWith("AccountController"), 10000);
        idle();
    }

    private void openRegisterForm() {
        openLoginScreen();
        // Three downs reach the register item; mode 1 is the register side of the account screen,
        // and a second fire opens its form.
        phone.press(PhoneHarness.DOWN, PhoneHarness.DOWN, PhoneHarness.DOWN, PhoneHarness.FIRE); // 免费注册
        assertEquals(1, field(view(), "mode"));
        phone.press(PhoneHarness.FIRE);
        assertEquals("注册", phone.title());
    }

    private void login(String user, String password) {
        phone.press(PhoneHarness.FIRE);
        assertEquals("登录", phone.title());
        fill(user, password);
        phone.press(PhoneHarness.SOFT_LEFT);
        // Mode 3 with the dialog closed is where a successful login lands.
        waitForMode(3);
    }

    private void waitForMode(int mode) {
        // The mode alone is not enough; the progress dialog must also be gone.
        phone.waitFor("account screen mode " + mode, () -> Integer.valueOf(mode).equals(field(view(), "mode"))
                && field(view(), "progressDialog") == null, 20000);
    }

    /** The binding poll runs 10 s after the SMS, then every 20 s. */
    private void waitForActivation(String user) {
        // The limit of 40000 covers the first binding poll and at least one repeat.
        phone.waitFor("the account to be activated", () -> view().getClass().getName().endsWith("ContactScreen")
                && Boolean.TRUE.equals(field(field(view(), "account"), "activated")), 40000);
        assertTrue(server.account(user).activated);
        // Once activated, the menu no longer offers phone verification.
        assertFalse(Arrays.asList((String[]) field(view(), "menuItems")).contains("验证手机号"));
    }

    /** Restarts the phone (its record stores kept) and picks 验证手机号, whose login checks for an upgrade. */
    private void restartPhoneAndVerify(String formTitle) {
        restartPhone();
        openMenu();
        phone.press(PhoneHarness.FIRE);
        phone.waitFor("the upgrade form", () -> formTitle.equals(phone.title()), 20000);
    }
}
