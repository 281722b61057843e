/*
 * Holds the user's preferences in static fields and keeps them as a single record in the
 * RecordStore "TEA2M", written and read as a fixed sequence of DataOutputStream values.
 * loadSettings fills the fields from that record and leaves the defaults when the store is empty.
 * setLastTheme and setLastFolder save at once. showSettings builds a form from the current values,
 * and on OK commandAction copies the controls back and saves; OK and Back both return to the main
 * menu.
 */
package unnamed;

import nortalin.MainMenu;
import nortalin.TEA2M;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class Settings implements CommandListener
{
	public static String lastTheme = "@"; // последняя открытая тема
	public static String lastFolder = "c:/"; // последняя папка файлового браузера
	public static String tempPath = "c:/other/TEA2M_temp/";
	/**
	 * The default 17 matches the fifth entry of colorSteps, so showSettings preselects it.
	 */
	public static int colorStep = 17;
	public static boolean useOriginalNames;
	public static boolean useLineParser;
	public static boolean savePathInBrowser;

	private static final String storeName = "TEA2M";
	private static final String[] colorSteps = {"1", "3", "5", "15", "17", "51", "85"}; // делители 255
	private static final Settings instance = new Settings();
	private static Form form;
	private static TextField tempPathField;
	private static ChoiceGroup colorStepChoice, originalNamesChoice, lineParserChoice, savePathChoice;

	public static void loadSettings()
	{
		try
		{
			// Passing true creates the store when it is missing, so a first run reaches the
			// empty-store branch and keeps the defaults.
			RecordStore rs = RecordStore.openRecordStore (storeName, true);
			if (rs.getNumRecords() > 0)
			{
				// The read order must match saveSettings field for field. A shorter record throws
				// part way, leaving the fields read so far with new values and the rest with their
				// old ones.
				DataInputStream in = new DataInputStream (new ByteArrayInputStream (rs.getRecord (1)));
				lastTheme = in.readUTF();
				lastFolder = in.readUTF();
				tempPath = in.readUTF();
				colorStep = in.readInt();
				useOriginalNames = in.readBoolean();
				useLineParser = in.readBoolean();
				savePathInBrowser = in.readBoolean();
				in.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			// Errors are only logged; the settings keep whatever values they hold.
			TEA2M.prt ("Ошибка чтения настроек: " + e.toString());
		}
	}

	private static void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream (bytes);
			out.writeUTF (lastTheme);
			out.writeUTF (lastFolder);
			out.writeUTF (tempPath);
			out.writeInt (colorStep);
			out.writeBoolean (useOriginalNames);
			out.writeBoolean (useLineParser);
			out.writeBoolean (savePathInBrowser);
			out.close();
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore (storeName, true);
			// Record 1 is rewritten when present, otherwise added, so the store holds at most one
			// record and loadSettings always reads id 1.
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord (1, data, 0, data.length);
			}
			else
			{
				rs.addRecord (data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			TEA2M.prt ("Ошибка сохранения настроек: " + e.toString());
		}
	}

	public static void setLastTheme (String path)
	{
		lastTheme = path;
		saveSettings();
	}

	public static void setLastFolder (String path)
	{
		lastFolder = path;
		saveSettings();
	}

	/**
	 * A MULTIPLE group with one entry serves as a checkbox; the caller later reads it with
	 * isSelected(0).
	 */
	private static ChoiceGroup flag (Form f, String label, boolean value)
	{
		ChoiceGroup cg = new ChoiceGroup (null, ChoiceGroup.MULTIPLE, new String[] {label}, null);
		cg.setSelectedIndex (0, value);
		f.append (cg);
		return cg;
	}

	public static void showSettings()
	{
		form = new Form ("Настройки");
		tempPathField = new TextField ("Временная папка:", tempPath, 100, TextField.ANY);
		form.append (tempPathField);
		colorStepChoice = new ChoiceGroup ("Шаг изменения цвета:", ChoiceGroup.POPUP, colorSteps, null);
		// Matching is by text, so a colorStep outside the list leads to no setSelectedIndex call.
		for (int i = 0; i < colorSteps.length; i++)
		{
			if (colorSteps[i].equals (Integer.toString (colorStep)))
			{
				colorStepChoice.setSelectedIndex (i, true);
			}
		}
		form.append (colorStepChoice);
		originalNamesChoice = flag (form, "Исходные имена элементов", useOriginalNames);
		lineParserChoice = flag (form, "Построчный разбор Theme.xml вместо XML-парсера", useLineParser);
		savePathChoice = flag (form, "Запоминать папку в браузере файлов", savePathInBrowser);
		form.addCommand (ThemeEditor.okCommand);
		form.addCommand (ThemeEditor.backCommand);
		form.setCommandListener (instance);
		TEA2M.display.setCurrent (form);
	}

	public final void commandAction (Command command, Displayable screen)
	{
		if (command == ThemeEditor.okCommand)
		{
			tempPath = tempPathField.getString();
			// Paths are built by appending file names, so a slash is added, e.g. "e:/tmp" becomes
			// "e:/tmp/".
			if (!tempPath.endsWith ("/"))
			{
				tempPath += "/";
			}
			// The selected label is parsed back, e.g. index 5 gives 51.
			colorStep = Integer.parseInt (colorSteps[colorStepChoice.getSelectedIndex()]);
			useOriginalNames = originalNamesChoice.isSelected (0);
			useLineParser = lineParserChoice.isSelected (0);
			savePathInBrowser = savePathChoice.isSelected (0);
			saveSettings();
		}
		// Back reaches here too and discards the edits, since the fields are copied only on OK.
		form = null;
		MainMenu.show();
	}
}
