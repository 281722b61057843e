package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/*
    A value element (key holding "Value"): a text field with the value; what the user types
    goes into the theme.
*/
public final class EditableItem extends TextField implements ItemStateListener
{
	private String key;

	public EditableItem (String label, String key, Form form)
	{
		super ((label == null) ? key.replace ('_', ' ') : label, Theme.get (key, 0), 100, TextField.ANY);
		this.key = key;
		form.append (this);
		form.setItemStateListener (this);
	}

	public final void itemStateChanged (Item item)
	{
		if (item instanceof EditableItem)
		{
			Theme.set (((EditableItem) item).key, ((EditableItem) item).getString(), 0);
		}
	}
}
