/*
 * Asks a web service for newer stable and test builds and shows the outcome on a shared form.
 * initUi must run once first to attach the back and open commands. check shows the wait alert,
 * fetches a '#'-separated record, splits it into updateInfo and maps the version comparison to one
 * of six result codes, which decide the texts and download links shown. The download items look up
 * their link in updateInfo when activated, and any command on the form returns to the screen
 * passed to check. The last connection is kept so that closeConnection can close it.
 */
package unnamed;

import nortalin.TEA2M;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class UpdateChecker implements CommandListener, ItemCommandListener
{
    /**
     * Two fixed items, so commandAction(Command, Item) can tell the stable and test downloads
     * apart by identity.
     */
    private static StringItem downloadItem = new StringItem(null, "Download", Item.HYPERLINK),
        testDownloadItem = new StringItem(null, "Download", Item.HYPERLINK);
    
    /**
     * Fields by position: 0 stable version, 1 its date, 2 test version, 3 its date, 4 stable
     * changes, 5 stable size in KB, 6 stable link, 7 test changes, 8 test size, 9 test link.
     */
    private static String[] updateInfo;
    private static Display display;
    private static Displayable returnScreen;

    private static final Alert checkAlert =
        new Alert("Проверка обновлений", "Загрузка данных с сервера, пожалуйста, подождите", null, null);
    private static Form resultForm = new Form(null);
    private static final UpdateChecker instance = new UpdateChecker();

    private static HttpConnection conn;
    /**
     * Set by fetch; -1 with a null message means no response was received.
     */
    private static int responseCode;
    private static String responseMessage;

    public static void initUi()
    {
        resultForm.addCommand(ThemeEditor.backCommand);
        resultForm.setCommandListener(instance);

        downloadItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
        testDownloadItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));

        downloadItem.addCommand(AboutScreen.openCommand);
        testDownloadItem.addCommand(AboutScreen.openCommand);
        downloadItem.setItemCommandListener(instance);
        testDownloadItem.setItemCommandListener(instance);

        try {
            checkAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING));
        } catch(IllegalArgumentException e) {} // MicroEmulator refuses every indicator gauge
        // FOREVER keeps the alert up until check replaces it with the result form.
        checkAlert.setTimeout(Alert.FOREVER);
    }

    public static void check(Display d, Displayable returnScreen)
    {
        UpdateChecker.display = d;
        UpdateChecker.returnScreen = returnScreen;
        d.setCurrent(checkAlert);

        resultForm.deleteAll();
        System.gc();

        String response = fetch("http://updates.example/updates/"
                + TEA2M.midlet.getAppProperty("MIDlet-Name") + ".php");

        // An empty body counts as failure whether the request failed or the server sent nothing;
        // the status is shown only when the server answered with a code other than 200.
        if(response.length() == 0)
        {
            resultForm.append("Ошибка при проверке обновлений\n");
            if(responseCode != 200 && responseMessage != null)
                resultForm.append("Ответ сервера: "
                        + Integer.toString(responseCode) + " " + responseMessage);

            d.setCurrent(resultForm);
            return;
        }

        updateInfo = new String[10];
        // A version ending in "a" is a test build. The first five characters are taken as the
        // number, so appVer needs at least five: "1.2.3a" gives "1.2.3".
        boolean isStable = !TEA2M.appVer.endsWith("a");
        String currentVersion = TEA2M.appVer.substring(0, 5);
        int result = 0;

        try {
            // Malformed records end in the catch: more than ten fields overflow the array, and a
            // missing version field is null when it is compared.
            splitFields(updateInfo, response);

            // For a test build, a stable version equal to its own number counts as newer, so
            // "1.2.3a" is offered stable "1.2.3". Codes: 1 stable and newest, 2 test and newest, 3
            // or 4 the same but with a newer test, 5 newer stable only, 6 newer stable and test.
            if(compareVersions(currentVersion, updateInfo[0], !isStable))
                result = compareVersions(currentVersion, updateInfo[2], false) ? 6 : 5;
            else
                result = (isStable ? 1 : 2) + (compareVersions(currentVersion, updateInfo[2], false) ? 2 : 0);
        }
        catch(Exception e)
        {
            resultForm.append("Ошибка при проверке обновлений: " + e.toString());
            d.setCurrent(resultForm);
            return;
        }

        switch(result)
        {
            // The branches above yield only 1 to 6; 0 remains only as the initial value.
            case 0:
                resultForm.append("Внутренняя ошибка");
                d.setCurrent(resultForm);
                return;

            case 1:
            case 2:
                resultForm.append("Текущая версия " + currentVersion +
                        (result == 1 ? "(стабильная)" : "(тестовая)") + " на данный момент новейшая\n\n");

                // A test build with nothing newer is offered the stable build as a rollback, using
                // the stable size and link.
                if(result == 2)
                {
                    resultForm.append("Вы можете сделать откат к последней стабильной версии " + updateInfo[0] + " от " + updateInfo[1]);
                    downloadItem.setText("Скачать (" + updateInfo[5] + " Кб)");
                    resultForm.append(downloadItem);
                }

                break;

            case 3:
            case 4:
                if(result == 3)
                    resultForm.append("Текущая версия " + currentVersion + " последняя стабильная на данный момент\n");

                resultForm.append("Найдена новая тестовая версия " + updateInfo[2] + "a от " + updateInfo[3]);
                addChanges(updateInfo[7]);
                testDownloadItem.setText("Скачать (" + updateInfo[8] + " Кб)");
                resultForm.append(testDownloadItem);

                break;

            case 5:
            case 6:
                resultForm.append("Найдена новая стабильная версия " + updateInfo[0] + " от " + updateInfo[1]);
                addChanges(updateInfo[4]);
                downloadItem.setText("Скачать (" + updateInfo[5] + " Кб)");
                resultForm.append(downloadItem);

                if(result == 6)
                {
                    resultForm.append("\n\n");
                    resultForm.append("Найдена новая тестовая версия " + updateInfo[2] + "a от " + updateInfo[3]);
                    addChanges(updateInfo[7]);
                    testDownloadItem.setText("Скачать (" + updateInfo[8] + " Кб)");
                    resultForm.append(testDownloadItem);
                }

                break;

            default:
                break;
        }

        d.setCurrent(resultForm);

        // Every field is written to the log after the form is shown, with null fields printed as
        // "null".
        for(int n = 0; n < updateInfo.length; n++)
            TEA2M.prt(updateInfo[n] == null ? "null" : updateInfo[n]);
    }

    /**
     * Compares version strings character by character with compareTo, so "1.2.3" is older than
     * "1.2.4". A server value of "0.0.0" means there is no such version. With beta set, an equal
     * version also counts as newer.
     */
    private static boolean compareVersions(String oldVer, String newVer, boolean beta)
    {
        if(newVer.equals("0.0.0"))
            return false;

        if(beta)
            return oldVer.compareTo(newVer) <= 0;
        else
            return oldVer.compareTo(newVer) < 0;
    }

    /**
     * Splits on '#' into consecutive slots: "1.2.4#d#0.0.0" fills slots 0 to 2 and leaves the rest
     * untouched, and an empty piece between two '#' becomes an empty string.
     */
    private static void splitFields(String[] arr, String in)
    {
        char delimiter = '#';
        int currField = 0;

        StringBuffer sb = new StringBuffer();

        for(int i = 0; i < in.length(); i++)
        {
            char c = in.charAt(i);
            if(c == delimiter)
            {
                arr[currField] = sb.toString();
                sb.setLength(0);
                currField++;
            }
            else
                sb.append(c);
        }

        arr[currField] = sb.toString();
    }
    
    private static void addChanges(String s)
    {
        resultForm.append(new Spacer(320, 10));
        StringItem changes = new StringItem("Изменения:\n", s);

        changes.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
        resultForm.append(changes);
        
        resultForm.append(new Spacer(320, 10));
    }

    /**
     * The form carries only the back command, so every command here returns to the screen given to
     * check.
     */
    public final void commandAction(Command c, Displayable disp)
    {
        display.setCurrent(returnScreen);
    }

    public final void commandAction(Command c, Item item)
    {
        String link = null;
        
        // The link is chosen by the item that fired; a missing field leaves it null, and the
        // thrown exception becomes the error alert.
        if(item == downloadItem)
            link = updateInfo[6];

        if(item == testDownloadItem)
            link = updateInfo[9];

        try {
            if(link == null)
                throw new NullPointerException();

            TEA2M.prt("Обновление: " + link);
            // platformRequest passes the URL to the platform, which handles opening or downloading
            // it.
            TEA2M.midlet.platformRequest(link);
        } catch(Exception e) {
            display.setCurrent(new Alert(null, "Внутренняя ошибка: " + e.toString(), null, null));
        }
    }

    /**
     * Returns the body as UTF-8 text, or an empty string on a non-200 status or on any exception.
     * The connection stays in conn and is not closed here.
     */
    private static String fetch(String url)
    {
        InputStream is = null;
        String imei = System.getProperty("com.sonyericsson.imei");
        String response = "";

        responseCode = -1;
        responseMessage = null;

        try {
            conn = (HttpConnection) Connector.open(url);
            // User-Agent carries the device identity property when it exists, or a fixed marker,
            // followed by appVer.
            conn.setRequestProperty("User-Agent", (imei == null ? "(not SE?) " : imei + " ") + TEA2M.appVer);

            // A length of zero or less, such as -1 when the server sends none, selects the chunked
            // read below.
            int len = (int) conn.getLength();
            responseCode = conn.getResponseCode();
            responseMessage = conn.getResponseMessage();

            if(responseCode != 200)
                return response;

            is = conn.openInputStream();

            if(len > 0)
            {
                int actual = 0;
                int bytesRead = 0;
                byte[] data = new byte[len];

                // With a known length, reads until len bytes have arrived or read returns -1.
                while((bytesRead != len) && (actual != -1))
                {
                    actual = is.read(data, bytesRead, len - bytesRead);
                    bytesRead += actual;
                }

                response = new String(data, "UTF-8");
            }

            else
            {
                // Without a length, reads 1 KB at a time, decodes each chunk on its own and
                // appends it to response.
                int ch;
                byte[] data = new byte[1024];

                while((ch = is.read(data)) > 0)
                    response += new String(data, 0, ch, "UTF-8");
            }

            is.close();
        } catch(Exception e) {TEA2M.prt(e.toString());}

        return response;
    }

    /**
     * Does nothing when no connection was ever opened; an IOException on close is ignored.
     */
    public static void closeConnection()
    {
        if(conn != null)
            try {conn.close();} catch(IOException e) {}
    }
}
