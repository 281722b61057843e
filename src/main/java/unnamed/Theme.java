/*
 * Holds the theme as static string pairs in values, keyed as element name plus attribute (for
 * example "Foo Color"), with the root's version kept apart in themeVersion. setBasePath prepares
 * the working directory, and load fills values from Theme.xml there. Settings.useLineParser picks
 * between a hand-written line parser and SAX through ThemeXmlHandler. get and set address entries
 * by base name and type, and save writes every entry back in sorted order. Both parsers and save
 * use the same key format, so a saved file loads back to the same entries.
 */
package unnamed;

import nortalin.TEA2M;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public final class Theme {
    public static String basePath;
    public static String themeVersion = "4.7";
    public static TrackingTable values = new TrackingTable();

    /**
     * Adds the trailing "/" that FileUtil.deleteContents relies on; an existing directory is
     * emptied, so any files already in it are deleted.
     */
    public static void setBasePath(String path) {
        basePath = path;
        if (!basePath.endsWith("/")) {
            basePath = basePath + "/";
        }
        try {
            if (!FileUtil.exists(basePath)) {
                FileUtil.mkdir(basePath);
            } else {
                FileUtil.deleteContents(basePath);
            }
        } catch (Exception e) {
        }
    }

    public final void load() {
        String path = basePath + "Theme.xml";
        try {
            FileConnection fc = FileUtil.open(path);
            InputStream is = fc.openInputStream();
            byte[] data = new byte[(int) fc.fileSize()];
            new DataInputStream(is).readFully(data);
            is.close();
            fc.close();
            // values.tracking is switched on for the parse and off once parsing finishes.
            values.tracking = true;
            if (Settings.useLineParser) {
                // Bytes are decoded with the platform default encoding; lines end at '\n' and '\r'
                // is dropped.
                String doc = new String(data);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < doc.length(); i++) {
                    char ch = doc.charAt(i);
                    if (ch != '\r') {
                        if (ch == '\n') {
                            String trimmedline = sb.toString();
                            String key = "";
                            String value = "";
                            try {
                                String s = trimmedline.trim();
                                // Processing instructions such as <?xml ...?> leave the key empty and are skipped
                                if (s.charAt(1) != '?') {
                                    // For `<Foo Color="0xFF0000"/>` the key is "Foo Color", and
                                    // the value runs from the first quote to the last quote before
                                    // the final two characters, giving 0xFF0000; on the root line
                                    // ending `">` that search finds the closing quote itself.
                                    // Closing tags have no '=', so substring throws and the catch
                                    // leaves the line skipped.
                                    key = s.substring(s.indexOf('<') + 1, s.indexOf('='));
                                    if (key.indexOf("style") == -1) {
                                        value = s.substring(1 + s.indexOf('"'), s.lastIndexOf('"', s.length() - 2));
                                    } else {
                                        // Style lines keep only the Source attribute: `<A_style
                                        // Source="a.png" Type="File"/>` yields a.png and ignores
                                        // Type.
                                        int tmpStart = s.indexOf("Source=\"");
                                        if (tmpStart != -1) {
                                            int tmpEnd = s.indexOf("\"", tmpStart + 9);
                                            value = s.substring(1 + tmpStart + 7, tmpEnd);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Lines with an empty key or value are dropped, and the root element's
                            // entry sets themeVersion instead of going into values.
                            if (!key.equals("") && !value.equals("")) {
                                if (key.startsWith("Sony_Ericsson_theme")) {
                                    themeVersion = value;
                                } else {
                                    values.put(key, value);
                                }
                            }
                            sb.setLength(0);
                        } else {
                            sb.append(ch);
                        }
                    }
                }
            } else {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                SAXParserFactory saxpf = SAXParserFactory.newInstance();
                SAXParser saxp = saxpf.newSAXParser();
                saxp.parse(bais, new ThemeXmlHandler(this));
            }
            values.tracking = false;
            TEA2M.prt("Версия темы: " + themeVersion);
        } catch (Exception e2) {
            TEA2M.prt("IO error: " + e2.toString());
        }
    }

    /**
     * Type 1 appends " Color", type 2 appends "_image Source", and any other type uses the key
     * unchanged; get("Desktop", 1) looks up "Desktop Color", and a missing key returns "".
     */
    public static final String get(String key, int type) {
        if (type == 1) {
            key = key + " Color";
        } else if (type == 2) {
            key = key + "_image Source";
        }
        return values.containsKey(key) ? (String) values.get(key) : "";
    }

    public static final void set(String key, String value, int type) {
        if (type == 1) {
            key = key + " Color";
        } else if (type == 2) {
            key = key + "_image Source";
        }
        // An empty value removes the entry, so save leaves it out.
        if (value.equals("")) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Overwrites Theme.xml with a header, a root element carrying themeVersion and one line per
     * entry. The key already holds the attribute name, so "Foo Color" with value X is written as
     * `<Foo Color="X"/>`, and style keys also get Type="File". An IOException is reported only by
     * its class name.
     */
    public static void save() {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\"?>\n");
        sb.append("<!-- Created with DemoSoft ThemeEditorA2 v." + TEA2M.appVer + " -->\n");
        sb.append("<Sony_Ericsson_theme version=\"" + themeVersion + "\">\n");
        String[] keys = sortedKeys();
        for (int i = 0; i < keys.length; i++) {
            sb.append("  <" + keys[i] + "=\"" + values.get(keys[i]) + (keys[i].indexOf("style") != -1 ? "\" Type=\"File\"/>\n" : "\"/>\n"));
        }
        sb.append("</Sony_Ericsson_theme>");
        try {
            FileConnection fc = FileUtil.open(basePath + "Theme.xml");
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0L);
            }
            OutputStream os = fc.openOutputStream();
            os.write(sb.toString().getBytes());
            os.close();
            fc.close();
        } catch (IOException e) {
            TEA2M.prt(e.getClass().getName());
        }
    }

    /**
     * Exchange sort by String.compareTo, which orders by character code, so uppercase names come
     * before lowercase ones.
     */
    private static String[] sortedKeys() {
        Enumeration e = values.keys();
        String[] array = new String[values.size()];
        String key = null;
        int i = 0;
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            array[i] = key;
            i++;
        }
        for (int i2 = 0; i2 < array.length; i2++) {
            for (int j = i2 + 1; j < array.length; j++) {
                if (array[i2].compareTo(array[j]) > 0) {
                    String tmp = array[i2];
                    array[i2] = array[j];
                    array[j] = tmp;
                }
            }
        }
        return array;
    }
}
