package morange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.*;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import org.microemu.*;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.*;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.*;

/**
 * Runs the MIDlet of target/morange.jad on MicroEmulator's headless device in this JVM, and drives it:
 * keys, text, commands, and what the screen shows (drawn strings and a picture). One MIDlet per JVM
 * (the build forks a JVM per test class); {@link #spawn} runs another one in a child JVM.
 */
public final class Emu {
    public static final File JAD = new File(System.getProperty("jad", "target/morange.jad"));
    private static Emu running;
    /** MicroEmulator's home for this run: RMS lives under it; reuse it to restart on the same RMS. */
    public final File home;
    /** URLs the MIDlet passed to platformRequest. */
    public final List<String> platformRequests = Collections.synchronizedList(new ArrayList<>());

    private Emu(File home) {
        this.home = home;
    }

    /** Starts the MIDlet with a fresh RMS; props ("KEY=value") override or add JAD properties. */
    public static Emu start(String... props) throws IOException {
        return start(Files.createTempDirectory("emu").toFile(), props);
    }

    public static synchronized Emu start(File home, String... props) throws IOException {
        if (running != null) throw new IllegalStateException("one MIDlet per JVM: use another test class or spawn()");
        Emu emu = running = new Emu(home);
        System.setProperty("user.home", home.getAbsolutePath());
        File jad = writeJad(home, props);
        String midlet = jadProperties(jad).get("MIDlet-1").split(",")[2].trim();
        Common common = new Common(emu.context());
        common.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "file",
                midlet, "--propertiesjad", jad.getPath())),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), HarnessDevice.class);
        common.initMIDlet(true);
        if (!emu.midlet().getClass().getName().equals(midlet)) throw new AssertionError(midlet + " did not start (see log)");
        return emu;
    }

    /**
     * MicroEmulator's device, recording vibrations, with one fault of its event queue worked around:
     * EventDispatcher.put merges a repaint into the pending paint event, which the queue's thread clears under
     * another lock, so a repaint from a MIDlet thread can die on a NullPointerException (it once killed the
     * MIDlet's start). Put again, it is queued anew.
     */
    public static final class HarnessDevice extends J2SEDevice {
        private final org.microemu.device.ui.UIFactory base = super.getUIFactory();
        private final org.microemu.device.ui.UIFactory ui = new org.microemu.device.ui.UIFactory() {
            public org.microemu.device.ui.EventDispatcher createEventDispatcher(Display display) {
                org.microemu.device.ui.EventDispatcher queue = new org.microemu.device.ui.EventDispatcher() {
                    public void put(Event event) {
                        try {
                            super.put(event);
                        } catch (NullPointerException e) {
                            super.put(event);
                        }
                    }
                };
                Thread thread = new Thread(queue, org.microemu.device.ui.EventDispatcher.EVENT_DISPATCHER_NAME);
                thread.setDaemon(true);
                thread.start();
                return queue;
            }
            public org.microemu.device.ui.AlertUI createAlertUI(Alert a) { return base.createAlertUI(a); }
            public org.microemu.device.ui.CanvasUI createCanvasUI(Canvas c) { return base.createCanvasUI(c); }
            public org.microemu.device.ui.CommandUI createCommandUI(Command c) { return base.createCommandUI(c); }
            public org.microemu.device.ui.FormUI createFormUI(Form f) { return base.createFormUI(f); }
            public org.microemu.device.ui.ListUI createListUI(javax.microedition.lcdui.List l) { return base.createListUI(l); }
            public org.microemu.device.ui.TextBoxUI createTextBoxUI(TextBox t) { return base.createTextBoxUI(t); }
        };

        public org.microemu.device.ui.UIFactory getUIFactory() { return ui; }

        /** The vibrations asked for (MicroEmulator's device has none). */
        public static final List<Integer> vibrations = Collections.synchronizedList(new ArrayList<>());

        public boolean vibrate(int duration) { vibrations.add(duration); return true; }
    }

    private EmulatorContext context() {
        return new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent() {
                public void repaintRequest(int x, int y, int w, int h) {
                    repaint(x, y, w, h);
                }
            };
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay display = new J2SEDeviceDisplay(this) {
                public Image createImage(int width, int height) {
                    if (width <= 0 || height <= 0) throw new IllegalArgumentException();
                    return new J2SEMutableImage(width, height) {
                        public Graphics getGraphics() {
                            Graphics2D g = (Graphics2D) getImage().getGraphics();
                            g.setClip(0, 0, getWidth(), getHeight());
                            Graphics r = new Recorder(g, this);
                            r.setColor(0);
                            return r;
                        }
                    };
                }

                // The JDK's producer-backed images fail under concurrent getWidth (NPE in
                // OffScreenImageSource); plain BufferedImages do not.
                public Image createRGBImage(int[] rgb, int width, int height, boolean alpha) {
                    BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    for (int i = 0; i < width * height; i++) {
                        b.setRGB(i % width, i / width, alpha ? rgb[i] : rgb[i] | 0xFF000000);
                    }
                    return new J2SEImmutableImage(b);
                }

                public Image createImage(Image source) {
                    if (!source.isMutable()) return source;
                    BufferedImage b = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    b.getGraphics().drawImage(((J2SEMutableImage) source).getImage(), 0, 0, null);
                    return new J2SEImmutableImage(b);
                }
            };
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { platformRequests.add(url); return false; }
        };
    }

    /** A random loopback address 127.x.y.z for this test's stand-in server (the client's ports are fixed). */
    public static String loopback() {
        Random r = new Random();
        return "127." + (1 + r.nextInt(254)) + "." + r.nextInt(256) + "." + (1 + r.nextInt(254));
    }

    /** The JAD's properties, in order. */
    public static LinkedHashMap<String, String> jadProperties(File jad) throws IOException {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
            int i = line.indexOf(':');
            if (i > 0) map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        return map;
    }

    /** A copy of the built JAD in dir with props ("KEY=value") applied; MIDlet-Jar-URL points at the built jar. */
    public static File writeJad(File dir, String... props) throws IOException {
        LinkedHashMap<String, String> map = jadProperties(JAD);
        map.put("MIDlet-Jar-URL", new File(JAD.getAbsoluteFile().getParentFile(), map.get("MIDlet-Jar-URL")).toURI().toString());
        for (String p : props) map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        StringBuilder sb = new StringBuilder();
        map.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
        File jad = new File(dir, "morange.jad");
        Files.write(jad.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return jad;
    }

    public MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess access() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    /** The Displayable on screen (the app's Canvas, a Form, an Alert...), or null. */
    public Displayable current() {
        DisplayAccess da = access();
        return da == null ? null : da.getCurrent();
    }

    /** Runs r on the MIDlet's event thread after the events queued so far, and waits for it (10 s at most). */
    public void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> { try { r.run(); } finally { done.countDown(); } });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("MIDlet event thread busy for 10 s");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the events queued so far (keys, repaints) are handled. */
    public void settle() {
        onEventThread(() -> { });
    }

    /** Presses and releases a device button: UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2 0-9 ASTERISK POUND. */
    public void press(String button) {
        Device device = DeviceFactory.getDevice();
        J2SEInputMethod im = (J2SEInputMethod) device.getInputMethod();
        for (Object o : device.getButtons()) {
            J2SEButton b = (J2SEButton) o;
            if (b.getName().equals(button)) {
                im.buttonPressed(b, '\0');
                im.buttonReleased(b, '\0');
                pause(120);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + button);
    }

    /** A key of the PC keyboard as the window passes it: pressed as its character, released as the one left once shift is let go (shift+3: '#', then '3'). */
    public void keyboard(char pressed, char released) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        im.buttonPressed(null, pressed);
        im.buttonReleased(null, released);
        pause(120);
        settle();
    }

    /** Sends a raw key code (keyPressed, keyReleased) to the current Displayable. */
    public void key(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        settle();
    }

    /** Types text into the focused text field; with none focused, sends each character as a key code. */
    public void type(String text) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        if (field(InputMethod.class, im, "inputMethodListener") != null) {
            im.clipboardPaste(text);
        } else {
            for (char c : text.toCharArray()) key(c);
        }
        settle();
    }

    public void pointer(int x, int y) {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** Labels of the lcdui Commands of the current Displayable (with its items' commands on a Form). */
    public List<String> commands() {
        List<String> labels = new ArrayList<>();
        for (Command c : commandList()) labels.add(c.getLabel());
        return labels;
    }

    /** Invokes the current Displayable's lcdui Command with this label, as its soft key or menu would. */
    public void command(String label) {
        for (int i = 0; i < 50; i++) { // a loader may still be setting the screen's commands, as the user sees them come
            for (Command c : commandList()) {
                if (c.getLabel().equals(label)) {
                    Displayable on = current();
                    onEventThread(() -> access().commandAction(c, on)); // as the device delivers commands
                    settle();
                    return;
                }
            }
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("no command " + label + " in " + commands());
    }

    private List<Command> commandList() {
        settle(); // the canvas takes a screen's commands on the event thread
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return new ArrayList<Command>((Vector<Command>) m.invoke(current()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A string drawn into an image, with its box in the image's pixels. */
    static final class Text {
        final String s;
        final int x, y, w, h;

        Text(String s, int x, int y, int w, int h) {
            this.s = s;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        boolean in(int[] area, int dx, int dy) {
            int cx = x + dx + w / 2, cy = y + dy + h / 2;
            return cx >= area[0] && cx < area[2] && cy >= area[1] && cy < area[3];
        }
    }

    /**
     * Graphics that keeps, per image, the strings now visible in it: fills and opaque images drawn over a
     * string remove it, and copying one of the app's images (a back buffer) carries its strings along.
     */
    static final class Recorder extends J2SEDisplayGraphics {
        static final Map<Object, List<Text>> drawn = Collections.synchronizedMap(new WeakHashMap<>());
        final List<Text> texts;

        Recorder(Graphics2D g, MutableImage image) {
            super(g, image);
            texts = drawn.computeIfAbsent(image, k -> Collections.synchronizedList(new ArrayList<>()));
        }

        /** A rectangle of this graphics, clipped, in image pixels: {x0, y0, x1, y1}. */
        int[] area(int x, int y, int w, int h) {
            int tx = getTranslateX(), ty = getTranslateY();
            return new int[] {Math.max(x, getClipX()) + tx, Math.max(y, getClipY()) + ty,
                    Math.min(x + w, getClipX() + getClipWidth()) + tx, Math.min(y + h, getClipY() + getClipHeight()) + ty};
        }

        void erase(int[] area, int dx, int dy) {
            texts.removeIf(t -> t.in(area, dx, dy));
        }

        public void drawString(String s, int x, int y, int anchor) {
            super.drawString(s, x, y, anchor);
            Font f = getFont();
            int w = f.stringWidth(s), h = f.getHeight();
            if ((anchor & HCENTER) != 0) x -= w / 2;
            else if ((anchor & RIGHT) != 0) x -= w;
            if ((anchor & BASELINE) != 0) y -= f.getBaselinePosition();
            else if ((anchor & BOTTOM) != 0) y -= h;
            Text t = new Text(s.trim(), x + getTranslateX(), y + getTranslateY(), w, h);
            if (!t.s.isEmpty() && t.in(area(x, y, w, h), 0, 0)) {
                texts.removeIf(o -> o.x == t.x && o.y == t.y);
                texts.add(t);
            }
        }

        public void fillRect(int x, int y, int w, int h) {
            super.fillRect(x, y, w, h);
            erase(area(x, y, w, h), 0, 0);
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
            super.fillRoundRect(x, y, w, h, aw, ah);
            erase(area(x, y, w, h), 0, 0);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            super.drawImage(img, x, y, anchor);
            place(img, 0, 0, img.getWidth(), img.getHeight(), x, y, anchor);
        }

        public void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int x, int y, int anchor) {
            super.drawRegion(img, xs, ys, w, h, transform, x, y, anchor);
            if (transform == Sprite.TRANS_NONE) place(img, xs, ys, w, h, x, y, anchor);
        }

        /** The app's own (opaque) images cover what was under them and bring their strings. */
        void place(Image img, int xs, int ys, int w, int h, int x, int y, int anchor) {
            List<Text> from = drawn.get(img);
            if (from == null || from == texts) return;
            if ((anchor & HCENTER) != 0) x -= w / 2;
            else if ((anchor & RIGHT) != 0) x -= w;
            if ((anchor & VCENTER) != 0) y -= h / 2;
            else if ((anchor & BOTTOM) != 0) y -= h;
            int[] a = area(x, y, w, h);
            int dx = x + getTranslateX() - xs, dy = y + getTranslateY() - ys;
            erase(a, 0, 0);
            for (Text t : new ArrayList<>(from)) {
                if (t.in(a, dx, dy)) texts.add(new Text(t.s, t.x + dx, t.y + dy, t.w, t.h));
            }
        }

        public void copyArea(int xs, int ys, int w, int h, int xd, int yd, int anchor) {
            super.copyArea(xs, ys, w, h, xd, yd, anchor);
            int tx = getTranslateX(), ty = getTranslateY(), dx = xd - xs, dy = yd - ys;
            int[] from = {xs + tx, ys + ty, xs + tx + w, ys + ty + h};
            List<Text> moved = new ArrayList<>();
            for (Text t : new ArrayList<>(texts)) {
                if (t.in(from, 0, 0)) moved.add(new Text(t.s, t.x + dx, t.y + dy, t.w, t.h));
            }
            erase(new int[] {from[0] + dx, from[1] + dy, from[2] + dx, from[3] + dy}, 0, 0);
            texts.addAll(moved);
        }
    }

    /** One paint of the current Displayable: the full device screen, and the strings visible on it, top to bottom. */
    public static final class Shot {
        public final BufferedImage image;
        public final List<String> texts;

        Shot(BufferedImage image, List<String> texts) {
            this.image = image;
            this.texts = texts;
        }

        public String text() {
            return String.join("\n", texts);
        }

        public void save(File png) throws IOException {
            ImageIO.write(image, "png", png);
        }
    }

    /** The device's screen: the repaints the MIDlet asks for are painted into it, as on a phone; shot() reads it. */
    private J2SEMutableImage screen;

    /** Paints what the device repaints (area x, y, w, h of the current Displayable) into the screen. */
    void repaint(int x, int y, int w, int h) {
        J2SEDeviceDisplay dd = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Displayable d = current();
        if (d == null) return;
        if (screen == null) screen = new J2SEMutableImage(dd.getFullWidth(), dd.getFullHeight());
        synchronized (screen) {
            Graphics2D g = (Graphics2D) screen.getImage().getGraphics();
            if (!dd.isFullScreenMode()) dd.paintControls(g);
            if (!(d instanceof Canvas) || d.getWidth() != dd.getFullWidth() || d.getHeight() != dd.getFullHeight()) {
                org.microemu.device.impl.Rectangle r = (org.microemu.device.impl.Rectangle) field(J2SEDeviceDisplay.class, dd, "displayPaintable");
                g.translate(r.x, r.y);
            }
            g.setClip(x, y, w, h);
            access().paint(new Recorder(g, screen));
        }
    }

    /** What the device's screen shows now, after the events queued so far; texts include the soft-key labels. */
    public Shot shot() {
        List<String> texts = new ArrayList<>();
        BufferedImage[] img = new BufferedImage[1];
        onEventThread(() -> {
            J2SEDeviceDisplay dd = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
            img[0] = new BufferedImage(dd.getFullWidth(), dd.getFullHeight(), BufferedImage.TYPE_INT_RGB);
            if (screen == null) return;
            synchronized (screen) {
                img[0].getGraphics().drawImage(screen.getImage(), 0, 0, null);
                List<Text> seen = new ArrayList<>(Recorder.drawn.get(screen));
                seen.sort(Comparator.<Text>comparingInt(t -> t.y).thenComparingInt(t -> t.x));
                for (Text t : seen) texts.add(t.s);
            }
            if (current() != null && !dd.isFullScreenMode()) {
                for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
                    Command c = ((SoftButton) o).getCommand();
                    if (c != null) texts.add(c.getLabel());
                }
            }
        });
        return new Shot(img[0], texts);
    }

    /** The strings the current screen draws, one per line. */
    public String text() {
        return shot().text();
    }

    /** Waits (20 s at most) until the screen text contains each part; returns it. On failure saves a PNG in home. */
    public String waitText(String... parts) {
        long end = System.currentTimeMillis() + 20000;
        Shot shot;
        do {
            shot = shot();
            if (containsAll(shot.text(), parts)) return shot.text();
            pause(200);
        } while (System.currentTimeMillis() < end);
        File png = new File(home, "failed-" + System.currentTimeMillis() + ".png");
        try {
            shot.save(png);
        } catch (IOException e) {
            png = null;
        }
        throw new AssertionError("screen never showed " + Arrays.toString(parts) + "; it shows (" + png + "):\n" + shot.text());
    }

    /** Starts the MIDlet in a child JVM (a second client); home null for a fresh RMS. */
    public static Child spawn(File home, String... props) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Djad=" + JAD.getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
                Emu.class.getName(), home == null ? Files.createTempDirectory("emu").toString() : home.getPath()));
        cmd.addAll(Arrays.asList(props));
        return new Child(new ProcessBuilder(cmd).redirectErrorStream(true).start());
    }

    /** A MIDlet in a child JVM, driven over its standard input; its screen comes back as text or a PNG. */
    public static final class Child implements AutoCloseable {
        private final Process process;
        private final BufferedReader out;
        private final PrintStream in;

        Child(Process process) {
            this.process = process;
            out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            in = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
            try {
                call("started");
            } catch (AssertionError e) {
                process.destroyForcibly();
                throw e;
            }
        }

        /** Sends one command line (see Emu.main) and returns its answer. */
        public String call(String line) {
            in.println(line);
            StringBuilder answer = new StringBuilder();
            try {
                for (String l; (l = out.readLine()) != null; ) {
                    if (l.equals("@@end")) return answer.toString();
                    if (l.startsWith("@@error ")) throw new AssertionError("child: " + l.substring(8));
                    if (l.startsWith("@@ ")) answer.append(answer.length() > 0 ? "\n" : "").append(l.substring(3));
                    else System.out.println("[child] " + l);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("child JVM ended");
        }

        public void press(String button) { call("press " + button); }
        public void key(int keyCode) { call("key " + keyCode); }
        public void keyboard(char pressed, char released) { call("keyboard " + pressed + released); }
        public void type(String text) { call("type " + text); }
        public void command(String label) { call("command " + label); }
        public String text() { return call("text"); }
        public String waitText(String... parts) { return call("wait " + String.join("|", parts)); }
        public void save(File png) { call("save " + png.getAbsolutePath()); }

        public void close() throws InterruptedException {
            in.close();
            if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly();
        }
    }

    /** Child JVM: args = home, props; reads commands (press, key, keyboard, type, command, text, wait a|b, save f) from stdin. */
    public static void main(String[] args) throws IOException {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        PrintStream out = System.out;
        Emu emu = null;
        for (String line; (line = stdin.readLine()) != null; ) {
            String verb = line.split(" ")[0], arg = line.substring(verb.length()).trim();
            try {
                String answer = "";
                if (verb.equals("started")) emu = start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
                else if (verb.equals("press")) emu.press(arg);
                else if (verb.equals("key")) emu.key(Integer.parseInt(arg));
                else if (verb.equals("keyboard")) emu.keyboard(arg.charAt(0), arg.charAt(1));
                else if (verb.equals("type")) emu.type(arg);
                else if (verb.equals("command")) emu.command(arg);
                else if (verb.equals("text")) answer = emu.text();
                else if (verb.equals("wait")) answer = emu.waitText(arg.split("\\|"));
                else if (verb.equals("save")) emu.shot().save(new File(arg));
                else throw new IllegalArgumentException("unknown command " + line);
                for (String l : answer.split("\n")) if (!l.isEmpty()) out.println("@@ " + l);
                out.println("@@end");
            } catch (Throwable e) {
                out.println("@@error " + String.valueOf(e).replace('\n', ' '));
            }
        }
        System.exit(0);
    }

    static boolean containsAll(String text, String... parts) {
        for (String p : parts) if (!text.contains(p)) return false;
        return true;
    }

    static Object field(Class<?> type, Object target, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
