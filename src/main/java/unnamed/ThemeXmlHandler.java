/*
 * A SAX handler that fills Theme.values during the SAX branch of Theme.load. Only startElement
 * acts, and every other callback, error and fatalError included, does nothing.
 */
package unnamed;

import nortalin.TEA2M;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class ThemeXmlHandler extends DefaultHandler {

    ThemeXmlHandler(Theme theme) {
    }

    @Override
    public final void processingInstruction(String target, String data) {
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void fatalError(SAXParseException e) {
    }

    @Override
    public final void error(SAXParseException e) {
    }

    @Override
    public final void startElement(String uri, String localName, String tag, Attributes attributes) {
        try {
            if (tag.equals("Sony_Ericsson_theme")) {
                // The root element sets the version, and getValue gives null if it has no version
                // attribute.
                Theme.themeVersion = attributes.getValue("version");
                return;
            }
            // Only the first attribute named Color, Source or Value in any case is stored, under
            // "tag qName" with the qName's own case. A lowercase "color" therefore makes a key
            // that Theme.get's " Color" suffix does not match.
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getQName(i).equalsIgnoreCase("Color") || attributes.getQName(i).equalsIgnoreCase("Source") || attributes.getQName(i).equalsIgnoreCase("Value")) {
                    Theme.values.put(tag + " " + attributes.getQName(i), attributes.getValue(i));
                    return;
                }
            }
        } catch (Exception e) {
            TEA2M.prt("Ошибка обработки пункта " + tag);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String tag) {
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
    }
}
