/*
 * Runs the theme editor's main screens. init wires shared commands and forms once for a display.
 * loadScreens then picks a version folder, reads its list.txt of "title,path" lines, and for each
 * line adds a list entry and a FormBuilder built from that path's text file. Afterwards
 * loadElements puts theme keys no screen used onto an extra form listed last. commandAction maps
 * the selected list index directly into groups, and it saves the theme, shows help or log, or
 * closes. On close, releaseScreens empties this static state before returning to the main menu.
 */
package unnamed;

import nortalin.MainMenu;
import nortalin.TEA2M;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ThemeEditor implements CommandListener
{
	public static final Command editCommand	= new Command("Изменить", Command.ITEM, 1);
	public static final Command backCommand	= new Command("Назад", Command.BACK, 1);
	private static Command closeCommand		= new Command("Закрыть", Command.EXIT, 1);
	public static final Command yesCommand	= new Command("Да", Command.OK, 1);
	public static final Command okCommand	= new Command("OK", Command.OK, 1);
	private static Command logCommand		= new Command("Журнал", Command.SCREEN, 1);	
	private static Command helpCommand		= new Command("Справка", Command.SCREEN, 2);
	public static final Command saveCommand	= new Command("Сохранить", Command.OK, 1);
	public static final Command openCommand	= new Command("Открыть", Command.ITEM, 0);
	/**
	 * Asks for confirmation before closing. Its back and yes commands are handled by
	 * commandAction.
	 */
	private static Alert closeAlert			= new Alert(null, "Close?", null, null);
	public static final Alert waitAlert		= new Alert(null, "Пожалуйста, подождите", null, null);
	
	public static PollThread pollThread;
	/**
	 * A single listener shared by every screen this class builds.
	 */
	public static ThemeEditor instance = new ThemeEditor();
	private static Display display;
	
	public static String themeName 		= "NewTheme";
	/**
	 * Folder the save form writes .thm files into.
	 */
	public static String themeFolder 	= "e:/theme/";
	
	private static Form saveForm		= new Form ("Сохранение");
	private static Form unknownForm		= new Form ("Неизвестные элементы"); 
	private static TextField fileNameField;
	private static TextField versionField;
	private static StringItem savePathItem;
	
	public static List screenList = new List ("Список экранов", List.IMPLICIT);	
	/**
	 * FormBuilder per loaded screen, in the same order as they were added to screenList.
	 */
	private static Vector groups = new Vector();
	public static boolean running;
	/**
	 * True when unknownForm got items and was appended as the last entry of screenList.
	 */
	private static boolean hasUnknownScreens;
	
	public static void init (Display d)
	{
		display = d;
		screenList.addCommand (saveCommand);
		screenList.addCommand (logCommand);
		screenList.addCommand (helpCommand);
		screenList.addCommand (closeCommand);
		screenList.setSelectCommand (openCommand);		
		screenList.setCommandListener (instance);
		saveForm.addCommand (okCommand);
		saveForm.addCommand (backCommand);
		saveForm.setCommandListener (instance);
		unknownForm.addCommand (backCommand);
		unknownForm.setCommandListener (instance);

		savePathItem = new StringItem ("Сохранение в папку ", themeFolder);
		fileNameField = new TextField ("Имя файла:", themeName, 50, TextField.EMAILADDR);
		versionField = new TextField ("Версия темы:", Theme.themeVersion, 3, TextField.DECIMAL);
		saveForm.append (savePathItem);
		saveForm.append (fileNameField);
		saveForm.append (versionField);
		StringItem si = new StringItem (null, "Примечание: при изменении версии темы список экранов обновится при следующем открытии");
		si.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		saveForm.append (si);
		closeAlert.addCommand (backCommand);
		closeAlert.addCommand (yesCommand);
		closeAlert.setCommandListener (instance);
		// FormBuilder shows its forms through this same display.
		FormBuilder.display = d;
	}
	
	public static void loadScreens()
	{
		try
		{
			fileNameField.setString (themeName);
			versionField.setString (Theme.themeVersion);
			savePathItem.setText (themeFolder);
			// A fresh poll thread is started on every load. releaseScreens stops it.
			pollThread = new PollThread();
			pollThread.start();
			// Uses the character after "4.", so themeVersion "4.7" selects folder '7'. A version
			// with no list.txt falls back to '7'.
			char version = Theme.themeVersion.charAt(2);
			if (!versionExists (version))
			{
				version = '7'; // default
			}
			String basePath = "/versions/" + version + "/";
			screenList.setTitle ("Список экранов(4." + version + ")");
			// Clears entries left over from an earlier load.
			screenList.deleteAll();
			InputStream listFile = null;
			StringBuffer buffer = new StringBuffer ();
			char ch;
			try
			{
				listFile = basePath.getClass().getResourceAsStream ( basePath + "list.txt" );
			}catch(Exception e){}
			
			if ( listFile == null )
			{
				TEA2M.prt ( "Внутренняя ошибка. Проверьте ресурс " + version );
			}
			byte[] listBuf = FileUtil.readAll ( listFile );
			String list = new String ( listBuf , "UTF-8" );
			for (int ctr = 0; ctr < list.length(); ctr++)
			{
				ch = list.charAt(ctr);
				if (ch == '\r') continue;
				// Each non-blank trimmed line is split at its first comma, so "Main menu,main"
				// gives title "Main menu" and path "main". A line that fails is logged and
				// skipped, and loading goes on.
				if (ch == '\n')
				{
					String miniString = buffer.toString().trim(); //чтобы убрать лишнее
					if (!miniString.equals(""))
					{					
						try
						{
							loadScreen (miniString.substring (0, miniString.indexOf(',')), miniString.substring (miniString.indexOf(',') + 1), version );
						}
						catch ( Throwable t )
						{
							TEA2M.prt ( "Ошибка создания экрана " + miniString + ": " + t.toString() );
						}
						buffer.setLength (0);
					}
					continue;
				}
				buffer.append (ch);
			}
			// Handles the final line when the file does not end with a newline.
			String miniString = buffer.toString().trim(); //чтобы убрать лишнее
			if ( miniString.length() > 0 )
			{
				try
				{
					loadScreen (miniString.substring (0, miniString.indexOf(',')), miniString.substring (miniString.indexOf(',') + 1), version );
				}
				catch (Throwable t)
				{
					TEA2M.prt ( "Ошибка создания экрана " + miniString + ": " + t.toString() );
				}
				buffer.setLength (0);
			}
			listFile.close();
			// Runs last so that only keys no screen consumed count as unused.
			loadElements();
		}
		catch (Throwable t)
		{
			// Passes the original throwable up unchanged, even if it is checked.
			throw rethrow (t);
		}
	}
	
	private static void loadScreen (String title, String path, char version)
	{
		try
		{
			TEA2M.prt (" " + title);
			// The entry is added before the resource is opened.
			screenList.append (title, null);		
			String basePath = "/versions/" + version + "/";
			String resourcePath = basePath + path + ".txt";
			InputStream listFile = null;
			StringBuffer buffer = new StringBuffer ();
			Vector strings = new Vector();
			char ch;
			try
			{			
				listFile = resourcePath.getClass().getResourceAsStream ( resourcePath );
			}catch(Exception e){}
			
			if (listFile == null)
			{
				TEA2M.prt ("Внутренняя ошибка. Проверьте ресурс " + path);
				return;
			}
			byte[] listBuf = FileUtil.readAll (listFile);
			String list = new String(listBuf , "UTF-8");
			// Collects each non-blank trimmed line in file order. These lines describe the
			// elements that FormBuilder places on the screen.
			for (int ctr = 0; ctr < list.length(); ctr++)
			{
				ch = list.charAt(ctr);
				if (ch == '\r') continue;
				if (ch == '\n')
				{
					String miniString = buffer.toString().trim(); //чтобы убрать лишнее
					if (!miniString.equals(""))
					{
						strings.addElement (miniString);
						buffer.setLength(0);
					}
					continue;
				}
				buffer.append (ch);
			}
			String miniString = buffer.toString().trim(); //чтобы убрать лишнее
			if ( miniString.length() > 0 )
			{
				strings.addElement ( miniString );
			}
			
			listFile.close();
			groups.addElement ( new FormBuilder ( title , strings ) );
		}
		catch (Throwable t)
		{
			throw rethrow (t);
		}
	}
	
	public static boolean versionExists (char version)
	{
		String basePath = "/versions/" + version + "/list.txt";
		InputStream listFile = null;
		try
		{
			listFile = basePath.getClass().getResourceAsStream ( basePath );
			// If the resource is missing, the stream is null and close throws. The catch leaves
			// listFile null, so the method returns false.
			listFile.close();
		}catch(Exception e){}
		if (listFile != null)
		{
			return true;
		}
		return false;
	}
	
	private static void loadElements()
	{
		int pos;
		String name;
		// Redirects both item types to the unknown form before any are built. ColorItem reads
		// defaultForm as it is constructed.
		ImageEntry.imageForm = unknownForm;
		ColorItem.defaultForm = unknownForm;
		Enumeration e = Theme.values.unusedKeys().elements();
		while (e.hasMoreElements())
		{
			name = (String) e.nextElement();
			// Checks run in this order, so a name containing both " Color" and "Value" becomes a
			// ColorItem. "Panel Color" gives the key "Panel", and "Logo_image Source" gives
			// "Logo". A "Value" key keeps its full name.
			if ( ( pos = name.indexOf(" Color") ) != -1 )
			{
				new ColorItem ( null , name.substring ( 0 , pos ) );
			}		
			else if ( ( pos = name.indexOf("_image Source") ) != -1 )
			{
				new ImageEntry ( null , name.substring( 0 , pos ) );
			}
			else if ( ( pos = name.indexOf("Value") ) != -1 )
			{
				new EditableItem ( null , name , unknownForm );
			}
		}
		// Assigns the flag and tests it in one step.
		if (hasUnknownScreens = (unknownForm.size() > 0))
		{
			screenList.append (unknownForm.getTitle(), null);
		}
	}
	
	private static void releaseScreens()
	{
		// Strips each screen's form and frees its colour and image items, so a later load starts
		// from empty static state.
		Enumeration e = groups.elements();
		FormBuilder group;
		while ( e.hasMoreElements() )
		{
			group = (FormBuilder) e.nextElement();			
			group.form.deleteAll();			
			Enumeration e2 = group.colorItems.elements();
			ColorItem item;
			while ( e2.hasMoreElements() )
			{
				item = (ColorItem) e2.nextElement();
				item.clearState();
			}
			group.colorItems.removeAllElements();
			
			Enumeration e3 = group.imageItems.elements();
			ImageEntry ie;
			while ( e3.hasMoreElements() )
			{
				ie = (ImageEntry) e3.nextElement();
				ie.release();
			}
			group.imageItems.removeAllElements();
			group.form = null;
		}
		unknownForm.deleteAll();
		groups.removeAllElements();
		pollThread.requestStop();
		ColorPicker.currentItem = null;
		// Empties the loaded theme values.
		Theme.values.clear();
	}
	
	/**
	 * The checks are separate ifs, not else-ifs. Each command object is distinct, so only one
	 * branch acts. Back from the save form, the unknown form or the close alert always returns to
	 * the screen list.
	 */
	public final void commandAction (Command command, Displayable screen)
	{
		if (command == backCommand)
		{
			display.setCurrent (screenList);
		}
		if (command == logCommand)
		{
			TEA2M.showLog(screenList);
		}
		if (command == helpCommand)
		{
			HelpMenu.show(screenList);
		}
		if (command == okCommand)
		{
			// Saves to themeFolder + name + ".thm", for example "e:/theme/NewTheme.thm", and
			// remembers the typed name as themeName. The screen does not change.
			Theme.themeVersion = versionField.getString();
			TEA2M.saveTheme(themeFolder + (themeName = fileNameField.getString()) + ".thm");
		}
		if (command == saveCommand)
		{			
			display.setCurrent (saveForm);
		}
		if (command == closeCommand)
		{
			closeAlert.setString ("Закрыть \n\"" + themeName + "\"?");
			display.setCurrent (closeAlert);
		}	
		if (command == yesCommand)
		{
			// Closes in this order: release the screens, mark the editor stopped, empty the
			// theme's working folder, free memory, then show the main menu.
			TEA2M.showLog(null);
			TEA2M.prt ("Закрытие \"" + themeName + "\"");
			releaseScreens();
			running = false;
			FileUtil.deleteContents (Theme.basePath);
			TEA2M.freeMem();
			MainMenu.show();
		}
		if (command == openCommand)
		{
			if (hasUnknownScreens)
			{
				// With unknown elements, the last index opens unknownForm. All earlier indexes map
				// directly into groups.
				if (screenList.getSelectedIndex() == screenList.size() - 1)
				{
					display.setCurrent (unknownForm);
					return;
				}
			}				
			FormBuilder fb = (FormBuilder) groups.elementAt (screenList.getSelectedIndex());
			FormBuilder.display.setCurrent (fb.form);
		}
	}
	
	// rethrows any throwable unchanged, checked ones included
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call sites, so a checked throwable gets past
		// the compiler. Because of erasure, no cast happens at runtime.
		throw (T) thrown;
	}
}
