package unnamed;

import nortalin.TEA2M;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class ThemeXmlHandler extends DefaultHandler {

    ThemeXmlHandler(Theme theme) {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void processingInstruction(String target, String data) {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startDocument() {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endDocument() {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ErrorHandler
    public final void fatalError(SAXParseException e) {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ErrorHandler
    public final void error(SAXParseException e) {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startElement(String uri, String localName, String tag, Attributes attributes) {
        try {
            if (tag.equals("Sony_Ericsson_theme")) {
                Theme.themeVersion = attributes.getValue("version");
                return;
            }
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

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endElement(String uri, String localName, String tag) {
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void characters(char[] ch, int start, int length) {
    }
}
