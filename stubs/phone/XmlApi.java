/*
 * Stand-in for the phone's JSR-172 XML API, for MicroEmulator (--impl phone.XmlApi).
 * The phone gives a MIDlet javax.xml.parsers and org.xml.sax. MicroEmulator hands javax.* to the
 * JVM but reads org.xml.sax classes into the MIDlet's own class loader, where a MIDlet's SAX
 * handler can't be handed to the JVM's parser. This tells each new MIDlet class loader to take
 * JSR-172's org.xml.sax classes from the JVM, as it takes javax.*. The loader is told when it
 * reads its first class: MicroEmulator logs each class it reads, so this listens to its log.
 */
package phone;

import java.util.Map;

import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.microedition.ImplementationInitialization;

public class XmlApi implements ImplementationInitialization, LoggerAppender {
    private static final String[] SAX_CLASSES = {"Attributes", "InputSource", "Locator", "SAXException",
        "SAXNotRecognizedException", "SAXNotSupportedException", "SAXParseException", "helpers.DefaultHandler"};

    private ClassLoader prepared;

    public void registerImplementation(Map parameters) {
        Logger.addAppender(this);
    }

    public synchronized void append(LoggingEvent event) {
        ClassLoader loader = MIDletResourceLoader.classLoader;
        if (loader instanceof MIDletClassLoader && loader != prepared) {
            for (int i = 0; i < SAX_CLASSES.length; i++) {
                ((MIDletClassLoader) loader).disableClassPreporcessing("org.xml.sax." + SAX_CLASSES[i]);
            }
            prepared = loader;
        }
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
