/*
 * Checks the Parser class: it reads XML from a file path or an input stream into a DOM Document,
 * getXML and output render one node's own markup, and malformed input gives a null document and
 * prints an error to System.out. One Parser instance is reused across parses, so a parse must not
 * carry state into the next one.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesAFileAndWritesElementsWithAndWithoutAttributes() throws IOException {
        File f = ProgramsTest.write(tmp, "doc.xml", "<r a=\"1\">\n  <x>hi</x>\n  <y/>\n</r>\n");
        Parser p = new Parser();
        Element r = p.parseFile(f.getPath()).getDocumentElement();
        // The indentation text between tags is not kept as a node, so x is r's first child and y
        // follows it directly.
        Node x = r.getFirstChild(), y = x.getNextSibling();
        assertEquals("hi", x.getFirstChild().getNodeValue());
        // For an element, getXML gives only its start tag with attributes, not its children or end
        // tag.
        assertEquals("<r a=\"1\">", p.getXML(r));
        assertEquals("<x>", p.getXML(x));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        p.output(os, y);
        assertEquals("<y/>", os.toString());
        // Clearing the buffer lets the next output be checked on its own.
        os.reset();
        p.output(os, r);
        assertEquals("<r a=\"1\">", os.toString());
    }

    @Test
    public void parsesDocumentsOneAfterAnotherKeepingAttributesAndCdata() {
        Parser p = new Parser();
        for (int i = 0; i < 2; i++) {
            Element r = p.parseStream(new ByteArrayInputStream("<r><a x=\"1\"></a><![CDATA[c<d]]></r>".getBytes()))
                    .getDocumentElement();
            Node a = r.getFirstChild();
            assertEquals("1", ((Element) a).getAttribute("x"));
            // An attribute the element lacks reads back as null here.
            assertNull(r.getAttribute("x"));
            assertEquals("<![CDATA[c<d]]>", p.getXML(a.getNextSibling()));
        }
    }

    @Test
    public void malformedInputGivesNull() {
        // The element carries 33 attributes, and the first case expects a parse error for it.
        StringBuilder many = new StringBuilder("<a");
        for (int i = 0; i < 33; i++) {
            many.append(" n").append(i).append("=\"v\"");
        }
        String[][] cases = {
            { many.append("/>").toString(), "Parse Error at line 1" },
            { "", "Document is not well-formed" },
            { "<a x=1/>", "Malformed Document Error: Invalid Character at line 1 char 6" },
            // the error lies past the first 8192-char buffer
            { "<a>\n<b c=\"" + "x".repeat(9000) + "\" d=1/></a>", "Invalid Character at line 2 char 9011" },
        };
        for (String[] c : cases) {
            // A one-element array lets the lambda store the result, since a lambda cannot assign a
            // captured local.
            Document[] d = new Document[1];
            String out = ProgramsTest.capture(() -> d[0] = new Parser().parseStream(new ByteArrayInputStream(c[0].getBytes())));
            assertNull(c[0], d[0]);
            assertTrue(out, out.contains(c[1]));
        }
    }
}
