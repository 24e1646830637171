package drarevan.product.hozom;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 1 as the phone starts it: no saved state, so the access-point check comes first. */
public class FirstStartTest {
    private PhoneHarness phone;

    @After
    public void stop() {
        if (phone != null) phone.stop();
    }

    @Test
    public void firstStartShowsTheAccessPointCheck() {
        System.setProperty("hozom.contacts", "target/first-start-contacts.txt");
        System.setProperty("hozom.proxy", "127.0.0.1:9");
        System.setProperty("hozom.detectHost", "127.0.0.1:9");
        System.setProperty("hozom.serverHost", "127.0.0.1:9");
        phone = PhoneHarness.start("drarevan.product.hozom.HozomMid");
        assertEquals("接入点自动检测", phone.title());
    }
}
