/*
 * Lets the user pick a file of the kind chosen by mode (row 0 themes, 1 images, 2 sounds in
 * extensionsByMode) from the phone or memory-card filesystem, then hands its full path to the
 * matching loader. initialize must run first to build the lists, the loading alert and the icon
 * table. openBrowser sets the mode and return screen, then either reopens the remembered folder or
 * shows the root list. Navigation state lives in currentPath, kept ending in '/'; showDirectory
 * rebuilds fileList from it through one FileConnection, which is closed before each new open.
 */
package unnamed;

import nortalin.TEA2M;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {

private static FileBrowser instance;
/**
 * Maps each lowercase extension from extensionsByMode to its icon; filled once in initialize.
 */
private static Hashtable iconsByExtension; //string:image
private static Image dirIcon;
private static Image devIcon;

private static List fileList;
private static Command backCommand = new Command("Назад", Command.BACK, 1);
private static Command closeCommand = new Command("Закрыть", Command.EXIT, 1);
private static Alert loadingAlert = new Alert(null, "Загрузка...\nПожалуйста, подождите", null, null);
private static List rootList = new List("Устройства", List.IMPLICIT);
private static final Command loadingCommand = new Command("", Command.SCREEN, 0);
private static final Command rootListCommand = new Command("", Command.BACK, 0);

private static Displayable returnDisplayable;
private static Display display;
private static String currentPath;
private static FileConnection currentConnection;
/**
 * Row index into extensionsByMode; it decides both which files are listed and which handler
 * receives the chosen path.
 */
private static int mode;
private static final String[][] extensionsByMode = {
{"thm"},
{"gif", "png", "jpg", "swf"},
{"mp3", "wav", "amr"}
};

public static void initialize(Display dis){
try{
// loading alert
try{
loadingAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING));
} catch (IllegalArgumentException e){} // MicroEmulator refuses every indicator gauge
loadingAlert.setTimeout(Alert.FOREVER);
instance = new FileBrowser();
display = dis;

loadingAlert.setTimeout(Alert.FOREVER);
loadingAlert.addCommand(loadingCommand);

// rootlist used to show drive roots, like "e:/"
rootList.addCommand(closeCommand);
rootList.addCommand(rootListCommand);
rootList.setSelectCommand(ThemeEditor.openCommand);
rootList.setCommandListener(instance);

fileList = new List("", List.IMPLICIT);
fileList.setCommandListener(instance);
fileList.addCommand(closeCommand);
fileList.addCommand(backCommand);
fileList.setSelectCommand(ThemeEditor.openCommand);

iconsByExtension = new Hashtable();
for(int mod=0; mod<extensionsByMode.length; mod++){
for(int ext=0; ext< extensionsByMode[mod].length; ext++){
// Each extension needs a matching /filetypes/<ext>.png resource. A missing one throws and skips
// the rest of initialization, including the directory and device icons.
iconsByExtension.put(extensionsByMode[mod][ext], Image.createImage("/filetypes/"+extensionsByMode[mod][ext]+".png"));
}
}

dirIcon = Image.createImage("/dir.png");
devIcon = Image.createImage("/dev.png");

} catch (Exception ex){
TEA2M.prt(ex.getClass().getName());
return;
}
}

private static void showDirectory(){
// The alert never times out, so it stays up until setCurrent(fileList) replaces it, on success and
// on error.
display.setCurrent(loadingAlert);
Vector folders = new Vector();
Vector files = new Vector();
try {
// open FC and store all files and folders into vectors, then sort them and show in list alphabetically (ignoring case) folders then files

if(currentConnection != null) currentConnection.close();
currentConnection = (FileConnection)Connector.open("file:///"+ currentPath);

for(Enumeration fileNames = currentConnection.list(); fileNames.hasMoreElements();){
String fileName = (String)fileNames.nextElement();

// FileConnection.list marks directories with a trailing slash; plain files are kept only when
// their extension belongs to the current mode.
if(fileName.endsWith("/")) folders.addElement(fileName); //dir
else if(supportedExtension(fileName) != null) files.addElement(fileName);
}

int indexUp;
// title is the last path segment, ignoring the trailing slash
indexUp = currentPath.lastIndexOf('/', currentPath.length()-2);
fileList.setTitle(currentPath.substring(indexUp+1));
fileList.deleteAll();

if(folders.size()+files.size() == 0)
{
// An empty folder gets a ".." entry so there is still something to select; choosing it acts like
// Back.
fileList.append("..", dirIcon);
} else {
if(folders.size() > 0){ // show folders
Object[] folderNames = new Object[folders.size()];
folders.copyInto(folderNames);
sortByName(folderNames);

for(int i=0; i<folderNames.length; i++){
fileList.append((String)folderNames[i], dirIcon);
}
}

if(files.size() > 0){ // show files
Object[] fileNames = new Object[files.size()];
files.copyInto(fileNames);
sortByName(fileNames);

for(int i=0; i<fileNames.length; i++){
String fileName = (String)fileNames[i];
String extension;
// Re-checks the extension to pick the icon; every name here already passed this test while
// listing.
if((extension = supportedExtension(fileName)) != null){
fileList.append(fileName, (Image)iconsByExtension.get(extension));
} else {
if(TEA2M.debug) TEA2M.prt("Invalid ext.: "+fileName);
}
}
}
}
display.setCurrent(fileList);
} catch (Exception ex) {
TEA2M.prt(ex.toString());
// On failure the list is shown as far as it was filled, so the user is not left on the loading
// alert.
display.setCurrent(fileList);
}
}

