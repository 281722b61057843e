/*
 * Tests the update check against a local HTTP server. The JVM proxy settings route the app's HTTP
 * traffic to that server. It answers each GET with the file named by the request path under a temp
 * folder, here updates/TEA2M.php. Four answers are tried in turn from the About screen, each
 * followed by a look at the result form. The stable-release case also fires the download item and
 * expects its link in the log.
 */
package nortalin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class UpdateTest {
    @Test
    public void theUpdateInfoIsComparedWithTheVersionAndTheLinkHandedToThePhone() throws Exception {
        File folder = Files.createTempDirectory("updates").toFile();
        File answer = new File(folder, "updates/TEA2M.php");
        answer.getParentFile().mkdirs();
        // Port 0 lets the system choose a free port, which is read back from the server for the
        // proxy setting.
        HttpServer server = update.UpdateServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            Phone phone = Phone.start();
            phone.choose(phone.get("nortalin.MainMenu", "menuList"), "Справка", List.SELECT_COMMAND);
            phone.choose((List) phone.current(), "О программе", phone.command("unnamed.ThemeEditor", "openCommand"));
            Item check = phone.get("unnamed.AboutScreen", "checkUpdatesItem");
            // Each pair holds the server's answer and text that the result form must contain. By
            // these texts, '#' fields 1 and 3 give the stable and test versions. Fields 5 to 7
            // give the stable build's changes, size in Kb and link, and fields 8 to 10 give the
            // same for the test build.
            String[][] cases = {
                {"1.1.0#01.01.2027#0.0.0##Исправления#70#http://dl.example/TEA2M.jar#-#0#-",
                    "Найдена новая стабильная версия 1.1.0 от 01.01.2027\nИзменения:\nИсправления\nСкачать (70 Кб)"},
                {"0.9.0#01.06.2026#1.0.1#05.01.2027#-#60#-#Новое#72#http://dl.example/TEA2M-test.jar",
                    "Найдена новая тестовая версия 1.0.1a от 05.01.2027\nИзменения:\nНовое\nСкачать (72 Кб)"},
                {"0.9.0#01.06.2026#0.0.0#-#-#60#-#-#0#-",
                    "Текущая версия 1.0.0(тестовая) на данный момент новейшая"},
                {null, "Ошибка при проверке обновлений\n\nОтвет сервера: 404 Not Found"},
            };
            for (String[] c : cases) {
                if (c[0] == null) {
                    // With no answer file the server sends 404, which the form is expected to
                    // report.
                    answer.delete();
                } else {
                    Files.write(answer.toPath(), c[0].getBytes(StandardCharsets.UTF_8));
                }
                phone.fire(check, phone.command("unnamed.AboutScreen", "openCommand"));
                Form result = phone.get("unnamed.UpdateChecker", "resultForm");
                String text = Phone.text(result);
                // Blank lines are folded on both sides, so the match does not depend on how many
                // line breaks separate the form's items.
                assertTrue(text, text.replace("\n\n", "\n").contains(c[1].replace("\n\n", "\n")));
                if (c[0] != null && c[0].startsWith("1.1.0")) {
                    phone.fire((Item) phone.get("unnamed.UpdateChecker", "downloadItem"), phone.command("unnamed.AboutScreen", "openCommand"));
                    assertTrue(phone.log().contains("Обновление: http://dl.example/TEA2M.jar"));
                }
                // Back leaves the result form, so the next case fires the check item again from
                // the About screen.
                phone.fire(result, phone.command("unnamed.ThemeEditor", "backCommand"));
            }
        } finally {
            // In finally, so the server stops even when an assert fails.
            server.stop(0);
        }
    }
}
