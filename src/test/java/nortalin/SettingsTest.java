/*
 * Checks that settings come back from storage and that the last theme and the browser's folder are
 * remembered. The first test fills the settings form and confirms it. It then overwrites the
 * in-memory Settings fields before calling loadSettings, so its asserts pass only if the values
 * are read back from the record store. The second test opens a made theme through the browser and
 * reopens it from the main menu's last-theme entry. It then expects Open... to start in the folder
 * browsed last.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsTest {
    @Test
    public void settingsChangedOnTheFormAreReadBackFromTheRecordStore() throws Exception {
        Phone phone = Phone.start();
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Настройки", List.SELECT_COMMAND);
        Form form = (Form) phone.current();
        ((TextField) form.get(0)).setString("c:/other/work");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true); // step 5
        // Items 2 to 4 are the three flag groups; choosing index 0 in each is expected to read
        // back as true for every flag below.
        for (int i = 2; i < 5; i++) {
            ((ChoiceGroup) form.get(i)).setSelectedIndex(0, true);
        }
        phone.fire(form, phone.command("unnamed.ThemeEditor", "okCommand"));
        assertSame(phone.get("nortalin.MainMenu", "menuList"), phone.current());

        // These in-memory values differ from the stored ones, so stale fields can't satisfy the
        // asserts after loadSettings.
        phone.set("unnamed.Settings", "tempPath", "x");
        phone.set("unnamed.Settings", "colorStep", 1);
        for (String flag : new String[] {"useOriginalNames", "useLineParser", "savePathInBrowser"}) {
            phone.set("unnamed.Settings", flag, false);
        }
        phone.call("unnamed.Settings", "loadSettings");
        // The folder was typed without a trailing slash and comes back with one.
        assertEquals("c:/other/work/", phone.get("unnamed.Settings", "tempPath"));
        assertEquals(5, (int) phone.get("unnamed.Settings", "colorStep"));
        for (String flag : new String[] {"useOriginalNames", "useLineParser", "savePathInBrowser"}) {
            assertEquals(flag, true, phone.get("unnamed.Settings", flag));
        }
    }

    @Test
    public void theLastThemeAndTheBrowsersFolderAreRemembered() throws Exception {
        Phone phone = Phone.start();
        Phone.makeTheme();
        // Set before browsing, so the folder opened here, other/, is the one Open... shows at the
        // end.
        phone.set("unnamed.Settings", "savePathInBrowser", true);
        phone.browse("Телефон(c:/)", "other/", "made.thm");
        assertEquals("c:/other/made.thm", phone.get("unnamed.Settings", "lastTheme"));
        phone.closeTheme();

        List menu = phone.get("nortalin.MainMenu", "menuList");
        phone.choose(menu, "Открыть последнюю тему", List.SELECT_COMMAND);
        assertSame(phone.get("unnamed.ThemeEditor", "screenList"), phone.current());
        assertEquals("0x112233", phone.value("Desktop_Background Color"));
        phone.closeTheme();

        phone.choose(menu, "Открыть...", List.SELECT_COMMAND);
        List files = phone.get("unnamed.FileBrowser", "fileList");
        assertSame(files, phone.current());
        assertEquals("other/", files.getTitle());
    }
}
