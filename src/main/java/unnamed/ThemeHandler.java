/*
 * Registers the MIDlet as the content handler for .thm files with one edit action, then loads any
 * theme passed in by another application. The constructor reuses an existing server registration
 * and registers only when getServer throws, then installs itself as the request listener.
 */
package unnamed;

import nortalin.TEA2M;

import javax.microedition.content.ActionNameMap;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

public final class ThemeHandler implements RequestListener
{
    private ActionNameMap[] actionNameMaps;
    private ActionNameMap actionNameMap;
    private String[] extensions, mimeTypes, actions, actionLabels;

    public ThemeHandler()
    {
        try {
            String id = TEA2M.midlet.getClass().getName();

            extensions = new String[]{".thm"};
            mimeTypes = new String[]{"application/vnd.eri.thm"};
            actions = new String[]{"edit"};
            actionLabels = new String[]{"Редактировать"};
            actionNameMap = new ActionNameMap(actions, actionLabels, System.getProperty("microedition.locale"));
            actionNameMaps = new ActionNameMap[]{actionNameMap};

            Registry reg = Registry.getRegistry(id);
            ContentHandlerServer ch = null;

            try {
                ch = Registry.getServer(id);
            } catch(Exception e) {
                try {
                    ch = reg.register(id, mimeTypes, extensions,
                            actions, actionNameMaps, null, actionLabels);
                } catch(Exception e2) {
                }
            }

            ch.setListener(this);
        } catch(Exception e) {TEA2M.prt("CHAPI error: " + e.toString());}
    }

    /**
     * Takes the pending request, marks the launch as coming from the file manager and asks to be
     * resumed. If the theme editor is open it is sent yesCommand first, and then the theme at the
     * request's URL is loaded.
     */
    public final void invocationRequestNotify(ContentHandlerServer theServer)
    {
        // Passing true makes getRequest wait until a request is available.
        Invocation invoc = theServer.getRequest(true);
        String filePath = invoc.getURL();

        TEA2M.fromFileManager = true;
        TEA2M.midlet.resumeRequest();

        if(ThemeEditor.running)
            ThemeEditor.instance.commandAction(ThemeEditor.yesCommand, null);

        TEA2M.loadTheme(filePath, false);
    }
}
