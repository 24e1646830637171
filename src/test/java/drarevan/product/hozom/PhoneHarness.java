package drarevan.product.hozom;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.*;
import org.microemu.device.ui.CommandUI;

/**
 * Runs a MIDlet headless in MicroEmulator 2.0.4 (like org.microemu.app.Headless, RMS in memory) and drives it like a user.
 * One MIDlet at a time per JVM (emulator state is static); every start() gets a new MIDlet class loader (app statics
 * re-initialised, System properties set before start() are seen) and an empty record store (restart() keeps it). Always stop() in @After.
 */
public final class PhoneHarness {
    /** Key codes of MicroEmulator's default device; digits are '0'..'9' (48..57). */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5,
            CLEAR = -8, STAR = '*', POUND = '#';

    private final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private final J2SEInputMethod inputMethod = new J2SEInputMethod();
    private MIDlet midlet;
    private RecordStoreManager recordStores;
    /** The URLs the MIDlet passed to platformRequest (e.g. "tel:..."); the request itself returns false. */
    public final List<String> platformRequests = new CopyOnWriteArrayList<>();
    /** Each text the MIDlet drew with drawString into a mutable image (a Canvas's own alerts, prompts); clear() before a step. */
    public final Set<String> drawnText = ConcurrentHashMap.newKeySet();

    /** Starts the MIDlet class (from the classpath); optional extra MicroEmulator args, e.g. "--appclasspath", dir. */
    public static PhoneHarness start(String midletClassName, String... emulatorArgs) {
        return start(midletClassName, null, emulatorArgs);
    }

    /** Stops this MIDlet and starts the same class again with the record stores it left (the phone's next start). */
    public PhoneHarness restart(String... emulatorArgs) {
        String name = midlet.getClass().getName();
        stop();
        return start(name, recordStores, emulatorArgs);
    }

