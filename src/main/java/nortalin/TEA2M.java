/*
 * Runs the MIDlet. startApp builds the log form, loads settings, then sets up the file browser,
 * menu, update checker and editor in that order, and shows the menu. loadTheme either unpacks an
 * existing archive into the temp path or writes a bundled template Theme.xml there, then parses it
 * and opens the editor, logging each step. saveTheme rebuilds the XML and packs the temp folder
 * back into an archive. All state is static and shared: prt writes into the log form, and the
 * log's close command returns to whatever screen showLog last recorded.
 */
package nortalin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutScreen;
import unnamed.ColorPicker;
import unnamed.FileBrowser;
import unnamed.FileUtil;
import unnamed.Settings;
import unnamed.TarArchive;
import unnamed.Theme;
import unnamed.ThemeEditor;
import unnamed.ThemeHandler;
import unnamed.UpdateChecker;

public class TEA2M extends MIDlet implements CommandListener {
	public static String appVer = "a";
	public static final Command close = new Command("Закрыть", Command.EXIT, 0), cSave = new Command("Сохранить", Command.OK, 0),
	                             cClear = new Command("Очистить", Command.HELP, 0);
	public static final Font sFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Display display;
	private static Form logForm;
	private static Displayable returnScreen;
	public static boolean fromFileManager = false;
	public static MIDlet midlet;
	public static boolean debug = true;
	
	public TEA2M() {
		// The version suffix "a" is appended to the manifest's MIDlet-Version.
		appVer = getAppProperty("MIDlet-Version") + appVer;
		display = Display.getDisplay(this);
	}
	
	public static void exit() {
		midlet.notifyDestroyed();
	}
	
	/**
	 * Requires startApp to have created logForm first. Each line is its own StringItem ending in a
	 * newline, which the save command relies on.
	 */
	public static void prt(String s) {
		StringItem text = new StringItem(null, s + '\n');
		text.setFont(sFont);
		logForm.append(text);
		// Scrolls the log to the new line only while the log is on screen.
		if (logForm.isShown()) {
			display.setCurrentItem(text);
		}
	}
	
	public static void showLog(Displayable returnScr) {
		returnScreen = returnScr;
		display.setCurrent(logForm);
	}
	
	public static void loadTheme(String theme, boolean isVersionOnly) {
		try {
			byte[] buffer;
			long startTime = System.currentTimeMillis();
			// The log stays visible during loading, with the menu as its return screen, so a
			// failed load leaves the user on the log.
			showLog(MainMenu.menuList);
			if (!isVersionOnly) {
				if (fromFileManager) {
					theme = theme.substring(theme.indexOf("//") + 3);
				}
				Settings.setLastTheme(theme);
				prt("Открытие \"" + theme + "\"");
				
				if (!FileUtil.exists(theme)) {
					prt("Файл " + theme + " не найден");
					return;
				}
				
				prt("Подготовка...");
				Theme.setBasePath(Settings.tempPath);
				
				prt("Извлечение...");
				TarArchive.extractTar(theme, Theme.basePath);
			} else {
				prt("Создание...");
				Theme.setBasePath(Settings.tempPath);
				// The label's last character is the version, so "4.3" reads its template from
				// "/versions/3/new.xml".
				char ver = theme.substring(theme.length() - 1).charAt(0);
				FileConnection fc = FileUtil.open(Theme.basePath + "Theme.xml");
				// Truncating an existing file stops a longer old Theme.xml from leaving trailing
				// bytes after the template.
				if (!fc.exists()) {
					fc.create();
				} else {
					fc.truncate(0);
				}
				InputStream is = fc.getClass().getResourceAsStream("/versions/" + ver + "/new.xml");
				buffer = FileUtil.readAll(is);
				OutputStream os = fc.openOutputStream();
				
				os.write(buffer);
				
				is.close();
				os.close();
				fc.close();
				// A pseudo path so the name and folder steps below still work. It yields the name
				// "NewTheme" and, because it starts with "m:", the folder "c:/other/".
				theme = "m:/NewTheme.thm";
			}
			prt("Чтение XML...");
			
			new Theme().load();
			
			prt("Обработка элементов...");
			// For "c:/themes/my.thm" the folder is "c:/themes/" and the name is "my".
			String folder = theme.substring(0, theme.lastIndexOf('/') + 1);
			ThemeEditor.themeName = theme.substring(theme.lastIndexOf('/') + 1, theme.lastIndexOf('.'));
			ThemeEditor.themeFolder = folder.startsWith("m:") ? "c:/other/" : folder;
			ColorPicker.init(display, Settings.colorStep);
			ThemeEditor.loadScreens();
			// Uses integer division, so 2500 ms prints as "2c".
			prt("Время: " + Long.toString((System.currentTimeMillis() - startTime) / 1000) + 'c');
			// Cleared so a later load of a plain path is not stripped a second time.
			fromFileManager = false;
			// Тихо прогоняем GC дабы вывести сведения о памяти после всего этого хаха.
			prt("Открытие выполнено");
			freeMem();
			ThemeEditor.running = true;
			display.setCurrent(ThemeEditor.screenList);
		} catch (Exception e) {
			// Any failure ends up here, with only the exception's class name in the log.
			showLog(MainMenu.menuList);
			prt("Ошибка: " + e.getClass().getName());
		}
	}
	
