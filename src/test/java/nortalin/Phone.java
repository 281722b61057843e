package nortalin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * TEA2M started in MicroEmulator without a window, the way org.microemu.app.Headless starts it:
 * its classes come from MicroEmulator's MIDlet class loader, so they are reached by name.
 * Commands run on the emulator's event thread, as a key press runs them.
 */
final class Phone {
    /**
     * The host folder MicroEmulator serves as the phone's file system. The roots c:/ and e:/ are
     * folders under it, and layRoots wipes all of it.
     */
    static final File FS = new File(System.getProperty("user.home"), ".microemulator/filesystem");

    final MIDlet midlet;
    final Display display;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
    }

    /** Lays fresh roots c:/ (with c:/other/) and e:/, then starts the MIDlet. */
    static Phone start(String... args) throws Exception {
        layRoots();
        return boot(args);
    }

    static void layRoots() {
        delete(FS);
        // mkdirs returns false for a folder that already exists, so after the delete both folders
        // must be created anew.
        assertTrue(new File(FS, "c:/other").mkdirs() && new File(FS, "e:").mkdirs());
    }

    /** Starts the MIDlet with MicroEmulator's arguments, on the roots as they are. */
    static Phone boot(String... args) throws Exception {
        // The file API and XML implementations come before the caller's arguments. The MIDlet
        // class name comes last.
        List<String> all = new ArrayList<>(Arrays.asList("--impl", "org.microemu.cldc.file.FileSystem", "--impl", "phone.XmlApi"));
        all.addAll(Arrays.asList(args));
        all.addAll(Arrays.asList("--appclasspath", "target/classes", "--propertiesjad", "target/TEA2M.jad", "nortalin.TEA2M"));
        Headless.main(all.toArray(new String[0]));
        // settle waits until the MIDlet's first screen has been shown.
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        phone.settle();
        return phone;
    }

    static File file(String path) {
        return new File(FS, path);
    }

    static void write(String path, String text) throws IOException {
        // Parent folders are made first so that a path into a new folder can be written.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        // Children are deleted first because File.delete fails on a non-empty folder. listFiles
        // gives null for a plain or missing file, which ends the recursion.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** Runs tar, the packer a desktop has, in a folder. */
    static void tar(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("tar"));
        cmd.addAll(Arrays.asList(args));
        // inheritIO sends tar's output to the test console. A non-zero exit fails the test.
        Process p = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        assertTrue("tar " + cmd, p.waitFor() == 0);
    }

    /** Packs a .thm of the given files of a folder with tar. */
    static void packThm(String thmPath, String dir, String... files) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--format=ustar", "-cf", file(thmPath).getAbsolutePath()));
        args.addAll(Arrays.asList(files));
        tar(file(dir), args.toArray(new String[0]));
    }

    /** Unpacks a .thm with tar into a new folder and returns its Theme.xml. */
    static String unpackThm(String thmPath, String dir) throws Exception {
        // The folder is emptied first so that files left by an earlier unpack cannot satisfy a
        // check.
        delete(file(dir));
        file(dir).mkdirs();
        tar(file(dir), "-xf", file(thmPath).getAbsolutePath());
        return read(file(dir + "/Theme.xml"));
    }

    static final String THEME_XML = "<?xml version=\"1.0\"?>\n<Sony_Ericsson_theme version=\"4.7\">\n"
            + "  <Desktop_Background Color=\"0x112233\"/>\n  <Desktop_image Source=\"wall.png\"/>\n"
            + "  <Menu_Transparency Value=\"40\"/>\n  <Unknown_Thing Color=\"0xABCDEF\"/>\n</Sony_Ericsson_theme>\n";

    /** Makes c:/other/made.thm: a Theme.xml with known keys, an unknown key and an image. */
    static void makeTheme() throws Exception {
        write("c:/made/Theme.xml", THEME_XML);
        Files.copy(new File("src/main/resources/dir.png").toPath(), file("c:/made/wall.png").toPath());
        packThm("c:/other/made.thm", "c:/made", "Theme.xml", "wall.png");
    }

    /** Opens Открыть... from the main menu and picks a file: a root's entry, then folders and the file. */
    void browse(String root, String... names) throws Exception {
        choose(get("nortalin.MainMenu", "menuList"), "Открыть...", javax.microedition.lcdui.List.SELECT_COMMAND);
        pick(root, names);
    }

    /** In the file browser that is shown: a root's entry, then folders and the file. */
    void pick(String root, String... names) throws Exception {
        Command open = command("unnamed.ThemeEditor", "openCommand");
        choose(get("unnamed.FileBrowser", "rootList"), root, open);
        for (String name : names) {
            choose(get("unnamed.FileBrowser", "fileList"), name, open);
        }
    }

    /** Закрыть on the screen list, then Да. */
    void closeTheme() throws Exception {
        fire((Displayable) get("unnamed.ThemeEditor", "screenList"), command("unnamed.ThemeEditor", "closeCommand"));
        fire(current(), command("unnamed.ThemeEditor", "yesCommand"));
    }

    /** Opens a screen of the theme from the screen list. */
    Form screen(String title) throws Exception {
        choose(get("unnamed.ThemeEditor", "screenList"), title, command("unnamed.ThemeEditor", "openCommand"));
        return (Form) current();
    }

    /** A value of the open theme, by its full key. */
    Object value(String key) throws Exception {
        return ((java.util.Hashtable<?, ?>) get("unnamed.Theme", "values")).get(key);
    }

    Class<?> type(String name) throws ClassNotFoundException {
        // Classes must come from the MIDlet's loader. The same name loaded by the test's loader
        // would be a separate class with its own static fields.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A static field of one of TEA2M's classes. */
    @SuppressWarnings("unchecked")
    <T> T get(String className, String field) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and get(null) works
        // only for a static field.
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    void set(String className, String field, Object value) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    Command command(String className, String field) throws Exception {
        return get(className, field);
    }

    /** A command of a screen, by its label. */
    Command commandOf(Displayable screen, String label) throws Exception {
        // Displayable has no public getter for its commands, so getCommands is reached through
        // hidden.
        for (Object c : (java.util.Vector<?>) hidden(screen, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Calls a static method of one of TEA2M's classes on the event thread. */
    void call(String className, String method, Object... args) throws Exception {
        for (Method m : type(className).getDeclaredMethods()) {
            // The first method with that name and argument count wins; overloads of the same count
            // are not told apart.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                run(() -> m.invoke(null, args));
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    private static Object hidden(Object target, String method) throws Exception {
        // Walks up the superclasses, since the method may be declared on an lcdui base class. If
        // no class declares it, the last NoSuchMethodException is thrown.
        Class<?> c = target.getClass();
        while (true) {
            try {
                Method m = c.getDeclaredMethod(method);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** Gives a command of a screen to the screen's listener. */
    void fire(Displayable screen, Command c) throws Exception {
        // The listener is called with the screen, as the platform does for a command key.
        CommandListener listener = (CommandListener) hidden(screen, "getCommandListener");
        run(() -> listener.commandAction(c, screen));
    }

    /** Selects an entry of the current list and gives it the list's select command. */
    void choose(javax.microedition.lcdui.List list, String entry, Command select) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // The entry is selected before firing, so a listener reading the selection sees
                // it.
                list.setSelectedIndex(i, true);
                fire(list, select);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + entries(list));
    }

    /** Gives an item's command to the item's listener. */
    void fire(Item item, Command c) throws Exception {
        ItemCommandListener listener = (ItemCommandListener) hidden(item, "getItemCommandListener");
        run(() -> listener.commandAction(c, item));
    }

    static List<String> entries(javax.microedition.lcdui.List list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** The labels and texts of a form's items, one line an item. */
    static String text(Form form) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // A null label is added as empty text. Items other than StringItem add only their
            // label, e.g. an image item's "Обои:\nwall.png".
            sb.append(item.getLabel() == null ? "" : item.getLabel());
            if (item instanceof StringItem) {
                sb.append(((StringItem) item).getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The item of a form whose label starts with the given text. */
    static Item item(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            // This is a prefix match because image labels carry ":\n" and the file name after the
            // element's name.
            if (form.get(i).getLabel() != null && form.get(i).getLabel().startsWith(label)) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label + " in\n" + text(form));
    }

    /** The log as TEA2M saves it: its lines, one after the other. */
    String log() throws Exception {
        // Every item of logForm must be a StringItem; any other type fails the cast.
        Form log = get("nortalin.TEA2M", "logForm");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < log.size(); i++) {
            sb.append(((StringItem) log.get(i)).getText());
        }
        return sb.toString();
    }

    Displayable current() throws Exception {
        settle();
        return display.getCurrent();
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs an action on the event thread, as the phone runs a key press, and waits for what it shows. */
    void run(Action action) throws Exception {
        Throwable[] thrown = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // Exceptions are kept and rethrown on the test thread as an AssertionError; otherwise they
        // would be lost on the event thread.
        display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        // The 30-second bound fails a blocked event thread rather than hanging the test.
        assertTrue("the event thread did not finish", done.await(30, TimeUnit.SECONDS));
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        settle();
    }

    /** Waits until the event thread has shown what it was told to show. */
    void settle() throws Exception {
        // A null context means the MIDlet was destroyed, and a serial call would then never run.
        if (MIDletBridge.getMIDletContext(midlet) == null) {
            return; // destroyed: its display is gone
        }
        // Two rounds: the second finishes work that events run in the first round queued in turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            assertTrue(done.await(30, TimeUnit.SECONDS));
        }
    }
}
