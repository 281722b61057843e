/*
 * Drives a new theme through adding, renaming, reusing, saving and removing files on its elements.
 * Files come from a card folder through the file browser and the shared name box. The test checks
 * the stored values, the form text and the files in the theme's working folder. A second test runs
 * a sound slot through the same Изменить and remove steps and checks the size shown.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class ImageTest {
    /**
     * Matches the default Settings.tempPath, the folder where the new theme keeps its files.
     */
    private static final String TEMP = "c:/other/TEA2M_temp/";

    private Phone createTheme() throws Exception {
        Phone phone = Phone.start();
        Files.createDirectories(Phone.file("e:/pics").toPath());
        Files.copy(new File("src/main/resources/dir.png").toPath(), Phone.file("e:/pics/sky.png").toPath());
        // 3000 NUL characters encode to 3000 bytes in UTF-8, the size the sound slot later shows
        // as 3 Кб.
        Phone.write("e:/pics/tune.mp3", new String(new char[3000]));
        phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Создать", List.SELECT_COMMAND);
        phone.choose(phone.get("nortalin.MainMenu", "themeList"), "4.7", phone.command("nortalin.MainMenu", "createCommand"));
        return phone;
    }

    /** Изменить on an item, then the file on the card, then the name typed for it. */
    private void choose(Phone phone, Item item, String file, String name) throws Exception {
        phone.fire(item, phone.command("unnamed.ThemeEditor", "editCommand"));
        phone.pick("Карта памяти(e:/)", "pics/", file);
        TextBox box = (TextBox) phone.current();
        box.setString(name);
        phone.fire(box, phone.commandOf(box, "OK"));
    }

    @Test
    public void anImageFromTheCardIsCopiedInSavedAndRemovedWhenNoElementNamesIt() throws Exception {
        Phone phone = createTheme();
        Form desktop = phone.screen("Рабочий стол");
        choose(phone, Phone.item(desktop, "Обои"), "sky.png", "");
        // An empty name fails isValidFileName, so the alert is shown over the name box and nothing
        // is copied.
        assertSame(phone.get("unnamed.ImageEntry", "invalidNameAlert"), phone.display.getCurrent());
        assertEquals(1, Phone.file(TEMP).list().length); // only Theme.xml

        // The shared box still holds the pending path, so typing a valid name and OK completes the
        // same copy.
        TextBox box = (TextBox) phone.get("unnamed.ImageEntry", "nameBox");
        box.setString("wall");
        phone.fire(box, phone.commandOf(box, "OK"));
        assertSame(desktop, phone.current());
        assertEquals("wall.png", phone.value("Desktop_image Source"));
        assertTrue(Phone.text(desktop).contains("Обои:\nwall.png"));
        // Equal lengths show the whole file was copied.
        assertEquals(Phone.file("e:/pics/sky.png").length(), Phone.file(TEMP + "wall.png").length());

        // a name that is taken: copied under another
        Form menu = phone.screen("Меню");
        choose(phone, Phone.item(menu, "Картинка выделения"), "sky.png", "wall");
        String other = (String) phone.value("Menu_Selection_image Source");
        // The pattern allows a minus sign because the appended Random.nextInt may be negative.
        assertTrue(other, other.matches("wall-?[0-9]+\\.png") && Phone.file(TEMP + other).isFile());

        // the file of another element, from the theme folder: set without a name asked, the unused one deleted
        phone.fire(Phone.item(menu, "Картинка выделения"), phone.command("unnamed.ThemeEditor", "editCommand"));
        // The chosen file already sits in the theme folder, so the value is set directly, and the
        // randomly named copy is deleted since no element names it any more.
        phone.pick("Телефон(c:/)", "other/", "TEA2M_temp/", "wall.png");
        assertSame(menu, phone.current());
        assertEquals("wall.png", phone.value("Menu_Selection_image Source"));
        assertFalse(Phone.file(TEMP + other).exists());

        // Saving and then OK writes NewTheme.thm; unpacking it with tar shows that the XML names
        // the image and that the archive carries the file.
        phone.fire((List) phone.get("unnamed.ThemeEditor", "screenList"), phone.command("unnamed.ThemeEditor", "saveCommand"));
        phone.fire(phone.current(), phone.command("unnamed.ThemeEditor", "okCommand"));
        String xml = Phone.unpackThm("c:/other/NewTheme.thm", "e:/unpacked");
        assertTrue(xml, xml.contains("<Desktop_image Source=\"wall.png\"/>"));
        assertTrue(Phone.file("e:/unpacked/wall.png").isFile());

        phone.fire(Phone.item(desktop, "Обои"), phone.command("unnamed.ImageEntry", "removeCommand"));
        // After removal the test expects the key to be absent from Theme.values rather than mapped
        // to an empty string.
        assertEquals(null, phone.value("Desktop_image Source"));
        assertTrue(Phone.text(desktop).contains("Обои:\nотсутствует"));
        assertTrue("another element names it", Phone.file(TEMP + "wall.png").isFile());
        // Removing the last reference deletes the file from the folder.
        phone.fire(Phone.item(menu, "Картинка выделения"), phone.command("unnamed.ImageEntry", "removeCommand"));
        assertFalse(Phone.file(TEMP + "wall.png").exists());
    }

    @Test
    public void aSoundIsChosenShownWithItsSizeAndRemoved() throws Exception {
        Phone phone = createTheme();
        Form sounds = phone.screen("Звуки");
        StringItem slot = (StringItem) Phone.item(sounds, "Мелодия включения");
        // A sound slot goes through the same Изменить, browser and name box steps as an image, so
        // the chosen name gets the source's extension, here start.mp3.
        choose(phone, slot, "tune.mp3", "start");
        assertSame(sounds, phone.current());
        assertEquals("start.mp3", phone.value("Startup_Sound Source"));
        assertEquals("start.mp3(3 Кб, ?? cек)", slot.getText()); // MicroEmulator plays no mp3: no duration
        assertTrue(Phone.file(TEMP + "start.mp3").isFile());

        // The slot answers ImageEntry's remove command, clearing its text and value and deleting
        // the unused file.
        phone.fire(slot, phone.command("unnamed.ImageEntry", "removeCommand"));
        assertEquals("отсутствует", slot.getText());
        assertEquals(null, phone.value("Startup_Sound Source"));
        assertFalse(Phone.file(TEMP + "start.mp3").exists());
    }
}
