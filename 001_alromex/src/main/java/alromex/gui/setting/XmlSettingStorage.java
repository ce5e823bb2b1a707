package alromex.gui.setting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes setting groups as XML (the .cfgx files). Each group is a "group" element with
 * its id; each setting a "setting" element with its name, holding the scalars that its
 * description makes of the value (SettingDescription.valueToArray). The element name of a scalar
 * keeps its type, so arrayToValue gets back the same types:
 * <pre>
 * &lt;settings&gt;
 *   &lt;group id="DB_CONFIGURATION"&gt;
 *     &lt;setting name="DB_UPDATE_FREQ"&gt;&lt;int&gt;24&lt;/int&gt;&lt;/setting&gt;
 *   &lt;/group&gt;
 * &lt;/settings&gt;
 * </pre>
 */
public class XmlSettingStorage {

    private static final String ROOT = "settings";
    private static final String GROUP = "group";
    private static final String SETTING = "setting";
    private static final String ID = "id";
    private static final String NAME = "name";

    private static final String T_STRING = "string";
    private static final String T_BOOLEAN = "boolean";
    private static final String T_INT = "int";
    private static final String T_LONG = "long";
    private static final String T_FLOAT = "float";
    private static final String T_DOUBLE = "double";

    /**
     * Static methods only.
     */
    private XmlSettingStorage() {
    }

    /**
     * Writes all settings of the groups, in collection order.
     *
     * @param comment written as an XML comment before the settings, may be null.
     */
    public static void save(Collection<SettingsGroup> groups, OutputStream os, String comment)
            throws IOException {
        Document doc = newBuilder().newDocument();
        if (comment != null) {
            // The comment goes before the root element.
            doc.appendChild(doc.createComment(comment));
        }
        Element root = doc.createElement(ROOT);
        doc.appendChild(root);

        for (SettingsGroup group : groups) {
            Element ge = doc.createElement(GROUP);
            ge.setAttribute(ID, group.getId());
            root.appendChild(ge);

            SettingDescription[] desc = group.getSettingDescription();
            for (int ct = 0; ct < desc.length; ct++) {
                // Separators carry no value.
                if (desc[ct].isGroup()) {
                    continue;
                }
                Element se = doc.createElement(SETTING);
                se.setAttribute(NAME, desc[ct].getName());
                ge.appendChild(se);

                Object val = group.getSettingValue(ct);
                // An unset value is written as an empty setting.
                List<Object> scalars = (val == null) ? null : desc[ct].valueToArray(val);
                // A null from valueToArray is treated like an unset value. Reading an empty
                // setting back gives arrayToValue an empty list.
                if (scalars == null) {
                    continue;
                }
                for (Object s : scalars) {
                    // The element name records the scalar's type, so a Long 5 is written as
                    // <long>5</long> and read back as a Long, not an Integer.
                    Element ve = doc.createElement(typeName(s));
                    ve.setTextContent(String.valueOf(s));
                    se.appendChild(ve);
                }
            }
        }

        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The indent-amount key is read by the JDK's built-in transformer; without it,
            // indenting may use no spaces.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(os));
        } catch (TransformerException e) {
            throw new IOException("Cannot write settings", e);
        }
    }

    /**
     * Reads settings into the groups with the stored ids. Groups and settings missing from the
     * stream, and stored groups or settings that are not known, are left as they are.
     */
    public static void load(HashMap<String, SettingsGroup> groups, InputStream is)
            throws IOException {
        Document doc;
        try {
            // Parse errors become IOException, so callers handle a single exception type.
            doc = newBuilder().parse(is);
        } catch (SAXException e) {
            throw new IOException("Invalid settings file", e);
        }

        // getElementsByTagName finds group elements at any depth, in document order.
        NodeList gl = doc.getDocumentElement().getElementsByTagName(GROUP);
        for (int g = 0; g < gl.getLength(); g++) {
            Element ge = (Element) gl.item(g);
            SettingsGroup group = groups.get(ge.getAttribute(ID));
            if (group == null) {
                continue;
            }
            SettingDescription[] desc = group.getSettingDescription();

            NodeList sl = ge.getElementsByTagName(SETTING);
            for (int s = 0; s < sl.getLength(); s++) {
                Element se = (Element) sl.item(s);
                // Unknown names give a negative index. Those entries and separators are skipped,
                // so files written for another layout still load in part.
                int inx = group.getSettings().getIndex(se.getAttribute(NAME));
                if (inx < 0 || desc[inx].isGroup()) {
                    continue;
                }
                ArrayList<Object> scalars = new ArrayList<>();
                // Only child elements are scalars. The whitespace text left by indenting is
                // skipped.
                for (Node n = se.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        scalars.add(parse((Element) n));
                    }
                }
                // Each setting is set as soon as it is read. If a later setting fails to parse,
                // the ones before it stay changed.
                group.setSettingValue(inx, desc[inx].arrayToValue(scalars));
            }
        }
    }

    private static DocumentBuilder newBuilder() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Documents with a DOCTYPE fail to parse, so no DTD or external entity is loaded. A
            // parser without this feature ends in "No XML parser".
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IOException("No XML parser", e);
        }
    }

    /** Element name for a scalar; types without their own name are stored as strings. */
    private static String typeName(Object s) {
        if (s instanceof Boolean) {
            return T_BOOLEAN;
        } else if (s instanceof Integer) {
            return T_INT;
        } else if (s instanceof Long) {
            return T_LONG;
        } else if (s instanceof Float) {
            return T_FLOAT;
        } else if (s instanceof Double) {
            return T_DOUBLE;
        }
        // Types without their own element name, such as Character, are read back as String.
        return T_STRING;
    }

    /** Converts a stored scalar back to its type. */
    private static Object parse(Element e) throws IOException {
        String type = e.getTagName();
        String txt = e.getTextContent();
        try {
            switch (type) {
                case T_BOOLEAN:
                    // Any text other than "true" (ignoring case) gives false; this case never
                    // throws.
                    return Boolean.valueOf(txt);
                case T_INT:
                    return Integer.valueOf(txt);
                case T_LONG:
                    return Long.valueOf(txt);
                case T_FLOAT:
                    return Float.valueOf(txt);
                case T_DOUBLE:
                    return Double.valueOf(txt);
                default:
                    // "string" and any unknown element name come back as plain text.
                    return txt;
            }
        } catch (NumberFormatException ex) {
            throw new IOException("Invalid " + type + " value " + txt, ex);
        }
    }
}