public static void openBrowser(int fileMode, Displayable returnScreen){
mode = fileMode;
returnDisplayable = returnScreen;
boolean haveSDCard = false;

rootList.deleteAll();
rootList.append("Телефон(c:/)", devIcon);

// list available fs roots, e.g. e:/
for(Enumeration aRoots =
FileSystemRegistry.listRoots(); aRoots.hasMoreElements();){
String sDiskName = (String)aRoots.nextElement();
// Only an "e:/" root adds the memory-card entry, and the phone entry is always added first at
// index 0.
if(sDiskName.equals("e:/")) haveSDCard = true;
}
if(haveSDCard) rootList.append("Карта памяти(e:/)", devIcon);

if(Settings.savePathInBrowser && FileUtil.exists(Settings.lastFolder)){
// skip root selection if option enabled and current directory still exists
currentPath = Settings.lastFolder;
showDirectory();
} else {
display.setCurrent(rootList);
}
}

public final void commandAction(Command c, Displayable d){

if(d == rootList && c == ThemeEditor.openCommand){
// take letter of the selected root and browse it
currentPath = (rootList.getSelectedIndex() == 0) ?"c:/" :"e:/";
showDirectory();
}

if(d == fileList && c == ThemeEditor.openCommand){
try{
if(fileList.getString(fileList.getSelectedIndex()).equals("..")){
// Delegates to the back branch below, then returns so this call does not run that branch a second
// time.
commandAction(backCommand, fileList);
return;
}

// enter a folder or pick a file
String fileName = fileList.getString(fileList.getSelectedIndex());
if(fileName.endsWith("/")){
currentPath += fileName;
showDirectory();
} else {
// choose file
if(Settings.savePathInBrowser) Settings.setLastFolder(currentPath);
// The loaders receive currentPath plus the name, e.g. "e:/Themes/" + "a.thm" gives
// "e:/Themes/a.thm".
switch(mode){
case 0: TEA2M.loadTheme(currentPath+fileName, false); break;
case 1: ImageEntry.onFileChosen(currentPath+fileName); break;
case 2: SoundSlot.importSound(currentPath+fileName); break;
}
}
} catch (Exception e){}
}

// on backbutton go one level up or back to tree roots
if(c == backCommand){
// A length of 3 means a root such as "c:/", from which Back returns to the root list.
if(currentPath.length() == 3){
display.setCurrent(rootList);
} else {
// strip the last path segment
int indexUp;
// For "e:/Themes/Blue/" the search from length-2 finds the slash at 9, so the new path is
// "e:/Themes/".
if((indexUp = currentPath.lastIndexOf('/', currentPath.length()-2)) == -1 && TEA2M.debug) TEA2M.prt("Invalid path when lvlup: "+currentPath);
currentPath = currentPath.substring(0, indexUp+1);
showDirectory();
}
}

if(c == closeCommand){
// With no return screen, the log view is shown instead.
if(returnDisplayable == null){
TEA2M.showLog(null);
} else {
display.setCurrent(returnDisplayable);
}
}
}

/**
 * Sorts in place by swapping whenever a later name is smaller when both are lowercased; this takes
 * n·(n-1)/2 comparisons.
 */
private static void sortByName(Object[] objects){
        for (int i = 0 ; i < objects.length ; i++) {
            for (int j = i + 1 ; j < objects.length ; j++) {

// and here we case-insensitively compare strings
if (((String)objects[i]).toLowerCase().compareTo(((String)objects[j]).toLowerCase()) > 0) {
                    Object arrayElement = objects[i];
                    objects[i] = objects[j];
                    objects[j] = arrayElement;
                }
            }
        }
}

private static String supportedExtension(String filePath){
int extStart;
// Names without a dot have no extension and are never listed as files.
if((extStart = filePath.lastIndexOf('.')) == -1) return null;
// Only the text after the last dot counts, lowercased, so "Pic.Final.PNG" gives "png".
String fileExt = filePath.substring(extStart+1).toLowerCase();
String[] modeExts = extensionsByMode[mode];

for(int ext=0; ext<modeExts.length; ext++){
if(fileExt.equals(modeExts[ext])) return fileExt;
}
return null;
}

}