    private static PhoneHarness start(String midletClassName, RecordStoreManager keptStores, String... emulatorArgs) {
        System.setProperty("java.awt.headless", "true");
        final PhoneHarness h = new PhoneHarness();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay display = new J2SEDeviceDisplay(this) {
                public Image createImage(int width, int height) { return new RecordingImage(width, height, h.drawnText); }
            };
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return h.screen; }
            public InputMethod getDeviceInputMethod() { return h.inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { h.platformRequests.add(url); return false; }
        };
        try {
            Common common = new Common(context);
            common.setRecordStoreManager(keptStores); // null: "--rms memory" below makes empty ones
            // --device: build a new device bound to this context (else the first start's device would be reused)
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--device", DeviceImpl.DEFAULT_LOCATION));
            args.addAll(Arrays.asList(emulatorArgs));
            args.add(midletClassName);
            common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
            h.recordStores = common.getRecordStoreManager();
            common.initMIDlet(true); // loads the class and runs startApp() on this thread
            h.midlet = MIDletBridge.getCurrentMIDlet();
            if (h.midlet == null || !h.midlet.getClass().getName().equals(midletClassName))
                throw new IllegalStateException(midletClassName + " did not start, see MicroEmulator log");
            h.sync();
            return h;
        } catch (RuntimeException | Error e) {
            h.stop();
            throw e;
        }
    }

    public MIDlet midlet() { return midlet; }

    /** False after notifyDestroyed() or stop(). */
    public boolean isRunning() { return midlet != null && MIDletBridge.getMIDletContext(midlet) != null; }
    /** The MIDlet's DisplayAccess (null until it called Display.getDisplay()). */
    public DisplayAccess displayAccess() {
        if (!isRunning()) throw new IllegalStateException("MIDlet is not running");
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }
    public Displayable current() { DisplayAccess da = isRunning() ? displayAccess() : null; return da == null ? null : da.getCurrent(); }
    public String title() { Displayable d = current(); return d == null ? null : d.getTitle(); }

    /** Waits until the event thread has handled everything queued so far (keys, setCurrent, repaints). */
    public void sync() {
        for (int round = 0; round < 2 && isRunning() && displayAccess() != null; round++) {
            CountDownLatch done = new CountDownLatch(1);
            displayAccess().getDisplay().callSerially(done::countDown);
            try {
                if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread blocked or dead (Exception in thread \"event-thread\"?)");
            } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Presses+releases keys like the Swing window: soft keys fire their command (not in a full-screen Canvas), text goes through the input method. */
    public PhoneHarness press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            J2SEButton button = null;
            for (Object b : DeviceFactory.getDevice().getButtons()) if (((J2SEButton) b).getKeyCode() == keyCode) button = (J2SEButton) b;
            if (button == null) throw new IllegalArgumentException("no device button with key code " + keyCode);
            inputMethod.buttonPressed(button, '\0');
            inputMethod.buttonReleased(button, '\0'); // device has repeat events: keyReleased comes 50 ms later
            pause(80);
            sync();
        }
        return this;
    }

    /** keyPressed+keyReleased straight to the current Displayable via DisplayAccess (no soft-key -> command mapping). */
    public PhoneHarness rawKey(int keyCode) {
        displayAccess().keyPressed(keyCode); displayAccess().keyReleased(keyCode); sync(); return this;
    }

    /** Labels of the current Displayable's commands. */
    public List<String> commands() { return commandObjects().stream().map(Command::getLabel).collect(Collectors.toList()); }

    /** Fires the command with this label on the current Displayable, as choosing it on a soft key or in the menu does. */
    public PhoneHarness command(String label) {
        for (Command c : commandObjects()) if (c.getLabel().equals(label)) { displayAccess().commandAction(c, current()); sync(); return this; }
        throw new AssertionError("no command '" + label + "' in " + commands() + " on " + screenText());
    }

    private List<Command> commandObjects() {
        List<Command> list = new ArrayList<>();
        if (current() != null) for (Object ui : displayAccess().getCurrentUI().getCommandsUI()) list.add(((CommandUI) ui).getCommand());
        return list;
    }

    /** Class and title, then Form items ("label: text"), List/ChoiceGroup elements ("[x] text"), Alert/TextBox text. */
    public String screenText() {
        Displayable d = current();
        if (d == null) return "<nothing shown>";
        StringBuilder sb = new StringBuilder(d.getClass().getName()).append(" '").append(d.getTitle()).append("'");
        List<Object> parts = new ArrayList<>();
        if (d instanceof Form) for (int i = 0; i < ((Form) d).size(); i++) parts.add(((Form) d).get(i));
        else parts.add(d);
        for (Object o : parts) {
            if (o instanceof Item) sb.append("\n").append(((Item) o).getLabel() == null ? "" : ((Item) o).getLabel() + ": ");
            if (o instanceof StringItem) sb.append(((StringItem) o).getText());
            else if (o instanceof TextField) sb.append(((TextField) o).getString());
            else if (o instanceof Gauge) sb.append(((Gauge) o).getValue());
            else if (o instanceof Alert) sb.append("\n").append(((Alert) o).getString());
            else if (o instanceof TextBox) sb.append("\n").append(((TextBox) o).getString());
            else if (o instanceof Choice) for (int i = 0; i < ((Choice) o).size(); i++)
                sb.append(((Choice) o).isSelected(i) || ((Choice) o).getSelectedIndex() == i ? "\n[x] " : "\n[ ] ").append(((Choice) o).getString(i));
        }
        return sb.toString();
    }

    /** Repaints and copies the whole 176x220 screen (with the soft-key bar unless a full-screen Canvas); null if never painted. */
    public BufferedImage screenshot() {
        displayAccess().repaint();
        sync();
        if (screen.getDisplayImage() == null) return null;
        BufferedImage src = (BufferedImage) ((J2SEMutableImage) screen.getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return copy;
    }

    /** Polls until the condition holds; fails with the screen text after timeoutMillis. */
    public PhoneHarness waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        for (long end = System.currentTimeMillis() + timeoutMillis; !condition.getAsBoolean(); pause(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; " + screenText());
        return this;
    }

    /** destroyApp(true) on the MIDlet (or on the launcher shown after notifyDestroyed) and ends emulator threads. Idempotent. */
    public void stop() {
        try {
            if (isRunning()) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            MIDletAccess other = MIDletBridge.getMIDletAccess();
            if (other != null) other.destroyApp(true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            inputMethod.dispose();
            try { // J2SEInputMethod never cancels this non-daemon Timer
                java.lang.reflect.Field f = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
                f.setAccessible(true);
                ((Timer) f.get(inputMethod)).cancel();
            } catch (ReflectiveOperationException ignored) { }
            MIDletBridge.clear();
        }
    }

    /** A mutable image whose Graphics adds each drawn string to a set. */
    private static final class RecordingImage extends J2SEMutableImage {
        private final Set<String> drawn;
        RecordingImage(int width, int height, Set<String> drawn) { super(width, height); this.drawn = drawn; }
        public Graphics getGraphics() { // as J2SEMutableImage.getGraphics, with drawString noted
            java.awt.Graphics2D g = (java.awt.Graphics2D) getImage().getGraphics();
            g.setClip(0, 0, getWidth(), getHeight());
            Graphics dg = new J2SEDisplayGraphics(g, this) {
                public void drawString(String str, int x, int y, int anchor) { drawn.add(str); super.drawString(str, x, y, anchor); }
            };
            dg.setColor(0);
            dg.translate(-dg.getTranslateX(), -dg.getTranslateY());
            return dg;
        }
    }

    private static void pause(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
}
