/*
 * Stand-in for the phone's JSR-211 (CHAPI) API, which MicroEmulator lacks and no registry serves.
 */
package javax.microedition.content;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The phone's table of content handlers, by the class name of the application that registered them. */
public class Registry {
    private static final Hashtable handlers = new Hashtable();

    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        // Ignores classname and returns a fresh Registry over the one static table, whereas
        // JSR-211 checks that the class belongs to the calling application.
        return new Registry();
    }

    public static ContentHandlerServer getServer(String classname) throws ContentHandlerException {
        ContentHandlerServer server = (ContentHandlerServer) handlers.get(classname);
        if (server == null) {
            throw new ContentHandlerException("no content handler registered for " + classname,
                    ContentHandlerException.NO_REGISTERED_HANDLER);
        }
        return server;
    }

    public ContentHandlerServer register(String classname, String[] types, String[] suffixes, String[] actions,
            ActionNameMap[] actionnames, String ID, String[] accessAllowed) {
        // Keeps only suffixes and actions; types, ID, actionnames and accessAllowed are ignored
        // and no argument is checked, whereas JSR-211 stores them and validates them.
        Handler handler = new Handler(suffixes, actions);
        handlers.put(classname, handler);
        return handler;
    }

    /** The handler registered for a file suffix and an action, or null. */
    static Handler find(String suffix, String action) {
        for (Enumeration e = handlers.elements(); e.hasMoreElements();) {
            Handler handler = (Handler) e.nextElement();
            if (handler.handles(suffix, action)) {
                return handler;
            }
        }
        return null;
    }

    static final class Handler implements ContentHandlerServer {
        private final String[] suffixes;
        private final String[] actions;
        private final Vector pending = new Vector();
        private RequestListener listener;

        Handler(String[] suffixes, String[] actions) {
            this.suffixes = suffixes;
            this.actions = actions;
        }

        boolean handles(String suffix, String action) {
            return contains(suffixes, suffix) && contains(actions, action);
        }

        private static boolean contains(String[] list, String s) {
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].equalsIgnoreCase(s)) {
                    return true;
                }
            }
            return false;
        }

        /** Queues a request and tells the listener, if one is set. */
        void invoke(Invocation invocation) {
            RequestListener l;
            synchronized (this) {
                pending.addElement(invocation);
                notifyAll();
                l = listener;
            }
            if (l != null) {
                l.invocationRequestNotify(this);
            }
        }

        public synchronized Invocation getRequest(boolean wait) {
            while (wait && pending.isEmpty()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (pending.isEmpty()) {
                return null;
            }
            Invocation invocation = (Invocation) pending.elementAt(0);
            pending.removeElementAt(0);
            return invocation;
        }

        public void setListener(RequestListener listener) {
            boolean hasPending;
            synchronized (this) {
                this.listener = listener;
                hasPending = !pending.isEmpty();
            }
            if (listener != null && hasPending) {
                listener.invocationRequestNotify(this);
            }
        }
    }
}
