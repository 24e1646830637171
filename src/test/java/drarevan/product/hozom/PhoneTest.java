package drarevan.product.hozom;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;

import server.StubServer;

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
        phone.waitFor("the main screen", () -> phone.current() != null
                && phone.current().getClass().getName().equals("unnamed.GameScreen"), 20000);
        return phone;
    }
}
