/*
 * Exercises the DOM that XMLParser builds: moving between parent, children and siblings, live
 * child and tag lists, attribute access through Element and NamedNodeMap, and edits that move, add
 * and remove nodes. Results are compared with assertSame, so different accessors must return the
 * very same node objects. The last test also checks that getXML follows the edits and that bad
 * inserts throw DOMException with the standard codes.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNodeTest {

    @Test
    public void walksTheTree() {
        Document d = new XMLParser().parseString("<r><a><b/>text</a><b/><c><b/></c></r>");
        Element r = d.getDocumentElement();
        Node a = r.getFirstChild(), c = r.getLastChild();
        assertEquals("a", a.getNodeName());
        assertEquals("c", c.getNodeName());
        assertSame(a, a.getNextSibling().getPreviousSibling());
        assertSame(r, c.getParentNode());
        assertEquals("text", a.getLastChild().getNodeValue());

        NodeList kids = r.getChildNodes();
        assertSame(c, kids.item(2));
        assertEquals(3, kids.getLength());
        assertSame(a, kids.item(0));
        assertEquals("b", kids.item(1).getNodeName());
        // An index past the end returns null rather than throwing.
        assertNull(kids.item(3));

        // Matches come depth first in document order: the b inside a, then r's own b, then the b
        // inside c.
        NodeList bs = d.getElementsByTagName("b");
        assertSame(c.getFirstChild(), bs.item(2));
        assertSame(a.getFirstChild(), bs.item(0));
        assertEquals(3, bs.getLength());
        // The "*" pattern matches every element below r but not r itself: a, a's b, b, c, then c's
        // b, so c sits at index 3.
        NodeList all = r.getElementsByTagName("*");
        assertEquals(5, all.getLength());
        assertSame(c, all.item(3));
        assertSame(a, all.item(0));
        assertEquals(1, ((Element) c).getElementsByTagName("b").getLength());

        NodeList top = d.getChildNodes();
        assertEquals(1, top.getLength());
        assertSame(r, top.item(0));
        assertSame(r, d.getElementsByTagName("*").item(0));
        // Counting from the document includes the root r, which gives 6.
        assertEquals(6, d.getElementsByTagName("*").getLength());
        assertEquals(1, d.getElementsByTagName("r").getLength());
    }

    @Test
    public void readsAndChangesAttributes() {
        Document d = new XMLParser().parseString("<r a=\"1\" b='2'/>");
        Element r = d.getDocumentElement();
        assertEquals("1", r.getAttribute("a"));
        assertEquals("2", r.getAttributeNode("b").getValue());
        assertNull(r.getAttribute("z"));

        // The map keeps source order, so b is at index 1. It is also live, so setNamedItem and
        // removeNamedItem change the element itself.
        NamedNodeMap m = r.getAttributes();
        assertEquals(2, m.getLength());
        assertEquals("b", m.item(1).getNodeName());
        assertEquals("1", m.getNamedItem("a").getNodeValue());
        Attr c = d.createAttribute("c");
        c.setValue("3");
        m.setNamedItem(c);
        assertEquals("3", r.getAttribute("c"));
        m.removeNamedItem("a");
        assertNull(r.getAttribute("a"));
        Attr b = d.createAttribute("b");
        b.setValue("B");
        r.setAttributeNode(b);
        assertEquals("B", r.getAttribute("b"));
        r.removeAttributeNode(b);
        assertNull(r.getAttribute("b"));

        Element e = d.createElement("e");
        for (int i = 0; i < 7; i++) {
            e.setAttribute("n" + i, "v" + i);
        }
        // Setting an existing name replaces its value in place. After n0 is removed, six
        // attributes remain and n6 is still last at index 5, so n3 did not move to the end.
        e.setAttribute("n3", "x");
        e.removeAttribute("n0");
        assertEquals(6, e.getAttributes().getLength());
        assertEquals("x", e.getAttribute("n3"));
        assertEquals("v6", e.getAttributes().item(5).getNodeValue());
    }

    /**
     * The timeout fails the test if an edit never returns.
     */
    @Test(timeout = 10000)
    public void editsTheTree() {
        XMLParser p = new XMLParser();
        Document d = p.parseString("<r><a><a1/></a><b/><c/></r>");
        Element r = d.getDocumentElement();
        Node a = r.getFirstChild(), b = a.getNextSibling(), c = r.getLastChild();

        // The list kids is fetched once and read again after each edit, so it must always show the
        // current children.
        NodeList kids = r.getChildNodes();
        assertEquals(3, kids.getLength());
        r.appendChild(d.createElement("extra"));
        assertEquals(4, kids.getLength());
        // Appending a node that already has a parent moves it: a leaves r, so r drops to 3
        // children and b becomes first.
        b.appendChild(a);
        assertEquals(3, kids.getLength());
        assertSame(b, r.getFirstChild());
        assertEquals("<r>\n<b>\n<a>\n<a1/>\n</a>\n</b>\n<c/>\n<extra/>\n</r>\n", p.getXML(d));
        assertSame(c, kids.item(1));
        // removeChild returns the removed node, and the children after it shift down by one.
        assertSame(c, r.removeChild(c));
        assertEquals("extra", kids.item(1).getNodeName());
        assertEquals(2, kids.getLength());
        // a node with a following sibling moves up to a shallower parent
        Node a1 = a.getFirstChild();
        a.appendChild(d.createElement("a2"));
        r.appendChild(a1);
        assertEquals("<r>\n<b>\n<a>\n<a2/>\n</a>\n</b>\n<extra/>\n<a1/>\n</r>\n", p.getXML(d));

        NamedNodeMap m = r.getAttributes();
        assertEquals(0, m.getLength());
        r.setAttribute("x", "1");
        assertEquals(1, m.getLength());
        Attr y = d.createAttribute("y"), z = d.createAttribute("z");
        y.setValue("2");
        z.setValue("3");
        r.setAttributeNode(y);
        assertEquals(2, m.getLength());
        m.setNamedItem(z);
        assertEquals(3, m.getLength());
        r.removeAttribute("x");
        assertEquals(2, m.getLength());
        r.removeAttributeNode(r.getAttributeNode("y"));
        assertEquals(1, m.getLength());
        m.removeNamedItem("z");
        assertEquals(0, m.getLength());

        Document other = p.parseString("<o><q/></o>");
        try {
            r.appendChild(other.getDocumentElement().getFirstChild());
            fail();
        } catch (DOMException ex) {
            assertEquals(DOMException.WRONG_DOCUMENT_ERR, ex.code);
        }
        try {
            // Here b is a's parent, so making b a child of a would form a cycle, which gives
            // HIERARCHY_REQUEST_ERR.
            a.appendChild(b);
            fail();
        } catch (DOMException ex) {
            assertEquals(DOMException.HIERARCHY_REQUEST_ERR, ex.code);
        }
    }
}
