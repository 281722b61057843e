/*
 * Walks the help from the main menu. It checks the four section titles, opens one section and
 * checks its title and first line, and goes back. It then opens О программе, checks that its text
 * holds the version line and the list of changes, and opens the previous versions from there.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpListsItsSectionsAndAboutShowsWhatsNewAndTheChangelog() throws Exception {
        Phone phone = Phone.start();
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Справка", List.SELECT_COMMAND);
        List help = (List) phone.current();
        assertEquals(Arrays.asList("О программе", "1. Работа с темами", "2. Цвета, изображения и звуки", "3. Настройки"),
                Phone.entries(help));
        phone.choose(help, "2. Цвета, изображения и звуки", phone.command("unnamed.ThemeEditor", "openCommand"));
        Form section = (Form) phone.current();
        assertEquals("Цвета, изображения и звуки", section.getTitle());
        assertTrue(Phone.text(section).startsWith("Цвет: команда Изменить открывает выбор цвета."));

        // Back closes the section before the help list is used again for О программе.
        phone.fire(section, phone.command("unnamed.ThemeEditor", "backCommand"));
        phone.choose(help, "О программе", phone.command("unnamed.ThemeEditor", "openCommand"));
        Form about = phone.get("unnamed.AboutScreen", "aboutForm");
        assertSame(about, phone.current());
        assertTrue(Phone.text(about), Phone.text(about).contains("TEA2M v.1.0.0a(тестовая) от 10.12.2026")
                && Phone.text(about).contains("Изменения:\n- Темы версии 4.7"));
        // The cast selects the fire overload for items, because previousVersionsItem carries an
        // item command rather than a screen command.
        phone.fire((Item) phone.get("unnamed.AboutScreen", "previousVersionsItem"), phone.command("unnamed.AboutScreen", "openCommand"));
        assertTrue(Phone.text((Form) phone.current()).startsWith("1.0.0\n- Первая версия"));
    }
}
