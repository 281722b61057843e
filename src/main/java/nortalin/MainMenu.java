/*
 * Builds and drives the application's main menu and the list of theme versions that a new theme
 * can be created from. init must run once with the Display before show or any command, because it
 * fills both static lists, attaches their listeners and sets up the about and help screens. Main
 * menu choices dispatch by row index to the file browser, settings, log, help, exit or
 * TEA2M.loadTheme. The version list passes its selected label to TEA2M.loadTheme.
 */
package nortalin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.AboutScreen;
import unnamed.FileBrowser;
import unnamed.FileUtil;
import unnamed.HelpMenu;
import unnamed.Settings;
import unnamed.ThemeEditor;

final public class MainMenu implements CommandListener {
	
	protected static List menuList = new List("Меню", List.IMPLICIT);
	
	private static List themeList = new List("Версия темы:", List.IMPLICIT);
	
	private static Display display;
	
	private static final Command createCommand = new Command("Создать", Command.ITEM, 0);
	
	public static void init(Display display) {
		MainMenu.display = display;
		// If an image fails to load, the catch leaves that slot and every later one null.
		// List.append accepts a null image, so the menu still gets all seven rows, just without
		// those icons.
		Image[] menuImages = new Image[7];
		try {
			menuImages[0] = Image.createImage("/new.png");
			menuImages[1] = Image.createImage("/open.png");
			menuImages[2] = Image.createImage("/last.png");
			menuImages[3] = Image.createImage("/config.png");
			menuImages[4] = Image.createImage("/log.png");
			menuImages[5] = Image.createImage("/help.png");
			menuImages[6] = Image.createImage("/exit.png");
		} catch (Exception e) {// Silence is golden.
		}
		menuList.append("Создать", menuImages[0]);
		menuList.append("Открыть...", menuImages[1]);
		menuList.append("Открыть последнюю тему", menuImages[2]);
		menuList.append("Настройки", menuImages[3]);
		menuList.append("Журнал", menuImages[4]);
		menuList.append("Справка", menuImages[5]);
		menuList.append("Выход", menuImages[6]);
		menuList.setCommandListener(new MainMenu());
		themeList.addCommand(ThemeEditor.backCommand);
		themeList.setSelectCommand(createCommand);
		themeList.setCommandListener(new MainMenu());
		// Tries the version characters '1' through '9'. For example, if only '3' exists, the list
		// holds the single row "4.3", and its last character later picks the template.
		for (int i = 0; i < 9; i++) {
			if (ThemeEditor.versionExists((char) ('1' + i))) {
				themeList.append("4." + (char) ('1' + i), null);
			}
		}
		AboutScreen.init(display);
		HelpMenu.initMenu(display);
	}
	
	public static void show() {
		display.setCurrent(menuList);
	}
	
	public final void commandAction(Command c, Displayable s) {
		// The only other command on the version list is createCommand, fired on selection, so any
		// non-back command creates a theme from the selected label.
		if (s == themeList) {
			if (c == ThemeEditor.backCommand) {
				display.setCurrent(menuList);
			} else {
				TEA2M.loadTheme(themeList.getString(themeList.getSelectedIndex()), true);
			}
			return;
		}
		
		// The indices follow the append order in init, so reordering those rows means updating
		// these cases too.
		switch (menuList.getSelectedIndex()) {
			case 0:
				display.setCurrent(themeList);
				break;
			case 1:
				FileBrowser.openBrowser(0, menuList);
				break;
			case 2:
				// When lastTheme is "@" or the file no longer exists, nothing happens and the menu
				// stays on screen.
				if (!Settings.lastTheme.equals("@") && FileUtil.exists(Settings.lastTheme)) {
					TEA2M.loadTheme(Settings.lastTheme, false);
				}
				break;
			case 3:
				Settings.showSettings();
				break;
			case 4:
				TEA2M.showLog(menuList);
				break;
			case 5:
				HelpMenu.show(menuList);
				break;
			case 6:
				TEA2M.exit();
				break;
		}
	}
}
