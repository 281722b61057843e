/*
 * Drives the app from launch: the main menu and its entries, the version list behind the create
 * entry, saving and clearing the log, and exit. The log test builds a new theme and saves the log
 * into the temp folder. It then saves the theme and checks that the log file stays out of the
 * packed file. The exit test reads MIDlet's declared destroyed field through reflection before and
 * after choosing the exit entry.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startShowsTheMainMenuAndTheVersionsThatExist() throws Exception {
        Phone phone = Phone.start();
        List menu = phone.get("nortalin.MainMenu", "menuList");
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        phone.run(() -> { access.pauseApp(); access.startApp(); }); // resumed: nothing is built twice
        assertSame(menu, phone.current());
        assertEquals(Arrays.asList("Создать", "Открыть...", "Открыть последнюю тему", "Настройки", "Журнал", "Справка", "Выход"),
                Phone.entries(menu));
        phone.choose(menu, "Создать", List.SELECT_COMMAND);
        List versions = phone.get("nortalin.MainMenu", "themeList");
        assertSame(versions, phone.current());
        // Only version 4.7 is offered for a new theme.
        assertEquals(Arrays.asList("4.7"), Phone.entries(versions));
    }

    @Test
    public void logIsSavedIntoTheTempFolderAndCleared() throws Exception {
        Phone phone = Phone.start();
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Создать", List.SELECT_COMMAND);
        phone.choose(phone.get("nortalin.MainMenu", "themeList"), "4.7", phone.command("nortalin.MainMenu", "createCommand"));
        List screens = phone.get("unnamed.ThemeEditor", "screenList");
        phone.fire(screens, phone.command("unnamed.ThemeEditor", "logCommand"));
        Form log = phone.get("nortalin.TEA2M", "logForm");
        assertSame(log, phone.current());
        // Captured before saving, because saving appends a success line that the file's copy must
        // not hold.
        String lines = phone.log();
        phone.fire(log, phone.command("nortalin.TEA2M", "cSave"));
        String saved = Phone.read(Phone.file("c:/other/TEA2M_temp/log.txt"));
        assertEquals(lines, saved);
        assertTrue(saved, saved.contains("Создание...") && saved.contains("Открытие выполнено"));
        assertTrue(phone.log().contains("Журнал успешно сохранён в c:/other/TEA2M_temp/log.txt"));
        // The log file now sits in the temp folder. Saving the theme under the save form's name as
        // it stands, expected to be NewTheme.thm, must pack Theme.xml alone.
        phone.fire(screens, phone.command("unnamed.ThemeEditor", "saveCommand"));
        phone.fire(phone.current(), phone.command("unnamed.ThemeEditor", "okCommand"));
        Phone.unpackThm("c:/other/NewTheme.thm", "e:/unpacked");
        assertEquals("the log is not packed", Arrays.asList("Theme.xml"), Arrays.asList(Phone.file("e:/unpacked").list()));
        // Reopened so the clear and close commands below act on a shown log form.
        phone.fire(screens, phone.command("unnamed.ThemeEditor", "logCommand"));

        phone.fire(log, phone.command("nortalin.TEA2M", "cClear"));
        // After clearing, the log holds only the line reporting that it was cleared.
        assertEquals("Журнал очищен\n", phone.log());
        // Closing returns to the screen list the log was opened from, not to the main menu.
        phone.fire(log, phone.command("nortalin.TEA2M", "close"));
        assertSame(screens, phone.current());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone phone = Phone.start();
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertFalse(destroyed.getBoolean(phone.midlet));
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Выход", List.SELECT_COMMAND);
        assertTrue(destroyed.getBoolean(phone.midlet));
    }
}
