/*
 * Builds a document with root element Request through createDocument, adds a Test element with DOM
 * calls on the nodes it returns, and prints the XML from getXML, reporting any exception.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ptest {
	
	public static void main(String[] args) {
		try {
			XMLParser parser = new XMLParser();
			Document nDoc = parser.createDocument("Request");
			Node docrootNode = nDoc.getDocumentElement();
			Element tEl = nDoc.createElement("Test");
			docrootNode.appendChild(tEl);
			tEl = nDoc.createElement("Test2");
			System.out.println("Document: \n"+parser.getXML(nDoc));
		} catch (Exception pe) {
			System.out.println("Parser Exception: "+pe.toString());
		}
	}

}
