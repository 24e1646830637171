/*
 * Exercises the app's RPC client classes against the test server on the local port. Before each
 * test the emulator starts, because AppMain's static set-up opens record stores, and the static
 * AppMain.serverHost is pointed at that port. Registration goes through RpcClient with an RpcCall,
 * login through LoginService, and account fetching through AccountLoader. AccountLoader takes its
 * session from the static SessionHolder.sessionId, so the tests write that field between calls.
 * The last test feeds DataReader a hand-built byte stream and checks the bytes ValueSerializer
 * writes.
 */
package drarevan.product.hozom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

import drarevan.product.hozom.data.Account;
import drarevan.product.hozom.data.ILoginResult;
import drarevan.product.hozom.exception.LoginFailureException;
import drarevan.product.hozom.exception.RegistrationFailureException;
import drarevan.product.hozom.exception.SessionExpiredException;
import drarevan.product.hozom.exception.SessionFailureException;
import unnamed.AccountLoader;
import unnamed.AppMain;
import unnamed.DataReader;
import unnamed.LoginService;
import unnamed.RpcClient;
import unnamed.RpcCall;
import unnamed.SessionHolder;
import unnamed.ValueSerializer;

/** The app's own RPC classes against the service stand-in: a login round trip and the faults the client tells apart. */
public class ServiceTest extends PhoneTest {

    /**
     * Runs before every test, so each test gets a fresh phone while the static AppMain fields keep
     * the values set here.
     */
    @Before
    public void startEmulator() {
        // the app's record stores (AppMain's static set-up) need a running emulator
        phone = PhoneHarness.start("drarevan.product.hozom.HozomMid");
        // this test's copy of AppMain is set up once per JVM: point it at this test's server
        AppMain.serverHost = "127.0.0.1:" + server.port();
        // Net type 1 is the default for every test; the round-trip test sets 0 and 1 itself.
        AppMain.setNetType(1);
    }

    /**
     * Only the username and password vary between accounts; the phone number and full name are
     * fixed, so fetched accounts can be compared against them.
     */
    private static Account account(String username, String password) {
        Account account = new Account();
        account.setUsername(username);
        account.setPassword(password);
        account.setPhoneNumber("13812345678");
        account.setFullName("张伟");
        return account;
    }

    /**
     * Sends a "register" RpcCall to AppMain.registrationPath; a refused registration surfaces as
     * an exception thrown by invoke, not as a null result.
     */
    private static Object register(Account account) throws Exception {
        RpcClient client = new RpcClient(AppMain.registrationPath);
        client.invoke(new RpcCall("register", new Object[] { account }));
        return client.result;
    }

    @Test
    public void loginRoundTripDirectAndThroughTheProxy() throws Exception {
        assertNotNull(register(account("zhangwei", "secret")));
        // The same registered account logs in once per net type, 0 then 1, so a second login must
        // also succeed.
        for (int netType = 0; netType <= 1; netType++) {
            AppMain.setNetType(netType);
            ILoginResult result = new LoginService().login(account("zhangwei", "secret"), AppMain.clientInfo);
            assertNotNull(result.getSessionID());
            assertFalse(result.getBindingFlag());
            // AccountLoader reads the session from this static field, so the id from the login
            // must be stored here before fetchAccount.
            SessionHolder.sessionId = result.getSessionID();
            Account loaded = new AccountLoader().fetchAccount();
            assertEquals("zhangwei", loaded.getUsername());
            assertEquals("张伟", loaded.getFullName());
        }
    }

    @Test
    public void faultsArriveAsTheirExceptionTypes() throws Exception {
        // The first registration of "lina" succeeds; the second, with the same username and
        // another password, must be refused.
        register(account("lina", "secret"));
        try {
            register(account("lina", "other"));
            fail("a taken username registered");
        } catch (RegistrationFailureException expected) {
        }
        try {
            new LoginService().login(account("lina", "wrong"), AppMain.clientInfo);
            fail("a wrong password logged in");
        } catch (LoginFailureException expected) {
        }
        SessionHolder.sessionId = "unknown";
        try {
            new AccountLoader().fetchAccount();
            fail("an unknown session answered");
        } catch (SessionExpiredException expected) {
        }
        SessionHolder.sessionId = null;
        try {
            new AccountLoader().fetchAccount();
            fail("a call without a session answered");
        } catch (SessionFailureException expected) {
        }
    }

    @Test
    public void doublesAndEmptyBinaryChunksAreReadAndShortsWrittenInTheStandardForm() throws Exception {
        // 'D' plus eight bytes reads as a double. 'b', length 2, bytes 7 and 8, then 'B' with
        // length 0, reads as the one array {7, 8}. A lone 'B' with length 0 reads as an empty
        // array.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write('D');
        out.writeDouble(1.5);
        out.write('b'); // a chunk of two bytes, then an empty final chunk
        out.writeShort(2);
        out.write(new byte[] { 7, 8 });
        out.write('B');
        out.writeShort(0);
        out.write('B'); // an empty array
        out.writeShort(0);
        DataReader reader = new DataReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1.5, reader.readValue());
        assertArrayEquals(new byte[] { 7, 8 }, (byte[]) reader.readValue());
        assertArrayEquals(new byte[0], (byte[]) reader.readValue());
        ValueSerializer serializer = new ValueSerializer();
        // A Short is written as an int: 'I' followed by four big-endian bytes, so 7 becomes 0, 0,
        // 0, 7.
        serializer.writeObject(Short.valueOf((short) 7));
        assertArrayEquals(new byte[] { 'I', 0, 0, 0, 7 }, serializer.writer.buffer.toByteArray());
    }
}
