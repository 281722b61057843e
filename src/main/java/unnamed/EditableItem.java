package unnamed;

import nortalin.TEA2M;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/*
    A value element (key holding "Value"): shows the value, Изменить edits it in a text box.
*/
public final class EditableItem implements CommandListener, ItemCommandListener
{
	private static TextBox valueBox;
	private static EditableItem instance; // элемент, который сейчас редактируется

	private StringItem valueItem;
	private String key;
	private Form form;

	public EditableItem (String label, String key, Form form)
	{
		if (valueBox == null)
		{
			valueBox = new TextBox ("Значение:", "", 100, TextField.ANY);
			valueBox.addCommand (ThemeEditor.okCommand);
			valueBox.addCommand (ThemeEditor.backCommand);
		}
		if (label == null)
		{
			label = key.replace ('_', ' ');
		}
		this.key = key;
		this.form = form;
		valueItem = new StringItem (label + ":\n", Theme.get (key, 0));
		valueItem.setItemCommandListener (this);
		valueItem.addCommand (ThemeEditor.editCommand);
		form.append (valueItem);
	}

	public final void commandAction (Command c, Item item)
	{
		instance = this;
		valueBox.setTitle (valueItem.getLabel());
		valueBox.setString (valueItem.getText());
		valueBox.setCommandListener (this);
		TEA2M.display.setCurrent (valueBox);
	}

	public final void commandAction (Command c, Displayable d)
	{
		if (c == ThemeEditor.okCommand)
		{
			Theme.set (instance.key, valueBox.getString(), 0);
			instance.valueItem.setText (valueBox.getString());
		}
		TEA2M.display.setCurrent (instance.form);
	}
}
