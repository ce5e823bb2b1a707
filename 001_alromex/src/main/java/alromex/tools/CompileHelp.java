/*
 * Turns a help map file and a table-of-contents file into HTML written to standard output. compile
 * first reads the map into helpMap, replacing an old URL prefix with a new one. Only then does it
 * walk the TOC, so processLevel can turn each item's target into a link. Both files go through a
 * validating DOM parser that loads DTDs by file name from a fixed local directory. Every parser
 * report becomes a failure, which compile prints along with its cause.
 */
package alromex.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CompileHelp {

    /**
     * Target id to rewritten URL, filled by compile before buildPostfix reads it. A target with no
     * entry yields null, which format prints as the text null.
     */
    protected Map<String, String> helpMap;

    /**
     * Rethrows every report, so a warning aborts the parse just as an error does.
     */
    private static class EH implements ErrorHandler {

        public void error(SAXParseException x) throws SAXException {
            throw x;
        }

        public void fatalError(SAXParseException x) throws SAXException {
            throw x;
        }

        public void warning(SAXParseException x) throws SAXException {
            throw x;
        }
    }


    /**
     * Validation is on, so each document must declare a DTD. Ignoring element-content whitespace
     * only takes effect under that validation. A ParserConfigurationException is treated as
     * unrecoverable and rethrown as Error.
     */
    static Document getLoadingDoc(InputStream in)
            throws SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setValidating(true);
        dbf.setCoalescing(true);
        dbf.setIgnoringComments(true);
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(new EntityResolver() {

                public InputSource resolveEntity(String publicId, String systemId)
                        throws SAXException, IOException {
                    // A system id containing .dtd is served from the local DTD directory, using
                    // the part from its last slash onward; an id ending in /x.dtd opens x.dtd
                    // there. Other entities return null, so the parser resolves them its default
                    // way.
                    if (systemId.contains(".dtd")) {
                        int inx = systemId.lastIndexOf('/');
                        return new InputSource(new FileReader("/home/user/go/2.3/alromex/javahelp/dtd" +systemId.substring(inx)));
                    } else {
                        return null;
                    }
                }
            });
            db.setErrorHandler(new EH());
            InputSource is = new InputSource(in);
            System.err.println("Parsing");
            return db.parse(is);
        } catch (ParserConfigurationException x) {
            throw new Error(x);
        }
    }

    /**
     * Recurses over tocitem element children only. A top-level item prints as a bold div followed
     * by two breaks. A deeper item prints as a list entry whose text is preceded by one space per
     * depth: depth 1 gets one space and depth 2 gets two. An item with any child nodes wraps its
     * children's output in a ul whose id is its target.
     */
    void processLevel(int depth, String indent, Element level) {
        NodeList list = level.getChildNodes();
        for (int ct = 0; ct < list.getLength(); ct++) {
            Node n = list.item(ct);
            if (n.getNodeName().equals("tocitem") && n instanceof Element) {
                Element e = (Element) n;
                String target = e.getAttribute("target");
                String txt = e.getAttribute("text");
                String url = helpMap.get(target);
                boolean child = e.getChildNodes().getLength() > 0;
                if (depth == 0) {
                    System.out.format("<div><a href=\"%s\"><b>%s</b></a></div>\n", url, txt);
                } else {
                    System.out.format("<li> <a href=\"%s\">%s%s</a></li>\n", url, indent, txt);
                }
                if (child) {
                    System.out.format("<ul class=\"toc\" id=\"%s\">\n", target);
                }
                processLevel(depth + 1, indent + " ", e);
                if (child) {
                    System.out.format("</ul>\n");
                }
                if (depth == 0) {
                    System.out.format("<br><br>\n");
                }
            }
        }
    }

    void buildPostfix(File toc) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(toc);
            Document doc = null;
            try {
                doc = getLoadingDoc(fis);
            } catch (SAXException saxe) {
                throw new IOException(saxe);
            }
            // The root is the document's second child, the one after the doctype node that
            // validation requires.
            Element top = (Element) doc.getChildNodes().item(1);
            processLevel(0, "", top);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Collects the mapID elements directly under the root. A URL beginning with preOld has that
     * prefix replaced by pre: preOld old/ and pre new/ turn old/a.html into new/a.html. A repeated
     * target keeps the last URL.
     */
    Map<String, String> readMap(File map, String preOld, String pre) throws IOException {
        HashMap<String, String> m = new HashMap<String, String>();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(map);
            Document doc = null;
            try {
                doc = getLoadingDoc(fis);
            } catch (SAXException saxe) {
                throw new IOException(saxe);
            }
            Element top = (Element) doc.getChildNodes().item(1);
            NodeList list = top.getChildNodes();
            for (int ct = 0; ct < list.getLength(); ct++) {
                Node n = list.item(ct);
                if (n.getNodeName().equals("mapID") && n instanceof Element) {
                    Element e = (Element) n;
                    String target = e.getAttribute("target");
                    String url = e.getAttribute("url");
                    if (url.startsWith(preOld)) {
                        url = pre + url.substring(preOld.length());
                    }
                    m.put(target, url);
                }
            }
            return m;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Reads the map file, TOC file, old prefix and new prefix from argc[0] through argc[3].
     */
    public void compile(String[] argc) {
        try {
            File map = new File(argc[0]);
            File toc = new File(argc[1]);
            String preOld = argc[2];
            String pre = argc[3];
            System.err.println("Prefix " + preOld + "->" + pre);
            System.err.println("Reading map " + map.getPath());
            helpMap = readMap(map, preOld, pre);
            System.err.println("Compiling " + toc.getPath());
            buildPostfix(toc);
        } catch (IOException ex) {
            System.err.println("Help compile error: " + ex);
            Throwable c = ex.getCause();
            if (c != null) {
                System.err.println("due to " + c);
            }
        }
    }

    public static void main(String[] argc) {
        CompileHelp cm = new CompileHelp();
        cm.compile(argc);
    }
}
