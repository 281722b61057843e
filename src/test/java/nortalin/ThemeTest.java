/*
 * Exercises theme editing end to end. It opens a made theme with either parser, edits, saves and
 * reopens a new theme, and checks the file browser's listing. It also covers the colour picker's
 * standard colours, alpha, copy, paste and remove. Tests edit items through their item commands
 * and read stored values by element and attribute name. The picker's preview follows its gauges
 * from a polling thread, so pickerShows waits for the preview label instead of checking it at
 * once.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ThemeTest {
    @Test
    public void aMadeThemeOpensWithEitherParserAndClosesEmptyingTheTempFolder() throws Exception {
        Phone phone = Phone.start();
        Phone.makeTheme();
        // The same checks run with each parser, and each pass closes the theme, so the second pass
        // starts from an emptied temp folder.
        for (boolean lineParser : new boolean[] {false, true}) {
            phone.set("unnamed.Settings", "useLineParser", lineParser);
            phone.browse("Телефон(c:/)", "other/", "made.thm");
            List screens = phone.get("unnamed.ThemeEditor", "screenList");
            assertSame(screens, phone.current());
            // The made theme adds a fourth screen, which lists its Unknown Thing element below; a
            // new theme in the next test has only three.
            assertEquals(Arrays.asList("Рабочий стол", "Меню", "Звуки", "Неизвестные элементы"), Phone.entries(screens));
            assertEquals("4.7", phone.get("unnamed.Theme", "themeVersion"));
            assertEquals("0x112233", phone.value("Desktop_Background Color"));
            assertEquals("40", phone.value("Menu_Transparency Value"));

            String desktop = Phone.text(phone.screen("Рабочий стол"));
            // Expected text: the wallpaper's file name under its label, the background with its
            // value, and the text colour marked as not set.
            assertTrue(desktop, desktop.contains("Обои:\nwall.png") && desktop.contains("Фон (0x112233)")
                    && desktop.contains("Текст (не задан)"));
            assertTrue(((ImageItem) Phone.item(phone.screen("Рабочий стол"), "Обои")).getImage() != null);
            assertEquals("Unknown Thing (0xABCDEF)\n", Phone.text(phone.screen("Неизвестные элементы")));

            phone.closeTheme();
            assertSame(phone.get("nortalin.MainMenu", "menuList"), phone.current());
            // The temp folder itself remains, but it must be empty once the theme is closed.
            assertEquals(0, Phone.file("c:/other/TEA2M_temp").list().length);
        }
    }

    @Test
    public void aNewThemeKeepsAColourAndAValueThroughSaveAndReopen() throws Exception {
        Phone phone = Phone.start();
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Создать", List.SELECT_COMMAND);
        phone.choose(phone.get("nortalin.MainMenu", "themeList"), "4.7", phone.command("nortalin.MainMenu", "createCommand"));
        assertEquals(Arrays.asList("Рабочий стол", "Меню", "Звуки"), Phone.entries(phone.get("unnamed.ThemeEditor", "screenList")));

        Form menu = phone.screen("Меню");
        phone.fire(Phone.item(menu, "Фон меню"), phone.command("unnamed.ThemeEditor", "editCommand"));
        Form picker = phone.get("unnamed.ColorPicker", "form");
        assertSame(picker, phone.current());
        ((Gauge) picker.get(0)).setValue(15); // 15 steps of 17: 0xFF
        ((Gauge) picker.get(1)).setValue(0);
        ((Gauge) picker.get(2)).setValue(3);
        // With green at 0 and blue at 3 steps of 17, which is 51 or 0x33, the expected colour is
        // 0xFF0033.
        pickerShows(picker, "0xFF0033"); // the gauges send no event: the poll thread reads them
        // OK stores the colour in the theme and returns to the menu form, whose item label then
        // shows the new value.
        phone.fire(picker, phone.command("unnamed.ThemeEditor", "okCommand"));
        assertSame(menu, phone.current());
        assertEquals("0xFF0033", phone.value("Menu_Background Color"));
        assertTrue(Phone.text(menu).contains("Фон меню (0xFF0033)"));

        TextField value = (TextField) Phone.item(menu, "Прозрачность меню");
        assertEquals("50", value.getString());
        value.setString("75");
        phone.run(value::notifyStateChanged); // as the phone does when the user has typed
        // The value is stored on the state change alone, with no OK command.
        assertEquals("75", phone.value("Menu_Transparency Value"));

        phone.fire(menu, phone.command("unnamed.ThemeEditor", "backCommand"));
        // Back leaves the menu form for the screen list, whose save command opens a form with the
        // file name in item 1.
        phone.fire(phone.current(), phone.command("unnamed.ThemeEditor", "saveCommand"));
        Form save = (Form) phone.current();
        ((TextField) save.get(1)).setString("Edited");
        phone.fire(save, phone.command("unnamed.ThemeEditor", "okCommand"));
        // unpackThm returns the Theme.xml text of the saved file, so both edits are checked in the
        // written XML.
        String xml = Phone.unpackThm("c:/other/Edited.thm", "e:/unpacked");
        assertTrue(xml, xml.contains("<Menu_Background Color=\"0xFF0033\"/>") && xml.contains("<Menu_Transparency Value=\"75\"/>"));

        phone.closeTheme();
        // Reopening from disk shows that the values survived the file round trip.
        phone.browse("Телефон(c:/)", "other/", "Edited.thm");
        assertEquals("0xFF0033", phone.value("Menu_Background Color"));
        assertEquals("75", phone.value("Menu_Transparency Value"));
    }

    @Test
    public void theBrowserListsFoldersThenThemesIgnoringCase() throws Exception {
        Phone phone = Phone.start();
        for (String name : new String[] {"b.thm", "A.thm", "x.txt", "c.png", "adir/", "Zdir/"}) {
            Phone.write("c:/other/" + name + (name.endsWith("/") ? "f.txt" : ""), "");
        }
        phone.browse("Телефон(c:/)", "other/");
        List files = phone.get("unnamed.FileBrowser", "fileList");
        // Folders come first, then .thm files, each sorted ignoring case: adir/ before Zdir/ and
        // A.thm before b.thm. x.txt and c.png are left out.
        assertEquals(Arrays.asList("adir/", "Zdir/", "A.thm", "b.thm"), Phone.entries(files));
        phone.choose(files, "adir/", phone.command("unnamed.ThemeEditor", "openCommand"));
        // Inside adir only .. is listed, because its one file, f.txt, is not a theme.
        assertEquals(Arrays.asList(".."), Phone.entries(files));
        phone.choose(files, "..", phone.command("unnamed.ThemeEditor", "openCommand"));
        assertEquals("other/", files.getTitle());
        phone.fire(files, phone.command("unnamed.FileBrowser", "closeCommand"));
        assertSame(phone.get("nortalin.MainMenu", "menuList"), phone.current());
    }

    @Test
    public void standardColoursAlphaCopyPasteAndRemove() throws Exception {
        Phone phone = Phone.start();
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Создать", List.SELECT_COMMAND);
        phone.choose(phone.get("nortalin.MainMenu", "themeList"), "4.7", phone.command("nortalin.MainMenu", "createCommand"));
        Form menu = phone.screen("Меню");
        // Fetched before the picker is opened: the test expects one form instance to be reused for
        // every colour it edits.
        Form picker = phone.get("unnamed.ColorPicker", "form");
        phone.fire(Phone.item(menu, "Фон меню"), phone.command("unnamed.ThemeEditor", "editCommand"));
        ((ChoiceGroup) picker.get(4)).setSelectedIndex(0, true);
        ((Gauge) picker.get(5)).setValue(8); // alpha 0x88
        // Opens the list of standard colours; choosing Red (Красный) sets the gauges to 0xFF0000.
        phone.fire(picker, phone.command("unnamed.ColorPicker", "defaultsCommand"));
        phone.choose((List) phone.current(), "Красный", List.SELECT_COMMAND);
        pickerShows(picker, "0xFF0000");
        // Copy keeps the colour for the paste below. With index 0 chosen in item 4 and the gauge
        // at 8, the stored value gains the 0x88 alpha, though the preview shows 0xFF0000.
        phone.fire(picker, phone.command("unnamed.ColorPicker", "copyCommand"));
        phone.fire(picker, phone.command("unnamed.ThemeEditor", "okCommand"));
        assertEquals("0x88FF0000", phone.value("Menu_Background Color"));

        phone.fire(Phone.item(menu, "Текст меню"), phone.command("unnamed.ThemeEditor", "editCommand"));
        // Pasting into the text colour is expected to give 0xFF0000 without the alpha that the
        // background carried.
        phone.fire(picker, phone.command("unnamed.ColorPicker", "pasteCommand"));
        pickerShows(picker, "0xFF0000");
        phone.fire(picker, phone.command("unnamed.ThemeEditor", "okCommand"));
        assertEquals("0xFF0000", phone.value("Menu_Text Color"));

        phone.fire(Phone.item(menu, "Фон меню"), phone.command("unnamed.ThemeEditor", "editCommand"));
        ((Gauge) picker.get(5)).setValue(15); // opaque white with alpha is 0xFFFFFFFF, the int -1
        phone.fire(picker, phone.command("unnamed.ColorPicker", "defaultsCommand"));
        phone.choose((List) phone.current(), "Белый", List.SELECT_COMMAND);
        pickerShows(picker, "0xFFFFFFFF");
        phone.fire(picker, phone.command("unnamed.ThemeEditor", "okCommand"));
        // Both the preview and the stored value show all eight digits, so the int -1 must not come
        // out as a negative number.
        assertEquals("0xFFFFFFFF", phone.value("Menu_Background Color"));
        assertTrue(Phone.text(menu).contains("Фон меню (0xFFFFFFFF)"));
        phone.fire(Phone.item(menu, "Фон меню"), phone.command("unnamed.ThemeEditor", "editCommand"));
        // Reopening the picker loads the stored colour back into the gauges, with red at 15.
        assertEquals(15, ((Gauge) picker.get(0)).getValue());
        // Remove clears the value, and the item label falls back to not set (не задан).
        phone.fire(Phone.item(menu, "Фон меню"), phone.command("unnamed.ImageEntry", "removeCommand"));
        assertEquals(null, phone.value("Menu_Background Color"));
        assertTrue(Phone.text(menu).contains("Фон меню (не задан)"));
    }

    /** Waits for the poll thread to show the gauges' colour in the preview. */
    private static void pickerShows(Form picker, String hex) throws InterruptedException {
        // Up to 50 tries 100 ms apart, about five seconds, for item 3's label to show the colour;
        // the assert after the loop reports the last label seen.
        for (int i = 0; i < 50 && !picker.get(3).getLabel().contains(hex); i++) {
            Thread.sleep(100);
        }
        assertTrue(picker.get(3).getLabel(), picker.get(3).getLabel().contains(hex));
    }

    @Test
    public void aThemeFileThatIsMissingIsReportedInTheLog() throws Exception {
        Phone phone = Phone.start();
        // Loads a path that has no file directly through loadTheme, without going through the
        // browser.
        phone.call("nortalin.TEA2M", "loadTheme", "c:/other/none.thm", false);
        assertTrue(phone.log(), phone.log().contains("Файл c:/other/none.thm не найден"));
        Form log = phone.get("nortalin.TEA2M", "logForm");
        // The failure leaves the log form current, and closing it lands on the main menu.
        assertSame(log, phone.current());
        phone.fire(log, phone.command("nortalin.TEA2M", "close"));
        assertSame(phone.get("nortalin.MainMenu", "menuList"), phone.current());
    }
}
