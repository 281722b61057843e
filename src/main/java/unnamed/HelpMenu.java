/*
 * Builds a help browser. A static list of section titles is filled from resources /help/1.txt,
 * /help/2.txt and so on, until reading one gives an empty string. Each private instance holds a
 * form for one section: the resource's first line is the title and the rest is the body. Index 0
 * of the list opens the about screen, so index i maps to helpEntries element i-1. initMenu must
 * run once before show. One listener method handles both the list and every section form.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class HelpMenu implements CommandListener{
			
	/**
	 * Null for the instance that serves only as the list's listener.
	 */
	private Form form;
	private static Display display;
	private static Displayable previousScreen;
	private static List helpList = new List ("Разделы", List.IMPLICIT);	
	private static Vector helpEntries = new Vector();
	
	private HelpMenu(String title, String text)
	{
		form = new Form(title);
		form.append(text);
		form.addCommand (ThemeEditor.backCommand);
		form.setCommandListener (this);
	}
	public HelpMenu() {}
	public final void commandAction( Command command, Displayable screen )
	{
		if (screen == helpList)
		{
			if (command == ThemeEditor.backCommand)
			{
				display.setCurrent (previousScreen);
				return;
			}
			if (helpList.getSelectedIndex() == 0) // about
			{
				AboutScreen.show (helpList);
				return;
			}
			HelpMenu menu = (HelpMenu) helpEntries.elementAt (helpList.getSelectedIndex() - 1);
			display.setCurrent (menu.form);
		}
		else
		{
			display.setCurrent(helpList);
		}
	}
	
	public static void initMenu (Display d)
	{
		display = d;
		helpList.addCommand (ThemeEditor.backCommand);
		helpList.setSelectCommand (ThemeEditor.openCommand);
		helpList.setCommandListener (new HelpMenu());
		helpList.append ("О программе", null);
		String temp;
		for (int ctr = 1; !(temp = readHelpText (Integer.toString (ctr))).equals(""); ctr++)
		{
			// Finds the first line break. For "Intro\r\nText", start is 5, the title is "Intro"
			// and the body is "\nText", which begins after the '\r'.
			int start = 0;
			for (; start < temp.length(); start++)
			{
				char ch = temp.charAt (start);
				if (ch == '\n' || ch == '\r') break;
			}
			helpEntries.addElement (new HelpMenu (temp.substring (0, start), temp.substring(start + 1)));		
			helpList.append (Integer.toString (ctr) + ". " + temp.substring (0, start), null);
		}
	}
	
	public static void show (Displayable currentScreen)
	{
		previousScreen = currentScreen;
		display.setCurrent (helpList);
	}
	
	public static String readHelpText(String helpName)
	{
		// A missing resource leaves is null, so readAll or close throws, and the catch makes the
		// method return "". That empty result ends the loop in initMenu.
		InputStream is = helpName.getClass ().getResourceAsStream("/help/" + helpName + ".txt");
		try{
			byte[] b = FileUtil.readAll(is);
			is.close();
			return new String(b, "UTF-8");
		}catch (Exception e){}
		return "";
	}
}
