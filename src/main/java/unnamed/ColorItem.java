/*
 * Shows one theme colour as a labelled 48x12 swatch on a form and keeps it in step with the theme
 * store. The constructor reads the hex string stored under its key, parses it, builds the label
 * and swatch, and appends the item to the form held in defaultForm at that moment. The edit
 * command passes the item and its form to ColorPicker. Any other command clears the colour. After
 * color or hasAlpha change, updateView redraws the swatch and label, and saveColor writes the
 * value back under the same key.
 */
package unnamed;

import nortalin.TEA2M;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/*
    Custom View: Color indicator
    -Stands as color indicator for elements colors, it is passed to the color picker
            together with its form for editing.
*/    
public final class ColorItem implements ItemCommandListener
{    
	public static Form defaultForm;
	private Image image;
	private Graphics graphics;
	private ImageItem imageItem;
	/**
	 * Copied when the object is built, so defaultForm must point at the target form before the
	 * constructor runs.
	 */
	private Form form = defaultForm;
	public int color;
	public boolean hasAlpha;
	private String key; //ключ по которому берется конкретный цвет
	private String label; // ярлык(текст над картинкой) (при создании отсается неизменным)

	/**
	 * Drops every reference so the image and item can be collected. After this the object can no
	 * longer redraw or save.
	 */
	public final void clearState()
	{
		image		= null;
		graphics		= null;
		imageItem	= null;
		form = null;
		key = null;
		label = null;		
	}
	
	public ColorItem(String	label, String key)
	{
		this.key = key;
		String colorString = Theme.get(this.key, 1);
		if (colorString.equals(""))
		{
			color = -1;
		}
		else
		{
			// Strips the two-character prefix that saveColor writes. For "0x80FF0000" the digits
			// "80FF0000" are eight long, so hasAlpha is true, and parseLong plus the int cast
			// gives 0x80FF0000 as a negative int.
			colorString = colorString.substring (2);
			try
			{
				color = (int) Long.parseLong(colorString, 16);
				hasAlpha = (colorString.length() == 8);
			}
			catch (Exception e)
			{
				color = -1;
				TEA2M.prt ("Ошибка чтения цвета элемента " + this.key + ": \"" + colorString + "\"");
			}
		}
		if (!Settings.useOriginalNames && label != null)
		{
			this.label = label;
		}
		else
		{
			// Keys use underscores for spaces, so "menu_text" is labelled "menu text".
			this.label = this.key.replace('_', ' ');
		}
		StringBuffer newLabel = new StringBuffer (this.label);
		if (!isSet())
		{
			newLabel.append(" (не задан)");
		}
		else
		{
			newLabel.append(" (0x").append(ColorPicker.toHex(color, hasAlpha)).append(")");
		}
		this.imageItem = new ImageItem (newLabel.toString(), null, Item.LAYOUT_CENTER, null);
		image		= Image.createImage (48, 12);
		graphics	= image.getGraphics();
		updateView();
		imageItem.setItemCommandListener (this);
		imageItem.addCommand (ThemeEditor.editCommand);
		imageItem.addCommand (ImageEntry.removeCommand);
		form.append(imageItem);		
	}	
	
	public final void updateView()
	{
		// An unset colour is drawn black across the whole swatch.
		graphics.setColor(isSet() ? color : 0);
		graphics.fillRect (1, 1, 46, 10);
		// With alpha, the left half shows the colour premultiplied against black and the right
		// half keeps full RGB. For example, alpha 0x80 = 128 turns red 255 into 255*128/255 = 128.
		if (hasAlpha)
		{
			int alpha = color >>> 24;
			graphics.setColor ( ((color >> 16 & 0xff) * alpha / 255),
					((color >> 8 & 0xff) * alpha / 255),
					((color & 0xff) * alpha / 255));
			graphics.fillRect (1, 1, 23, 10);
		}
		imageItem.setImage (image);
		StringBuffer newLabel = new StringBuffer (label);
		if (!isSet())
		{
			newLabel.append(" (не задан)");
		}
		else
		{
			newLabel.append(" (0x").append(ColorPicker.toHex(color, hasAlpha)).append(")");
		}
		imageItem.setLabel(newLabel.toString());
	}
	
	// -1 marks no colour; opaque white with alpha is -1 too, told apart by hasAlpha
	public final boolean isSet()
	{
		return color != -1 || hasAlpha;
	}
	
	public final void saveColor()
	{
		Theme.set (key, (isSet() ? "0x" + ColorPicker.toHex(color, hasAlpha) : ""), 1);
	}	
	
	public final void commandAction (Command command, Item item)
	{
		if (command == ThemeEditor.editCommand)
		{
			ColorPicker.show(this, form);
			return;
		}		
		// Every command other than edit, such as remove, resets the colour to unset and stores an
		// empty string.
		if (isSet())
		{
			hasAlpha = false;
			color = -1;
			updateView();
			saveColor();
		}
	}
}
