// Stand-in for the app's web service, which can't be had: a small in-memory server on 127.0.0.1
// answering the client's Hessian calls (hessian/<service>[;jsessionid=<id>]) with real state.
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Start with {@link #start(int)} (0 = any free port) or main. Settings are system properties read
 * at start: hozom.server.port, hozom.server.version, hozom.server.mandatory,
 * hozom.server.upgradeUrl, hozom.gateway, hozom.outbox, hozom.invite.menu/prompt/message,
 * hozom.server.alert.
 */
public final class StubServer {
    /** Failed logins after which a username gets LoginOfflimitException. */
    public static final int MAX_FAILED_LOGINS = 5;

    public static final class Account {
        public final long id;
        public final String username;
        public String password, fullName, phoneNumber;
        public boolean activated;
        public String validationCode;
        public Wire.Obj profile;
        /** The phone book, by the device's contact SN. */
        public final Map<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        public int phonebookVersion;
        /** Signatures (Miniblog maps: miniblogSN, miniblogText, timestamp), oldest first. */
        public final List<Wire.Obj> miniblogs = new ArrayList<Wire.Obj>();

        Account(long id, String username) {
            this.id = id;
            this.username = username;
        }
    }

    public static final class Contact {
        /** ContactInfo keys as the device sent them (contactSN, name, phone, ...). */
        public Wire.Obj info;
        /** Phone book versions at which it was added, last changed, deleted (0 = alive). */
        public int added, changed, deleted;
    }

    public static final class Report {
        public final String username, title;
        /** InvitationReport maps (inviteeName, inviteePhone, timestamp). */
        public final List<Object> items;

        Report(String username, String title, List<Object> items) {
            this.username = username;
            this.title = title;
            this.items = items;
        }
    }

    private static final class Fault extends Exception {
        final String type;

        Fault(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static final String[] CONTACT_KEYS = { "contactSN", "name", "phone", "phoneType",
            "homePhone", "workPhone", "organization", "position", "birthday", "email", "website",
            "qq", "msn", "location", "constellation" };
    private static final String[] PROFILE_KEYS = { "name", "phone", "phoneType", "homePhone",
            "workPhone", "organization", "position", "birthday", "email", "website", "qq", "msn" };
    /** Profile fields a friend's phone book gets in a Detail entry. */
    private static final String[] SHARED_KEYS = { "birthday", "organization", "position", "email",
            "website", "qq", "msn" };

    public final String version, upgradeUrl, gateway, alert;
    public final boolean mandatory;
    public final File outbox;
    private final String[] invitation;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<String, Integer> failedLogins = new HashMap<String, Integer>();
    private final Set<String> issuedCodes = new HashSet<String>();
    private final List<String> feedback = new ArrayList<String>();
    private final List<Report> reports = new ArrayList<Report>();
    private long nextId = 1, nextBlogSN = 1;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        version = System.getProperty("hozom.server.version", "1.0.0");
        mandatory = Boolean.getBoolean("hozom.server.mandatory");
        gateway = System.getProperty("hozom.gateway", "10658000");
        outbox = new File(System.getProperty("hozom.outbox", "outbox.txt"));
        alert = System.getProperty("hozom.server.alert");
        upgradeUrl = System.getProperty("hozom.server.upgradeUrl",
                "http://127.0.0.1:" + http.getAddress().getPort() + "/download/hozom.jad");
        // Defaults are the client's own built-in invitation (AppMain), so a login changes nothing.
        invitation = new String[] { System.getProperty("hozom.invite.menu", "MSN"),
                System.getProperty("hozom.invite.prompt", "您是否邀请您的好友填写他的msn/qq?"),
                System.getProperty("hozom.invite.message",
                        "{$contactName}，我想在手机电话本上关注您的msn签名，如果您同意被关注，请上网站www.contacts.example填一下您的msn资料。") };
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.getInteger("hozom.server.port", 8080).intValue());
        System.out.println("stub service listening on 127.0.0.1:" + s.port());
    }

    // ---- state for tests ----

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts.values());
    }

    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            // The same whether reached directly or as the CMWAP proxy (X-Online-Host is ignored).
            String path = ex.getRequestURI().getRawPath();
            byte[] reply;
            if (path != null && path.startsWith("/hessian/")) {
                reply = call(path.substring("/hessian/".length()), body.toByteArray());
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                reply = "OK\n".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/plain");
            }
            ex.sendResponseHeaders(200, reply.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        } finally {
            ex.close();
        }
    }

    private byte[] call(String rest, byte[] body) throws IOException {
        String service = rest, sid = null;
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            service = rest.substring(0, semi);
            String param = rest.substring(semi + 1);
            if (param.startsWith("jsessionid=")) {
                sid = param.substring("jsessionid=".length());
            }
        }
        Wire.Call call;
        try {
            call = Wire.readCall(body);
        } catch (IOException e) {
            return Wire.fault("IllegalArgumentException", "bad request: " + e.getMessage());
        }
        synchronized (this) {
            try {
                return Wire.reply(invoke(service, sid, call.method, call.args));
            } catch (Fault f) {
                return Wire.fault(f.type, f.getMessage());
            } catch (RuntimeException e) {
                return Wire.fault("IllegalStateException", e.toString());
            }
        }
    }

    private Object invoke(String service, String sid, String m, List<Object> a) throws Fault {
        if (service.equals("upgrading") && m.equals("queryUpgrades")) {
            return queryUpgrades((Wire.Obj) arg(a, 0));
        } else if (service.equals("registration") && m.equals("register")) {
            return register((Wire.Obj) arg(a, 0));
        } else if (service.equals("login2") && m.equals("login")) {
            return login((Wire.Obj) arg(a, 0));
        } else if (service.equals("lexicon") && m.equals("loadLexicon")) {
            List<Object> words = new ArrayList<Object>();
            for (Object code : list(arg(a, 0))) {
                words.add(word(code instanceof Number ? ((Number) code).intValue() : code.toString().charAt(0)));
            }
            return words;
        }
        if (!Arrays.asList("account", "binding", "phonebook", "miniblog", "profiling", "feedback", "report")
                .contains(service)) {
            throw new Fault("NoSuchMethodException", "no service " + service);
        }
        // Every other service needs a session: none -> SessionFailure, unknown -> SessionExpired.
        if (sid == null || sid.length() == 0 || sid.equals("null")) {
            throw new Fault("SessionFailureException", "Session ID is illegal.");
        }
        Account me = sessions.get(sid);
        if (me == null) {
            throw new Fault("SessionExpiredException", "Session has expired.");
        }
        checkOutbox();
        String sm = service + "." + m;
        if (sm.equals("account.loadAccount")) {
            return new Wire.Obj("Account").with("username", me.username)
                    .with("fullName", me.fullName == null ? "" : me.fullName)
                    .with("phoneNumber", me.phoneNumber).with("activated", me.activated)
                    .with("ownerHID", me.id);
        } else if (sm.equals("binding.validatePhone")) {
            String code;
            do {
                code = String.valueOf(100000 + random.nextInt(900000));
            } while (!issuedCodes.add(code));
            me.validationCode = code;
            return new Wire.Obj("ValidationInfo").with("validationCode", code).with("gatewayNumber", gateway);
        } else if (sm.equals("binding.getBindingInfo")) {
            Wire.Obj info = new Wire.Obj("BindingInfo").with("boundness", me.activated);
            return me.activated ? info.with("phoneNumber", me.phoneNumber) : info;
        } else if (sm.equals("phonebook.synchronizePhonebook")) {
            return synchronize(me, (Wire.Obj) arg(a, 0));
        } else if (sm.equals("miniblog.saveMiniblog")) {
            Wire.Obj blog = (Wire.Obj) arg(a, 0);
            me.miniblogs.add(new Wire.Obj("Miniblog").with("miniblogSN", nextBlogSN++)
                    .with("miniblogText", blog == null ? "" : blog.str("miniblogText")).with("timestamp", new Date()));
            return null;
        } else if (sm.equals("miniblog.loadMiniblogs")) {
            Set<Long> wanted = new HashSet<Long>();
            for (Object sn : list(arg(a, 0))) {
                wanted.add(((Number) sn).longValue());
            }
            return miniblogs(me, wanted, (Date) arg(a, 1));
        } else if (sm.equals("miniblog.loadFriendsMiniblogs")) {
            return miniblogs(me, null, (Date) arg(a, 0));
        } else if (sm.equals("profiling.saveProfile")) {
            me.profile = copy((Wire.Obj) arg(a, 0), new Wire.Obj("Profile"), PROFILE_KEYS);
            return null;
        } else if (sm.equals("profiling.loadProfile")) {
            Object id = arg(a, 0);
            Account who = me;
            if (id instanceof Number && ((Number) id).longValue() != 0) {
                who = null;
                for (Account x : accounts.values()) {
                    if (x.id == ((Number) id).longValue()) {
                        who = x;
                    }
                }
            }
            if (who != null && who.profile != null) {
                return copy(who.profile, new Wire.Obj("Profile"), PROFILE_KEYS);
            }
            Wire.Obj empty = new Wire.Obj("Profile");
            return who == null ? empty : empty.with("name", blankToNull(who.fullName)).with("phone", blankToNull(who.phoneNumber));
        } else if (sm.equals("feedback.saveFeedback")) {
            feedback.add((String) arg(a, 0));
            return null;
        } else if (sm.equals("report.report")) {
            reports.add(new Report(me.username, (String) arg(a, 0), new ArrayList<Object>(list(arg(a, 1)))));
            return null;
        }
        throw new Fault("NoSuchMethodException", "no method " + sm);
    }

    private Wire.Obj queryUpgrades(Wire.Obj client) {
        Wire.Obj v = client == null ? null : (Wire.Obj) client.get("version");
        long[] have = v == null ? new long[4]
                : new long[] { v.num("major"), v.num("minor"), v.num("build"), v.num("reversion") };
        String[] want = version.split("\\.");
        int cmp = 0;
        for (int i = 0; i < 4 && cmp == 0; i++) {
            long w = i < want.length ? Long.parseLong(want[i].trim()) : 0;
            cmp = have[i] < w ? -1 : have[i] > w ? 1 : 0;
        }
        String mode = cmp >= 0 ? "NEGLECTING" : mandatory ? "MANDATORY" : "OPTIONAL";
        return new Wire.Obj("UpgradeInformation").with("upgradingMode", mode).with("upgradingUrl", upgradeUrl);
    }

    private Long register(Wire.Obj acc) throws Fault {
        String name = acc == null ? null : acc.str("username");
        if (name == null || name.length() == 0 || accounts.containsKey(name)) {
            throw new Fault("RegistrationFailureException", "Operation of signing up fails.");
        }
        Account a = new Account(nextId++, name);
        a.password = acc.str("password");
        a.fullName = acc.str("fullName");
        a.phoneNumber = acc.str("phoneNumber");
        accounts.put(name, a);
        return Long.valueOf(a.id);
    }

    private Wire.Obj login(Wire.Obj acc) throws Fault {
        String name = acc == null ? null : acc.str("username");
        Integer failed = failedLogins.get(name);
        if (failed != null && failed.intValue() >= MAX_FAILED_LOGINS) {
            throw new Fault("LoginOfflimitException", "Number of attempts to login is over limit.");
        }
        Account a = accounts.get(name);
        String password = acc == null ? null : acc.str("password");
        if (a == null || !(a.password == null ? "" : a.password).equals(password == null ? "" : password)) {
            failedLogins.put(name, Integer.valueOf(failed == null ? 1 : failed.intValue() + 1));
            throw new Fault("LoginFailureException", "Username and password do not match.");
        }
        failedLogins.remove(name);
        checkOutbox();
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        sessions.put(sid, a);
        Wire.Obj result = new Wire.Obj("LoginResult").with("sessionID", sid).with("bindingFlag", a.activated)
                .with("alertMessage", alert);
        // an empty menu setting sends no invitation
        return result.with("invitationMessage", invitation[0].length() == 0 ? null : new Wire.Obj("InvitationMessage")
                .with("menu", invitation[0]).with("prompt", invitation[1]).with("message", invitation[2]));
    }

    /** Activates accounts whose pending code was sent to the gateway ("<number>\t<text>" lines). */
    private void checkOutbox() {
        if (!outbox.isFile()) {
            return;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(outbox), "UTF-8"));
            try {
                for (String line; (line = r.readLine()) != null;) {
                    int tab = line.indexOf('\t');
                    if (tab < 0) {
                        continue;
                    }
                    String to = line.substring(0, tab).trim();
                    if (to.startsWith("sms://")) {
                        to = to.substring(6);
                    }
                    if (to.indexOf(':') >= 0) {
                        to = to.substring(0, to.indexOf(':'));
                    }
                    if (!to.equals(gateway)) {
                        continue;
                    }
                    String text = line.substring(tab + 1).replace("\\n", "\n");
                    for (Account a : accounts.values()) {
                        if (!a.activated && a.validationCode != null && text.contains(a.validationCode)) {
                            a.activated = true;
                            a.validationCode = null;
                        }
                    }
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            // unreadable outbox: nothing bound yet
        }
    }

    /** The verified account other than me whose phone number is this one, or null. */
    private Account member(String phone, Account me) {
        String p = digits(phone);
        if (p.length() == 0) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a != me && a.activated && p.equals(digits(a.phoneNumber))) {
                return a;
            }
        }
        return null;
    }

    private Wire.Obj synchronize(Account me, Wire.Obj change) throws Fault {
        if (change == null) {
            throw new Fault("SynchronizationFailureException", "no PhonebookChange");
        }
        int since = (int) change.num("version");
        int ver = me.phonebookVersion + 1;
        Set<Long> sent = new HashSet<Long>();
        for (Object o : list(change.get("contactSyncentries"))) {
            Wire.Obj e = (Wire.Obj) o;
            String action = e.str("action");
            Wire.Obj c = e.get("newContact") != null ? (Wire.Obj) e.get("newContact") : (Wire.Obj) e.get("oldContact");
            if (action == null || c == null || c.num("contactSN") == 0) {
                continue;
            }
            Long sn = Long.valueOf(c.num("contactSN"));
            Contact k = me.contacts.get(sn);
            if (action.equals("Add") || action.equals("Modify")) {
                if (k == null || k.deleted != 0) {
                    k = new Contact();
                    k.added = ver;
                    me.contacts.put(sn, k);
                }
                k.info = copy(c, new Wire.Obj("ContactInfo"), CONTACT_KEYS);
                k.changed = ver;
                k.deleted = 0;
            } else if (action.equals("Delete") && k != null && k.deleted == 0) {
                k.deleted = ver;
                k.changed = ver;
            } else {
                continue;
            }
            sent.add(sn);
        }
        if (!sent.isEmpty()) {
            me.phonebookVersion = ver;
        }
        // What this device lacks since the version it sent, then a Detail for every member contact.
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<Long, Contact> e : me.contacts.entrySet()) {
            Contact k = e.getValue();
            if (sent.contains(e.getKey())) {
                continue;
            }
            if (k.deleted != 0) {
                if (since > 0 && k.added <= since && k.deleted > since) {
                    out.add(entry("Delete", "oldContact", new Wire.Obj("ContactInfo").with("contactSN", e.getKey())));
                }
            } else if (since <= 0 || k.added > since) {
                out.add(entry("Add", "newContact", outgoing(k, me)));
            } else if (k.changed > since) {
                out.add(entry("Modify", "newContact", outgoing(k, me)));
            }
        }
        for (Map.Entry<Long, Contact> e : me.contacts.entrySet()) {
            Account friend = e.getValue().deleted == 0 ? member(e.getValue().info.str("phone"), me) : null;
            if (friend != null) {
                Wire.Obj d = new Wire.Obj("ContactInfo").with("contactSN", e.getKey())
                        .with("contactHID", friend.id).with("friendShip", Boolean.TRUE);
                if (friend.profile != null) {
                    copy(friend.profile, d, SHARED_KEYS);
                }
                out.add(entry("Detail", "newContact", d));
            }
        }
        return new Wire.Obj("PhonebookChange").with("contactSyncentries", out)
                .with("version", Integer.valueOf(me.phonebookVersion)).with("timestamp", new Date());
    }

    private Wire.Obj outgoing(Contact k, Account me) {
        Wire.Obj c = copy(k.info, new Wire.Obj("ContactInfo"), CONTACT_KEYS);
        Account friend = member(c.str("phone"), me);
        if (friend != null && friend.profile != null) {
            // the client stores its Adds after the Details are merged, so an Add carries them too
            copy(friend.profile, c, SHARED_KEYS);
        }
        return c.with("contactHID", friend == null ? null : Long.valueOf(friend.id)).with("friendShip", friend != null);
    }

    private static Wire.Obj entry(String action, String key, Wire.Obj contact) {
        return new Wire.Obj("ContactSyncentry").with("action", action).with(key, contact);
    }

    /** Each friend's latest signature at or after since, under my SN for that friend. */
    private Wire.Obj miniblogs(Account me, Set<Long> only, Date since) {
        long from = since == null ? 0 : since.getTime();
        Date now = new Date();
        List<Object> blogs = new ArrayList<Object>();
        for (Map.Entry<Long, Contact> e : me.contacts.entrySet()) {
            Account friend = e.getValue().deleted == 0 ? member(e.getValue().info.str("phone"), me) : null;
            if (friend == null || friend.miniblogs.isEmpty() || (only != null && !only.contains(e.getKey()))) {
                continue;
            }
            Wire.Obj last = friend.miniblogs.get(friend.miniblogs.size() - 1);
            if (((Date) last.get("timestamp")).getTime() >= from) {
                blogs.add(copy(last, new Wire.Obj("Miniblog"), "miniblogSN", "miniblogText", "timestamp")
                        .with("contactSN", e.getKey()));
            }
        }
        return new Wire.Obj("MiniblogChange").with("miniblogs", blogs).with("latestTimestamp", now);
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    }

    /**
     * WordInfo for one char code. pinyin: the lower-case initial of its pinyin (Latin letters:
     * the letter lower-cased), else the code itself. ordinal: the toneless pinyin read as a
     * base-27 number of 6 digits (>= 27^5), so it sorts by pinyin; chars without pinyin get
     * their own code (< 65536), so they sort first.
     */
    static Wire.Obj word(int code) {
        char c = (char) code;
        String py = null;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            py = String.valueOf(Character.toLowerCase(c));
        } else {
            try {
                String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (all != null && all.length > 0) {
                    py = all[0].replaceAll("[^a-z]", "");
                }
            } catch (Exception e) {
                // no pinyin
            }
        }
        int pinyin = code, ordinal = c;
        if (py != null && py.length() > 0) {
            pinyin = py.charAt(0);
            ordinal = 0;
            for (int i = 0; i < 6; i++) {
                ordinal = ordinal * 27 + (i < py.length() ? py.charAt(i) - 'a' + 1 : 0);
            }
        }
        return new Wire.Obj("WordInfo").with("word", Integer.valueOf(code)).with("pinyin", Integer.valueOf(pinyin))
                .with("ordinal", Integer.valueOf(ordinal));
    }

    // ---- helpers ----

    private static Object arg(List<Object> a, int i) {
        return i < a.size() ? a.get(i) : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static Wire.Obj copy(Wire.Obj from, Wire.Obj to, String... keys) {
        if (from != null) {
            for (String k : keys) {
                to.with(k, from.get(k));
            }
        }
        return to;
    }

    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.length() > 11 ? d.substring(d.length() - 11) : d;
    }

    private static String blankToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }
}
