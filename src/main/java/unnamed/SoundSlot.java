/*
 * Shows one theme sound entry in an editor form and keeps it in step with the file named under its
 * storage key. The constructor and refreshInfo read the key through Theme.get, look the file up
 * under Theme.basePath and print its size and length. The edit command stores the slot in the
 * static instance and opens the browser, and importSound then takes the chosen path. A path
 * already inside basePath is stored directly; any other path is first named in the shared nameBox,
 * and commandAction(Command, Displayable) then copies it in. Because instance and pendingPath are
 * static, only one slot can be mid-import at a time.
 */
package unnamed;

import nortalin.TEA2M;

import java.util.Random;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundSlot implements CommandListener, ItemCommandListener
{
    private StringItem fileItem;
    /**
     * Only importSound sets extension, and it is read when the copy is made; sizeKb holds the
     * rounded size as text.
     */
    private String storageKey, fileName, extension, sizeKb;
    /**
     * Stays "??" when the player cannot be created or realized, so the label still has a duration
     * field.
     */
    private String durationSec = "??";
    private boolean hasFile;
    private Form form;

    /**
     * Source path kept between importSound and the OK on nameBox; only commandAction(Command,
     * Displayable) reads it.
     */
    private static String pendingPath;
    /**
     * The first slot constructed creates the box and every slot shares it, so importSound needs at
     * least one slot to exist.
     */
    private static TextBox nameBox;
    /**
     * Set by the edit command; importSound and the name-box handler act on whichever slot was
     * edited last.
     */
    private static SoundSlot instance; // for command handling

    public SoundSlot(String itemLabel, String storageKey, Form form)
    {
        if(nameBox == null)
        {
            nameBox = new TextBox("Имя файла:", "new", 100, TextField.SENSITIVE);
            nameBox.addCommand(new Command("OK", Command.OK, 0));

        }

        // A null label falls back to the key with underscores shown as spaces, so "ring_tone"
        // becomes "ring tone".
        if(itemLabel == null)
            itemLabel = storageKey.replace('_', ' ');

        this.storageKey = storageKey;
        this.form = form;

        fileItem = new StringItem(itemLabel + ":\n", "отсутствует");

        try
        {
            fileName = Theme.get(this.storageKey, 0);

            // An empty stored name means no sound is assigned, so the item keeps its absent text
            // and hasFile stays false.
            if(!fileName.equals(""))
            {
                FileConnection fc = FileUtil.open(Theme.basePath + fileName);

                if(fc.exists())
                {
                    // Rounds bytes to the nearest kilobyte: 1536 bytes give (1536 + 512) / 1024 =
                    // 2, and 511 bytes give 0.
                    sizeKb = Long.toString((fc.fileSize() + 512) / 1024);

                    try {
                        Player p = Manager.createPlayer("file:///" + Theme.basePath + fileName);
                        p.realize();
                        // getDuration reports microseconds, so 3500000 becomes "3"; an unknown
                        // duration of -1 also divides to "0".
                        durationSec = Long.toString(p.getDuration() / 1000000);
                        p.close();
                    } catch(Exception e) {}

                    hasFile = true;
                    fileItem.setText(fileName + "(" + sizeKb + " Кб, " + durationSec + " c\u0435\u043a)");
                }
                else
                    fc.close();
            }
        }
        catch(Exception e) {}

        // The item reuses the editor's shared edit and remove commands, which
        // commandAction(Command, Item) tells apart by identity.
        fileItem.setItemCommandListener(this);
        fileItem.addCommand(ThemeEditor.editCommand);
        fileItem.addCommand(ImageEntry.removeCommand);

        this.form.append(fileItem);
    }

    /**
     * Re-reads the stored name after an import. A missing or unreadable file sets the absent text
     * and returns without changing hasFile, and a failed player leaves the previous durationSec in
     * the label.
     */
    private void refreshInfo()
    {
        try {
            fileName = Theme.get(storageKey, 0);
            FileConnection fc = FileUtil.open(Theme.basePath + fileName);
            if(!fc.exists())
                throw new Exception();

            sizeKb = Long.toString((fc.fileSize() + 512) / 1024);
        }
        catch(Exception e)
        {
            fileItem.setText("отсутствует");
            return;
        }

        try {
            Player p = Manager.createPlayer("file:///" + Theme.basePath + fileName);
            p.realize();
            durationSec = Long.toString(p.getDuration() / 1000000);
            p.close();
        } catch(Exception e) {}

        hasFile = true;
        fileItem.setText(fileName + "(" + sizeKb + " Кб, " + durationSec + " c\u0435\u043a)");
    }

    public final void commandAction(Command c, Item item)
    {
        if(c == ThemeEditor.editCommand)
        {
            instance = this;
            FileBrowser.openBrowser(2, form);
        }

        // Remove acts only while a file is shown; it clears the key to an empty name, so later
        // reads treat the slot as empty.
        if(c == ImageEntry.removeCommand && hasFile)
        {
            hasFile = false;
            fileItem.setText("отсутствует");

            String wasDeleted = Theme.get(storageKey, 0);
            Theme.set(storageKey, "", 0);
            // The old file is deleted from disk only when ImageEntry.isInList returns false for
            // its name.
            if(!ImageEntry.isInList(wasDeleted))
                FileUtil.delete(Theme.basePath + wasDeleted, true);
        }
    }

    /**
     * Entry point for a chosen path; the edit command must have set instance first, because every
     * branch reads it.
     */
    public static void importSound(String filePath)
    {
        TEA2M.display.setCurrent(ThemeEditor.waitAlert);

        // For "/snd/Ring.MP3" this gives extension "mp3", sourceDir "/snd/" and fileName "Ring".
        String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        String sourceDir = filePath.substring(0, filePath.lastIndexOf('/') + 1);
        String fileName = filePath.substring(
                filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));

        // A file from elsewhere is not copied yet: the name box is pointed at the edited slot and
        // shown, and the copy waits for its OK.
        if(!sourceDir.equalsIgnoreCase(Theme.basePath))
        {
            nameBox.setCommandListener(instance);
            nameBox.setTitle("Имя файла(." + extension + "):");
            nameBox.setString(fileName);

            instance.extension = extension;
            pendingPath = filePath;
            TEA2M.display.setCurrent(nameBox);
        }

        else try {
            // lastName is read before the key is overwritten, so the previous file can still be
            // found and deleted.
            String lastName = Theme.get(instance.storageKey, 0);

            Theme.set(instance.storageKey, fileName + "." + extension, 0);
            if(!ImageEntry.isInList(lastName))
                FileUtil.delete(Theme.basePath + lastName, true);

            instance.refreshInfo();

            System.gc();
            TEA2M.display.setCurrent(instance.form);
        } catch(Exception e) {
            TEA2M.showLog(instance.form);
            TEA2M.prt("Ошибка добавления звука "
                    + fileName + "." + extension +
                    ": " + e.toString());
        }
    }

    /**
     * Handles the OK on the name box: it checks the typed name, copies pendingPath into basePath
     * under that name, points the slot's key at the copy and deletes the replaced file the same
     * way importSound does.
     */
    public final void commandAction(Command c, Displayable d)
    {
        String fileName = nameBox.getString();

        // On an invalid name the alert returns to nameBox, so the user can edit the name again.
        if(!ImageEntry.isValidFileName(fileName))
        {
            TEA2M.display.setCurrent(ImageEntry.invalidNameAlert, nameBox);
            return;
        }

        TEA2M.display.setCurrent(ThemeEditor.waitAlert);

        try
        {
            // When the target already exists a random int is appended, so "ring" may become
            // "ring-1843", moving the copy off the existing file's name.
            if(FileUtil.exists(Theme.basePath + fileName + "." + extension))
                fileName += Integer.toString(new Random().nextInt());

            FileUtil.copy(pendingPath, Theme.basePath + fileName + "." + extension);
            String lastName = Theme.get(instance.storageKey, 0);

            Theme.set(instance.storageKey, fileName + "." + extension, 0);
            if(!ImageEntry.isInList(lastName))
                FileUtil.delete(Theme.basePath + lastName, true);

            instance.refreshInfo();

            System.gc();
            TEA2M.display.setCurrent(instance.form);
        } catch(Exception e) {
            TEA2M.showLog(instance.form);
            TEA2M.prt("Ошибка добавления звука "
                    + fileName + "." + extension +
                    ": " + e.toString());
        }
    }
}
