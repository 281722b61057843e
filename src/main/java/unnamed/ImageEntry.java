/*
 * Keeps one image element of the open theme in step with a file in the theme folder
 * (Theme.basePath): an ImageItem shows the file name held at field 2 of the element's key, and the
 * picture when the phone can decode it. Изменить records the entry in the static instance and
 * opens the file browser. onFileChosen then either uses a file already in the theme folder as it
 * is, or asks a name in the shared nameBox and copies the file in. Setting a new file or removing
 * the current one deletes the old file only when no value in Theme.values still names it.
 */
package unnamed;

import nortalin.TEA2M;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ImageEntry implements CommandListener, ItemCommandListener
{
    /**
     * One command object is shared by every entry, and commandAction tells it apart by identity.
     */
    public static final Command removeCommand = new Command("Удалить", Command.ITEM, 2);
    public static Form imageForm;
    public static final Alert invalidNameAlert =
        new Alert(null, "Недопустимое имя файла", null, AlertType.ERROR);

    private ImageItem imageItem;
    private String key, itemLabel, extension;
    /**
     * Read once at construction, so an entry keeps the form that was current when it was built,
     * even after imageForm is set to another form.
     */
    private Form form = imageForm;

    /**
     * pendingPath, nameBox and instance are shared by all entries, so only one naming dialog can
     * be under way at a time.
     */
    private static String pendingPath;
    private static TextBox nameBox;
    private static ImageEntry instance; // for command handling

    public ImageEntry(String label, String key)
    {
        // The box is built once and reused; its listener is set to the active entry in
        // onFileChosen before each use.
        if(nameBox == null)
        {
            nameBox = new TextBox("Имя файла:", "new", 100, TextField.SENSITIVE);
            nameBox.addCommand(new Command("OK", Command.OK, 0));
        }

        this.key = key;
        // With no label the key is shown with spaces for underscores, e.g. "Menu_Selection"
        // becomes "Menu Selection".
        itemLabel = (label == null) ? key.replace('_', ' ') : label;

        imageItem = new ImageItem(null, null, Item.LAYOUT_CENTER, null);
        refreshInfo();

        imageItem.setItemCommandListener(this);
        imageItem.addCommand(ThemeEditor.editCommand);
        imageItem.addCommand(removeCommand);

        form.append(imageItem);
    }

    private void refreshInfo()
    {
        String fileName = Theme.get(key, 2);
        Image picture = null;

        // Any failure while opening or reading leaves picture null, yet the label below is still
        // updated.
        try {
            FileConnection fc = FileUtil.open(Theme.basePath + fileName);
            if(!fileName.equals("") && fc.exists())
            {
                InputStream is = fc.openInputStream();
                try {
                    // A decode failure is caught here so the stream is still closed after it.
                    picture = Image.createImage(is);
                } catch(Exception e) {} // swf and other pictures the phone can't draw
                is.close();
            }
            fc.close();
        } catch(Exception e) {}

        imageItem.setLabel(itemLabel + ":\n" + (fileName.equals("") ? "отсутствует" : fileName));
        imageItem.setAltText(fileName);
        imageItem.setImage(picture);
    }

    public final void release()
    {
        imageItem = null;
        form = null;
    }

    /**
     * Theme.values is read as a Hashtable, and contains tests its values, so this is true while
     * any element names the file.
     */
    public static boolean isInList(String fileName)
    {
        return Theme.values.contains(fileName);
    }

    public static boolean isValidFileName(String fileName)
    {
        // Null, empty or blank names fail, as do names holding any of \ / : * ? " < > |; e.g.
        // "wall" passes, "" and "a/b" fail.
        if(fileName == null || fileName.trim().length() == 0)
            return false;

        for(int i = 0; i < fileName.length(); i++)
        {
            if("\\/:*?\"<>|".indexOf(fileName.charAt(i)) != -1)
                return false;
        }
        return true;
    }

    public final void commandAction(Command c, Item item)
    {
        if(c == ThemeEditor.editCommand)
        {
            instance = this;
            FileBrowser.openBrowser(1, form);
        }

        // The value is cleared before isInList runs, so this element's own reference no longer
        // counts and the file is kept only if another element names it.
        if(c == removeCommand)
        {
            String wasDeleted = Theme.get(key, 2);
            if(wasDeleted.equals(""))
                return;

            Theme.set(key, "", 2);
            if(!isInList(wasDeleted))
                FileUtil.delete(Theme.basePath + wasDeleted, true);

            refreshInfo();
        }
    }

    /**
     * Expects a path with both a folder and an extension.
     */
    public static void onFileChosen(String filePath)
    {
        TEA2M.display.setCurrent(ThemeEditor.waitAlert);

        // E.g. "e:/pics/sky.png" gives extension "png", sourceDir "e:/pics/" and fileName "sky".
        String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        String sourceDir = filePath.substring(0, filePath.lastIndexOf('/') + 1);
        String fileName = filePath.substring(
                filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));

        // The folder test ignores case; a file from another folder must be copied in under a name
        // the user confirms, prefilled with its own base name.
        if(!sourceDir.equalsIgnoreCase(Theme.basePath))
        {
            nameBox.setCommandListener(instance);
            nameBox.setTitle("Имя файла(." + extension + "):");
            nameBox.setString(fileName);

            instance.extension = extension;
            pendingPath = filePath;
            TEA2M.display.setCurrent(nameBox);
        }

        else instance.setImage(fileName + "." + extension);
    }

    public final void commandAction(Command c, Displayable d)
    {
        // The box has a single command, so any command it sends is taken as OK.
        String fileName = nameBox.getString();

        if(!isValidFileName(fileName))
        {
            TEA2M.display.setCurrent(invalidNameAlert, nameBox);
            return;
        }

        TEA2M.display.setCurrent(ThemeEditor.waitAlert);

        try
        {
            // On a clash a decimal Random.nextInt is appended once, e.g. "wall" may become
            // "wall-1234567"; the new name is not checked again.
            if(FileUtil.exists(Theme.basePath + fileName + "." + extension))
                fileName += Integer.toString(new Random().nextInt());

            FileUtil.copy(pendingPath, Theme.basePath + fileName + "." + extension);
        } catch(Exception e) {
            // On failure the log is shown over the form and the element keeps its old file.
            TEA2M.showLog(form);
            TEA2M.prt("Ошибка добавления изображения "
                    + fileName + "." + extension +
                    ": " + e.toString());
            return;
        }

        setImage(fileName + "." + extension);
    }

    // sets the element to a file of the theme folder and deletes the file it named before, if unused
    private void setImage(String fileName)
    {
        String lastName = Theme.get(key, 2);

        // The new name is stored before the check, so re-choosing the same file finds it still
        // listed and does not delete it.
        Theme.set(key, fileName, 2);
        if(!lastName.equals("") && !isInList(lastName))
            FileUtil.delete(Theme.basePath + lastName, true);

        refreshInfo();

        System.gc();
        TEA2M.display.setCurrent(form);
    }
}
