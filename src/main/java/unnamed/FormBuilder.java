package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/*
    One screen of the theme: a form with an item for each line of the screen file.
    A line is "label,key", the key as Theme.values holds it; the key decides the item.
*/
public final class FormBuilder
{
	public static Display display;
	public Form form;
	public Vector colorItems = new Vector(); // ColorItem
	public Vector imageItems = new Vector(); // ImageEntry

	public FormBuilder (String title, Vector lines)
	{
		form = new Form (title);
		form.addCommand (ThemeEditor.backCommand);
		form.setCommandListener (ThemeEditor.instance);
		// ColorItem.defaultForm and ImageEntry.imageForm are static and are set before the loop,
		// so every item built below appends to this form. The next FormBuilder overwrites them.
		ColorItem.defaultForm = form;
		ImageEntry.imageForm = form;
		int pos;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = (String) lines.elementAt (i);
			// Each line needs a comma. Without one, indexOf gives -1 and substring throws. The
			// label is the text before the first comma, and the key is everything after it.
			String label = line.substring (0, line.indexOf (','));
			String key = line.substring (line.indexOf (',') + 1);
			// The order of the tests matters: a key with none of the three marks becomes a
			// SoundSlot. For example, "Desktop_image Source" passes "Desktop" to ImageEntry.
			if ((pos = key.indexOf (" Color")) != -1)
			{
				colorItems.addElement (new ColorItem (label, key.substring (0, pos)));
			}
			else if ((pos = key.indexOf ("_image Source")) != -1)
			{
				imageItems.addElement (new ImageEntry (label, key.substring (0, pos)));
			}
			else if (key.indexOf ("Value") != -1)
			{
				new EditableItem (label, key, form);
			}
			else
			{
				new SoundSlot (label, key, form);
			}
		}
	}
}
