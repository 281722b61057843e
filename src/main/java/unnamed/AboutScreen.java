/*
 * Builds and runs the About screen. init fills a form with the version line, the what's-new text,
 * a link to a separate changelog form, an update-check button and external links. init must run
 * once before show, because it stores the Display that every later call uses. show remembers which
 * screen to return to. The two commandAction overloads then handle form-level Back and item
 * activation.
 */
package unnamed;

import nortalin.TEA2M;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen implements CommandListener, ItemCommandListener{

/**
 * One listener is shared by both forms and every clickable item, so the callbacks below tell
 * sources apart only by identity comparison.
 */
private static final AboutScreen instance = new AboutScreen();

private static final Form aboutForm = new Form("О программе");
private static final Form changelogForm = new Form("История изменений");
private static final StringItem previousVersionsItem = new StringItem(null, "предыдущие версии...", StringItem.HYPERLINK);
private static final StringItem checkUpdatesItem =
new StringItem(null, "Проверить обновления", StringItem.BUTTON);

private static final StringItem[] linkItems =
{
new StringItem(null, "Сайт разработчика", StringItem.HYPERLINK),
new StringItem(null, "Тема на форуме SEClub.org", StringItem.HYPERLINK)
};
/**
 * Indexed in parallel with linkItems: the link at index i opens the URL at the same index, so both
 * arrays must keep the same length and order.
 */
private static final String[] linkUrls = {"http://developer.example", "http://seclub.org/forum/index.php?tid=174332"};

private static Display display;
/**
 * Screen restored when Back is pressed on the about form; each show call replaces it.
 */
private static Displayable returnScreen;

public static final Command openCommand = new Command("Открыть", Command.ITEM, 0);
/**
 * Given only to the version line; no branch in commandAction(Command, Item) matches that item, so
 * activating it does nothing.
 */
public static final Command defaultItemCommand = new Command("", Command.SCREEN, 0);

public static void init(Display dis){
display = dis;
aboutForm.addCommand(ThemeEditor.backCommand);
aboutForm.setCommandListener(instance);

changelogForm.addCommand(ThemeEditor.backCommand);
changelogForm.setCommandListener(instance);
// Form.append(String) wraps the text in a StringItem, here at index 0, which is why the next line
// can cast get(0).
changelogForm.append(HelpMenu.readHelpText("changelog"));

((StringItem)changelogForm.get(0)).setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

// creating about items
String versionDate = TEA2M.midlet.getAppProperty("Release-Date");
// The label is the MIDlet name. An appVer ending in "a" is marked as a test build and any other as
// stable. The " от " part is added only when the Release-Date property is present.
StringItem version = new StringItem(TEA2M.midlet.getAppProperty("MIDlet-Name"), " v."+TEA2M.appVer+
(TEA2M.appVer.endsWith("a") ?"(тестовая)" :"(стабильная)") + // check if this is development version
(versionDate == null ?"" :" от "+versionDate) + "\n");
version.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
version.setDefaultCommand(defaultItemCommand);
aboutForm.append(version);

aboutForm.append("©2011, Example Developer\n");
aboutForm.append("Редактор тем оформления для телефонов Sony Ericsson.\n");
aboutForm.append(new Spacer(320, 10));

/* what's new section */
StringItem whatsnewItem = new StringItem("Изменения:\n", HelpMenu.readHelpText("whatsnew"));
whatsnewItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));

previousVersionsItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
previousVersionsItem.setItemCommandListener(instance);
previousVersionsItem.setDefaultCommand(openCommand);

checkUpdatesItem.setItemCommandListener(instance);
checkUpdatesItem.setDefaultCommand(openCommand);

aboutForm.append(whatsnewItem);
aboutForm.append(previousVersionsItem);
aboutForm.append(new Spacer(320, 10));
aboutForm.append(checkUpdatesItem);

for(int i=0; i<linkItems.length; i++){
linkItems[i].setItemCommandListener(instance);
linkItems[i].setDefaultCommand(openCommand);
linkItems[i].setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));

// append items including newline
aboutForm.append(linkItems[i]);
aboutForm.append("\n");
}

aboutForm.append("WebMoney:\nR 000 000 000 000");
}

public static void show(Displayable returnTo){
returnScreen = returnTo;
display.setCurrent(aboutForm);
}

/**
 * Both forms carry only the shared back command, so the command itself is not checked. Back on the
 * about form closes any pending update connection and returns to returnScreen. Back on the
 * changelog form returns to the about form.
 */
public final void commandAction(Command c, Displayable d){
if(d == aboutForm){
UpdateChecker.closeConnection();
display.setCurrent(returnScreen);
} else {
display.setCurrent(aboutForm);
}
}

public final void commandAction(Command c, Item item){
// changelog
if(item == previousVersionsItem){
display.setCurrent(changelogForm);
return;
}

// check for updates
if(item == checkUpdatesItem){
// The about form is passed as the screen the checker comes back to.
UpdateChecker.check(display, aboutForm);
return;
}

// open link
for(int i=0; i<linkItems.length; i++){
if(item == linkItems[i]){
String url = linkUrls[i];
// If the platform refuses the request, the exception ends the handler silently.
try{
TEA2M.midlet.platformRequest(url);
break;
} catch (Exception e){
return;
}
}
}

}

}