	public static void freeMem() {
		System.gc();
		// Both figures are in kilobytes, truncated, and are read right after a collection request.
		prt("Память: " + Long.toString(Runtime.getRuntime().freeMemory() / 1024) + "k / "
				+ Long.toString(Runtime.getRuntime().totalMemory() / 1024) + "k");
	}
	
	public static void saveTheme(String fileName) {
		display.setCurrent(ThemeEditor.waitAlert);
		try {
			prt("Сборка XML...");
			Theme.save();
			prt("Упаковка...");
			TarArchive.packTar(fileName, Theme.basePath);
			prt("Сохранение выполнено");
			freeMem();
			display.setCurrent(ThemeEditor.screenList);
		} catch (Exception e) {
			// On failure the log opens, and its close command returns to the editor's screen list.
			showLog(ThemeEditor.screenList);
		}
	}
	
	public void startApp() {
		if (midlet != null) { // resumed after pauseApp: all is built already
			return;
		}
		TEA2M.midlet = this;
		try {
			ThemeEditor.waitAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING));
		} catch (IllegalArgumentException e) { // MicroEmulator refuses every indicator gauge
		}
		ThemeEditor.waitAlert.addCommand(AboutScreen.defaultItemCommand);
		ThemeEditor.waitAlert.setTimeout(Alert.FOREVER);
		display.setCurrent(ThemeEditor.waitAlert);
		try {
			logForm = new Form("TEA2 v" + appVer + " log");
			logForm.addCommand(close);
			logForm.addCommand(cSave);
			logForm.addCommand(cClear);
			logForm.setCommandListener(this);
			
			prt("Загрузка...");
			try {
				// The content handler is only created when the platform reports a CHAPI version.
				// Any Throwable from it is logged instead of stopping startup.
				if (System.getProperty("microedition.chapi.version") != null) {
					new ThemeHandler();
				}
			} catch (Throwable t) {
				prt("CHAPI error");
			}
			Settings.loadSettings();
			
			FileBrowser.initialize(display);
			MainMenu.init(display);
			UpdateChecker.initUi();
			ThemeEditor.init(display);
			// If fromFileManager is already set at this point, the log opens over the menu instead
			// of the menu itself.
			if (fromFileManager) {
				showLog(MainMenu.menuList);
			} else {
				MainMenu.show();
			}
		} catch (Exception e) {
			// A null return screen makes the log's close command end the application.
			showLog(null);
			prt(e.toString());
		}
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	/**
	 * Each branch checks its own command, and only one can match per call.
	 */
	public void commandAction(Command c, Displayable s) {
		if (c == close) {
			if (returnScreen == null)
				notifyDestroyed();
			else
				display.setCurrent(returnScreen);
		}
		if (c == cSave) {
			try {
				display.setCurrent(new Alert(null, "Сохранение", null, null));
				FileConnection fc = FileUtil.open(Settings.tempPath + "log.txt");
				if (!fc.exists()) {
					fc.create();
				} else {
					fc.truncate(0);
				}
				OutputStream os = fc.openOutputStream();
				// Every item is a StringItem added by prt, so writing the texts in order
				// reproduces the log line by line.
				for (int i = 0; i < logForm.size(); i++) {
					os.write(((StringItem)logForm.get(i)).getText().getBytes("UTF-8"));
				}
				os.close();
				fc.close();
				display.setCurrent(logForm);
				prt("Журнал успешно сохранён в " + Settings.tempPath + "log.txt");
			} catch (IOException e) {
				display.setCurrent(logForm);
				prt("Ошибка сохранения");
			}
		}
		if (c == cClear) {
			logForm.deleteAll();
			// Leaves a single line in the otherwise empty log.
			prt("Журнал очищен");
		}
	}
}
