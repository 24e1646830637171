package drarevan.product.hozom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;

import server.StubServer;
import server.Wire;

/**
 * Starts the service stand-in on a free loopback port and points the phone's settings at it;
 * each test has its own contacts and outbox files.
 */
public abstract class PhoneTest {
    protected StubServer server;
    protected PhoneHarness phone;
    protected File dir;

    @Before
    public void startServer() throws IOException {
        dir = Files.createTempDirectory(new File("target").toPath(), "phone").toFile();
        System.setProperty("hozom.contacts", new File(dir, "contacts.txt").getPath());
        System.setProperty("hozom.outbox", new File(dir, "outbox.txt").getPath());
        server = StubServer.start(0);
        String address = "127.0.0.1:" + server.port();
        System.setProperty("hozom.serverHost", address);
        System.setProperty("hozom.detectHost", address);
        System.setProperty("hozom.proxy", address);
    }

    @After
    public void stopAll() {
        if (phone != null) phone.stop();
        if (server != null) server.stop();
    }

    protected void writeContacts(String... lines) throws IOException {
        Files.write(new File(dir, "contacts.txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** A field of an object of the running app (its classes live in the emulator's class loader). */
    protected static Object field(Object target, String name) {
        try {
            for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of one of the running app's classes. */
    protected Object appStatic(String className, String name) {
        try {
            java.lang.reflect.Field f = Class.forName(className, true, phone.midlet().getClass().getClassLoader()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The view the main screen shows (a ContactScreen or an AccountController). */
    protected Object view() {
        return field(appStatic("unnamed.GameScreen", "instance"), "controller");
    }

    /** Starts the phone and passes the access-point check into the main screen. */
    protected PhoneHarness startPhone() {
        phone = PhoneHarness.start("drarevan.product.hozom.HozomMid");
        phone.waitFor("the access-point check to pass", () -> phone.commands().contains("确定"), 60000);
        phone.command("确定");
        waitForMainScreen();
        return phone;
    }

    /** Starts the phone again with the record stores it left and waits for the main screen. */
    protected void restartPhone() {
        phone = phone.restart();
        waitForMainScreen();
    }

    private void waitForMainScreen() {
        phone.waitFor("the main screen", () -> phone.current() != null
                && phone.current().getClass().getName().equals("unnamed.GameScreen"), 20000);
    }

    /** Waits for the background address-book import to end. */
    protected void imported() {
        phone.waitFor("the address book import", () -> Boolean.FALSE.equals(appStatic("unnamed.AppMain", "importingContacts")), 20000);
    }

    /** Waits for the screen's slide to end (GameScreen.running is cleared by its last frame). */
    protected void idle() {
        phone.waitFor("the slide to end", () -> !(Boolean) field(appStatic("unnamed.GameScreen", "instance"), "running"), 10000);
    }

    /** Fills the current form's text fields (null keeps one as it is) and confirms. */
    protected void fill(String... values) {
        Form form = (Form) phone.current();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                ((TextField) form.get(i)).setString(values[i]);
            }
        }
        phone.command("确定");
    }

    /** A file of this test's folder ("contacts.txt", "outbox.txt"); "" while there is none. */
    protected String read(String name) {
        File file = new File(dir, name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the stand-in with the registration call the app sends. */
    protected StubServer.Account register(String user, String password, String fullName, String phoneNumber) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.write(new byte[] { 'c', 1, 0, 'm', 0, 8 });
        out.writeBytes("register");
        Wire.write(out, new Wire.Obj("Account").with("username", user).with("password", password)
                .with("fullName", fullName).with("phoneNumber", phoneNumber));
        out.write('z');
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/hessian/registration").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toByteArray());
        c.getInputStream().close();
        return server.account(user);
    }

    /** Logs in through the main menu's 登录/注册 and returns to the list. */
    protected void logIn(String user, String password) {
        idle();
        phone.press(PhoneHarness.SOFT_RIGHT);
        idle();
        phone.press(PhoneHarness.FIRE); // 登录/注册, the menu's first entry
        phone.waitFor("the login view", () -> view().getClass().getName().endsWith("AccountController"), 10000);
        idle();
        phone.press(PhoneHarness.FIRE);
        fill(user, password);
        phone.press(PhoneHarness.SOFT_LEFT);
        phone.waitFor("the login", () -> Integer.valueOf(3).equals(field(view(), "mode")) && !(Boolean) field(view(), "busy"), 20000);
        phone.press(PhoneHarness.SOFT_RIGHT);
        phone.waitFor("the list", () -> view().getClass().getName().endsWith("ContactScreen")
                && Integer.valueOf(1).equals(field(view(), "viewState")), 10000);
    }
}
