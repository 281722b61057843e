/*
 * Stand-in for the phone's file manager, for the JSR-211 stand-in beside it: a MicroEmulator
 * extension (--impl javax.microedition.content.FileManager). When the MIDlet has started it
 * hands the file named by the system property filemanager.open (such as c:/other/My.thm) to the
 * content handler registered for its suffix and the action "edit", as the phone does when the
 * user chooses Edit on a file.
 */
package javax.microedition.content;

import java.util.Map;

import org.microemu.microedition.ImplementationInitialization;

public class FileManager implements ImplementationInitialization {
    public static final String OPEN_PROPERTY = "filemanager.open";

    public void registerImplementation(Map parameters) {
    }

    public void notifyMIDletStart() {
        String path = System.getProperty(OPEN_PROPERTY);
        if (path == null || path.lastIndexOf('.') == -1) {
            return;
        }
        Registry.Handler handler = Registry.find(path.substring(path.lastIndexOf('.')), "edit");
        if (handler == null) {
            System.out.println("FileManager: no application edits " + path);
            return;
        }
        handler.invoke(new Invocation("file:///" + path));
    }

    public void notifyMIDletDestroyed() {
    }
}
