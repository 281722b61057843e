/*
 * Checks that a theme path passed through the filemanager.open property, with the FileManager
 * implementation loaded and the CHAPI version set, is opened straight to the screen list, is
 * logged as opened, and has its colour read.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapiTest {
    @Test
    public void aThemeHandedOverByThePhonesFileManagerIsOpened() throws Exception {
        Phone.layRoots();
        Phone.makeTheme();
        System.setProperty("microedition.chapi.version", "1.0");
        System.setProperty("filemanager.open", "c:/other/made.thm");
        Phone phone = Phone.boot("--impl", "javax.microedition.content.FileManager");
        assertSame(phone.get("unnamed.ThemeEditor", "screenList"), phone.current());
        assertTrue(phone.log(), phone.log().contains("Открытие \"c:/other/made.thm\""));
        assertEquals("0x112233", phone.value("Desktop_Background Color"));
    }
}
