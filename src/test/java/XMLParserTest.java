/*
 * Checks XMLParser end to end: parsing from a file, a stream and a string; input larger than its
 * internal buffers; the errors printed for malformed documents; the three ways of writing a
 * document out; and building a new document from scratch. DOC and XML pair a source text with the
 * exact text getXML must produce from it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String DOC = "<?xml version=\"1.0\"?>\n<!DOCTYPE r [\n<!ENTITY e \"x\">\n]>\n<!-- note -->\n"
            + "<r a=\"1\" b='two'>\n  <x>hi</x><![CDATA[raw]]><?pi data?>\n  <y/>\n</r>\n";
    /**
     * Compared with DOC, the declaration, DOCTYPE, comment, processing instruction and
     * whitespace-only text are dropped. Single-quoted values come out double-quoted, and a start
     * tag with children is followed by a newline.
     */
    static final String XML = "<r a=\"1\" b=\"two\">\n<x>\nhi</x>\n<![CDATA[raw]]><y/>\n</r>\n";

    /**
     * Builds a root holding 1000 e elements, each with its index as attribute i and the text t.
     */
    static String longDoc() {
        StringBuilder sb = new StringBuilder("<r>");
        for (int i = 0; i < 1000; i++) {
            sb.append("<e i=\"").append(i).append("\">t</e>\n");
        }
        return sb.append("</r>").toString();
    }

    @Test
    public void parsesAFileAStreamAndAString() throws IOException {
        XMLParser p = new XMLParser();
        File f = ProgramsTest.write(tmp, "doc.xml", DOC);
        Document[] docs = { p.parseFile(f.getPath()), p.parseStream(new ByteArrayInputStream(DOC.getBytes())),
                p.parseString(DOC) };
        for (Document d : docs) {
            assertEquals(XML, p.getXML(d));
            Element r = d.getDocumentElement();
            assertEquals("two", r.getAttribute("b"));
            assertEquals("hi", r.getFirstChild().getFirstChild().getNodeValue());
        }
    }

    @Test
    public void parsesInputLongerThanTheReadBuffer() {
        NodeList es = new XMLParser().parseString(longDoc()).getElementsByTagName("e");
        assertEquals(1000, es.getLength());
        assertEquals("999", ((Element) es.item(999)).getAttribute("i"));
        // text and comments longer than the 16384-char data buffer
        String big = "t".repeat(20000);
        Document d = new XMLParser().parseString("<r><!--" + big + "-->" + big + "</r>");
        // The long text is the first child, so the comment before it is not kept as a node.
        assertEquals(big, d.getDocumentElement().getFirstChild().getNodeValue());
    }

    @Test
    public void malformedInputGivesNullAndPrintsTheError() {
        // The cases cover an end tag that does not match, a second root element, input that ends
        // with elements still open, and text before the root at char 1.
        String[][] cases = {
            { "<a x=1/>", "Malformed Document Error: Invalid Character at line 1 char 6" },
            { "<a><b></a>", "Parse Error" },
            { "<a/><b/>", "Attempt to create more than one root element" },
            { "<a><b>", "Document is not well-formed" },
            { "text<a/>", "Malformed Document Error: Invalid Character at line 1 char 1" },
            // the error lies past the first 8192-char buffer
            { "<a>\n<b c=\"" + "x".repeat(9000) + "\" d=1/></a>", "Invalid Character at line 2 char 9011" },
        };
        XMLParser p = new XMLParser();
        for (String[] c : cases) {
            Document[] d = new Document[1];
            String out = ProgramsTest.capture(() -> d[0] = p.parseString(c[0]));
            assertNull(c[0], d[0]);
            assertTrue(out, out.contains(c[1]));
        }
    }

    @Test
    public void getXmlOutputXmlAndSaveXmlWriteTheSameText() throws IOException {
        XMLParser p = new XMLParser();
        Document d = p.parseString(longDoc());
        String xml = p.getXML(d);
        // Each start tag that has children is followed by a newline, so each t prints on its own
        // line before </e>.
        assertTrue(xml.startsWith("<r>\n<e i=\"0\">\nt</e>\n") && xml.endsWith("t</e>\n</r>\n"));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        p.outputXML(d, os);
        assertEquals(xml, os.toString());
        File f = new File(tmp.getRoot(), "out.xml");
        p.saveXML(d, f.getPath());
        assertEquals(xml, Files.readString(f.toPath()));
    }

    @Test
    public void buildsANewDocument() {
        XMLParser p = new XMLParser();
        // createDocument returns a document whose root element has the given name, ready for
        // children to be appended.
        Document d = p.createDocument("Request");
        Element t = d.createElement("Test");
        t.setAttribute("id", "7");
        t.appendChild(d.createTextNode("go"));
        d.getDocumentElement().appendChild(t);
        d.getDocumentElement().appendChild(d.createElement("Next"));
        assertEquals("<Request>\n<Test id=\"7\">\ngo</Test>\n<Next/>\n</Request>\n", p.getXML(d));
    }
}
