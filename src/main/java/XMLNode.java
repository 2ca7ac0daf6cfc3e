/*
 * Implements a small DOM in which one node class plays every role, with the nodeType field
 * choosing which role applies. All nodes of a tree sit on one doubly linked chain in document
 * order, and each node carries a depth. A separate sibling chain links the nodes of each level. A
 * node's subtree is the run of following nodes that are deeper than it, so appending and removing
 * splice whole runs of that chain. Attributes are kept in parallel name and value arrays on their
 * element. Child lists, tag-name lists and attribute maps are view nodes that hold a cursor and a
 * cached length, checked against a modification counter in the owner document.
 */
import org.w3c.dom.*;

/**
 * One class stands for documents, elements, attributes, text, comments and fragments, and also for
 * the three list and map views whose nodeType values come from Xdef. Methods check nodeType to
 * decide which behaviour applies, and many DOM methods here return null, false or do nothing
 * whatever the type.
 */
public class XMLNode implements Document, DocumentType, DocumentFragment, DOMImplementation, Node, Attr, CDATASection, CharacterData, Comment, Element, Entity, EntityReference, NamedNodeMap, NodeList, Notation, ProcessingInstruction, Text {

    /**
     * A negative depth marks a node that is not yet placed under a parent. appendChild gives
     * children of a negative-depth node depth 1, so a detached node acts as depth 0 for its own
     * subtree.
     */
    int nodeDepth = -99;
    /**
     * New nodes are elements unless a create method sets another type.
     */
    short nodeType = Node.ELEMENT_NODE;
    /**
     * Holds the tag name for elements, the name for attributes, and the character content for text
     * and comment nodes.
     */
    String nodeChr;
    /**
     * Its nodeData carries the shared modification counter and the root element. Code that may run
     * on the document itself falls back to this when ownerDoc is null.
     */
    XMLNode ownerDoc;

    XMLNode parentNode;
    /**
     * nextNode and prevNode form the document-order chain across the whole tree, so a parent's
     * nextNode is its first child whenever that node is deeper than it.
     */
    XMLNode nextNode;
    XMLNode prevNode;
    /**
     * Links between children of one parent only; the last child's nextSibling is null.
     */
    XMLNode nextSibling;
    XMLNode prevSibling;

    /**
     * Holds a per-type payload. On a document it holds the slots named by the Xdef IDOCUMENT
     * constants. On an element it holds the attribute count and arrays, and is null until the
     * first attribute is set. On an Attr it holds one value in slot 0. On a view, slot 0 holds an
     * int[3] of cached counter, cached length and cursor index.
     */
    Object[] nodeData;

    public Node adoptNode(Node source) throws DOMException {
        return null;
    }

    public Node appendChild(Node newChild) throws DOMException {
        XMLNode subNode = (XMLNode)newChild;
        // A positive depth means the node already sits in a tree. It must belong to the same
        // document and must not be this node or one of its ancestors, which would make a cycle,
        // and it is then removed from its current parent before being reattached.
        if(subNode.nodeDepth>0) {
            if(subNode.ownerDoc!=ownerDoc) {
                throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Illegal owner Doc");
            }
            if(isAncestor(subNode)) {
                throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Node is Ancestor");
            }
            (subNode.parentNode!=null ? subNode.parentNode : this).removeChild(newChild);
        }
        // Runs while the incoming subtree is still cut off from any chain, so the walk inside
        // updateDepth covers only that subtree. Example: a detached node with a child at depth 1,
        // appended under a parent at depth 2, becomes depth 3 and its child becomes depth 4.
        updateDepth(subNode, nodeDepth<0?1:nodeDepth+1);
        subNode.parentNode = this;

        // Taken before linking, so the sibling walk ends at the current last child and not at the
        // new node.
        XMLNode lastSib = (XMLNode)getLastChild();
        // Both ends are found before splicing. myEndNode is the last node of this node's subtree,
        // which is where the new run must go.
        XMLNode myEndNode = getLastNode(this);
        XMLNode subEndNode = getLastNode(subNode);
        // Splices the run subNode..subEndNode between myEndNode and whatever followed it. Example:
        // chain P, A, A1, B, X with P at depth 1 and X at depth 1; appending C to P gives P, A,
        // A1, B, C, X.
        subEndNode.nextNode = myEndNode.nextNode;
        if(myEndNode.nextNode!=null) {
            myEndNode.nextNode.prevNode = subEndNode;
        }
        myEndNode.nextNode = subNode;
        subNode.prevNode = myEndNode;

        // The new node becomes the last child in the sibling chain. After this the document's
        // counter is incremented so that views recount.
        if(lastSib!=null) {
            lastSib.nextSibling = subNode;
        }
        subNode.prevSibling = lastSib;
        subNode.nextSibling = null;
        ((int[])(ownerDoc!=null ? ownerDoc : this).nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;

        return newChild;
    }

    public void appendData(String arg) throws DOMException {
    }

    public Node cloneNode(boolean deep) throws DOMException {
        return null;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }

    public Attr createAttribute(String name) throws DOMException {
        // Must be called on the document node, because ownerDoc is set to this and later changes
        // read the counter from ownerDoc.nodeData.
        XMLNode out = new XMLNode();
            out.nodeType = Node.ATTRIBUTE_NODE;
            out.ownerDoc = this;
            out.nodeChr = name;
        out.nodeData = new Object[1];
        out.nodeData[0] = ""; // a new Attr's value is empty until set
        return out;
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        return null;
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        return null;
    }

    public Comment createComment(String data) {
        // The comment text is kept in nodeChr, where getNodeValue and setNodeValue read and write
        // it.
        XMLNode out = new XMLNode();
            out.nodeType = Node.COMMENT_NODE;
            out.ownerDoc = this;
            out.nodeChr = data;
        return out;
    }

    public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
        return null;
    }

    public DocumentFragment createDocumentFragment() {
        // A fragment has no data of its own; its children hang off its document-order chain like
        // an element's do.
        XMLNode out = new XMLNode();
            out.nodeType = Node.DOCUMENT_FRAGMENT_NODE;
            out.ownerDoc = this;
        return out;
    }

    public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
        return null;
    }

    public Element createElement(String tagName) throws DOMException {
        // The node type stays at the element default. No attribute storage exists until
        // setAttribute or setAttributeNode creates it.
        XMLNode out = new XMLNode();
            out.ownerDoc = this;
            out.nodeChr = tagName;
        return out;
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        return null;
    }

    public EntityReference createEntityReference(String name) throws DOMException {
        return null;
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        return null;
    }

    public Text createTextNode(String data) {
        // Text content is kept in nodeChr; the node is detached until appended.
        XMLNode out = new XMLNode();
            out.nodeType = Node.TEXT_NODE;
            out.ownerDoc = this;
            out.nodeChr = data;
        return out;
    }

    public void deleteData(int offset, int count) throws DOMException {
    }

    public String getAttribute(String name) {
        // A null nodeData means no attribute was ever set, so the name cannot match.
        if(nodeData==null) { return null; }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        // Only the first num slots are live; the arrays can be longer because they grow in steps.
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                return attrV[i];
            }
        }
        return null;
    }

    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public Attr getAttributeNode(String name) {
        // Builds a fresh Attr that copies the current value, so setValue on the returned node does
        // not change the element's arrays.
        if(nodeData==null) { return null; }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                XMLNode out = new XMLNode();
                    out.nodeType = Node.ATTRIBUTE_NODE;
                    out.ownerDoc = ownerDoc;
                    out.parentNode = this;
                    out.nodeChr = name;
                out.nodeData = new Object[1];
                out.nodeData[0] = new String(attrV[i]);
                return out;
            }
        }
        return null;
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public NamedNodeMap getAttributes() {
        // Only elements carry attributes here, so other node types get no map.
        if(nodeType != Node.ELEMENT_NODE) { return null; }
        // The map holds no attributes of its own. Every read and write goes through parentNode,
        // the element, so changes made through the map reach the element at once.
        XMLNode out = new XMLNode();
            out.nodeType = Xdef.NAMEDNODEMAP_ATTR; // attribute map view
            out.ownerDoc = ownerDoc;
            out.parentNode = this;
            out.nextNode = this;
            out.nodeDepth = nodeDepth;
        out.nodeData = new Object[1];
        out.nodeData[0] = new int[]{-1,-1,-1}; // owner doc counter at caching[0], cached length[1], current index[2]
        return out;
    }

    public String getBaseURI() {
        return null;
    }

    public NodeList getChildNodes() {
        // Only node types that can have children get a list view.
        if(nodeType != Node.ELEMENT_NODE && nodeType != Node.DOCUMENT_FRAGMENT_NODE && nodeType != Node.DOCUMENT_NODE) { return null; }
        XMLNode out = new XMLNode();
            out.nodeType = Xdef.NODELIST_CHILDREN; // child node list view
            // The view reads the counter from ownerDoc in getLength, so a document uses itself.
            out.ownerDoc = (ownerDoc!=null ? ownerDoc : this);
            out.parentNode = this;
            // The cursor starts on the first child, which is index 0 in slot 2 of the view's
            // state.
            out.nextNode = (XMLNode)getFirstChild();
            out.nodeDepth = nodeDepth;
        out.nodeData = new Object[1];
        out.nodeData[0] = new int[]{-1,-1,0};
        return out;
    }

    public String getData() throws DOMException {
        return null;
    }

    public DocumentType getDoctype() {
        return null;
    }

    public Element getDocumentElement() {
        // Valid only on a document node, whose nodeData holds the root element in this slot.
        return (Element)nodeData[Xdef.IDOCUMENT_ROOT];
    }

    public String getDocumentURI() {
        return null;
    }

    public DOMConfiguration getDomConfig() {
        return null;
    }

    public Element getElementById(String elementId) {
        return null;
    }

    public NodeList getElementsByTagName(String name) {
        XMLNode out = new XMLNode();
            out.nodeType = Xdef.NODELIST_ELEMENTS; // elements-by-tag-name list view
            out.nodeChr = name;
        // On an element the search covers its descendants only, because the list has the element's
        // own depth.
        if(nodeType == Node.ELEMENT_NODE) {
            out.parentNode = this;
        } else {
            // On a non-element the search root is the element in nodeData[Xdef.IDOCUMENT_ROOT]. The
            // list sits one level above it, so that element is matched too.
            out.parentNode = (XMLNode)nodeData[Xdef.IDOCUMENT_ROOT];
        }
            // On a document the list takes the root's depth minus one. The depth-bounded walks in
            // getLength and item then include the root. Example: root at depth 1 gives a list at
            // depth 0, and the walk runs over every node deeper than 0.
            out.ownerDoc = out.parentNode.ownerDoc;
            out.nextNode = out.parentNode;
            out.nodeDepth = out.parentNode.nodeDepth;
        if(out.parentNode!=this) { out.nodeDepth--; }
        out.nodeData = new Object[1];
        // The cursor starts at the list root, counted as index -1 (0 when a document's root is
        // itself a match, which getLength sets), so the first match is index 0.
        out.nodeData[0] = new int[]{-1,-1,-1};
        return out;
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public NamedNodeMap getEntities() {
        return null;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public Node getFirstChild() {
        // A document's one child is its root element in nodeData[Xdef.IDOCUMENT_ROOT], which nextNode
        // does not reach.
        if(nodeType==Node.DOCUMENT_NODE) { return (Node)nodeData[Xdef.IDOCUMENT_ROOT]; }
        // The next node in document order is a child only if it is deeper. Otherwise this node has
        // no children and the chain has moved on to a sibling or an ancestor's sibling.
        if(nextNode==null || nextNode.nodeDepth<=nodeDepth) {
            return null;
        } else {
            return nextNode;
        }
    }

    public DOMImplementation getImplementation() {
        return this;
    }

    public String getInputEncoding() {
        return null;
    }

    public String getInternalSubset() {
        return null;
    }

    public Node getLastChild() {
        // Starts at the first child and follows nextSibling to the end, so the cost grows with the
        // number of children.
        XMLNode out = nextNode;
        if(out==null || out.nodeDepth<=nodeDepth) {
            return null;
        } else {
            while(out.nextSibling!=null) {
                out = out.nextSibling;
            }
            return out;
        }
    }

    XMLNode getLastNode(XMLNode nd) {
        XMLNode out = nd;
        // Walks forward while nodes are deeper than nd and returns the last one, which is nd
        // itself when it has no descendants. Example: for A at depth 2 on chain A, A1 (3), A2 (3),
        // B (2), the result is A2.
        while(out.nextNode!=null && out.nextNode.nodeDepth>nd.nodeDepth) {
            out = out.nextNode;
        }
        return out;
    }

    public int getLength() {
        // Views cache their length against the counter in
        // ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT]. The cached value is returned while that
        // counter is unchanged, so a tree or attribute change must move the counter for the count
        // to be redone.
        if( ((int[])nodeData[0])[0]==((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0] ) {
            // Unchanged counter: the count from the last recount still stands, and the cursor is
            // left where item put it.
            return ((int[])nodeData[0])[1];
        }
        int num=0;
        // Counts matching elements below the root; the root itself counts only when the list sits
        // above it, as on a document. "*" matches every element. A recount also puts the cursor
        // back at the start, since it may sit on a moved or removed node.
        if(nodeType == Xdef.NODELIST_ELEMENTS) {
            // When the list sits above its root, as on a document, the walk starts at the root so
            // the root is counted. Otherwise it starts after the root. Example: list and root both
            // at depth 2 start at the root's next node and count descendants at depth 3 and below.
            XMLNode nd = parentNode.nodeDepth>nodeDepth ? parentNode : parentNode.nextNode;
            while(nd!=null && nd.nodeDepth>nodeDepth) {
                if(nd.nodeType==Node.ELEMENT_NODE && (nd.nodeChr.equals(nodeChr) || nodeChr.equals("*") )) {
                    num++;
                }
                nd = nd.nextNode;
            }
            // The cursor goes back to the list root. Slot 2 becomes 0 if the root itself is the
            // first match, so that item's offsets are measured from it.
            nextNode = parentNode;
            ((int[])nodeData[0])[2] = parentNode.nodeDepth>nodeDepth && (parentNode.nodeChr.equals(nodeChr) || nodeChr.equals("*")) ? 0 : -1;
        } else if(nodeType == Xdef.NODELIST_CHILDREN) {
            // Children are recounted along the sibling chain from the first child, and the cursor
            // is reset to that child at index 0.
            nextNode = (XMLNode)parentNode.getFirstChild();
            ((int[])nodeData[0])[2] = 0;
            XMLNode out = nextNode;
            while(out!=null) {
                num++;
                out = out.nextSibling;
            }
        } else if(nodeType == Xdef.NAMEDNODEMAP_ATTR) {
            // An element without attribute storage has zero attributes.
            if(parentNode.nodeData==null) {
                num = 0;
            } else {
                num = ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
            }
        }
        ((int[])nodeData[0])[0] = ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0];
        ((int[])nodeData[0])[1] = num;
        return num;
    }

    public String getLocalName() {
        return null;
    }

    public String getName() {
        return nodeChr;
    }

    public Node getNamedItem(String name) {
        // For an attribute map, parentNode is the element whose arrays are read. The returned Attr
        // is a copy like the one from getAttributeNode.
        if(parentNode.nodeData==null) { return null; }
        int num = ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE];
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                XMLNode out = new XMLNode();
                    out.nodeType = Node.ATTRIBUTE_NODE;
                    out.ownerDoc = ownerDoc;
                    out.parentNode = parentNode;
                    out.nodeChr = name;
                out.nodeData = new Object[1];
                out.nodeData[0] = new String(attrV[i]);
                return out;
            }
        }
        return null;
    }

    public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public String getNamespaceURI() {
        return null;
    }

    public Node getNextSibling() {
        return nextSibling;
    }

    public String getNodeName() {
        // Fragments and the other types not listed fall through to null.
        if(nodeType==Node.ELEMENT_NODE) {
            return nodeChr;
        } else if(nodeType==Node.ATTRIBUTE_NODE) {
            return nodeChr;
        } else if(nodeType==Node.TEXT_NODE) {
            return "#text";
        } else if(nodeType==Node.CDATA_SECTION_NODE) {
            return "#cdata-section";
        } else if(nodeType==Node.COMMENT_NODE) {
            return "#comment";
        } else if(nodeType==Node.DOCUMENT_NODE) {
            return "#document";
        } else {
            return null;
        }
    }

    public short getNodeType() {
        return nodeType;
    }

    public String getNodeValue() throws DOMException {
        // These three types keep their content in nodeChr, while an attribute keeps its value in
        // nodeData slot 0.
        if(nodeType==Node.TEXT_NODE || nodeType==Node.CDATA_SECTION_NODE || nodeType==Node.COMMENT_NODE) {
            return nodeChr;
        } else if(nodeType==Node.ATTRIBUTE_NODE && nodeData!=null) {
            return (String)nodeData[0];
        }
        return null;
    }

    public String getNotationName() {
        return null;
    }

    public NamedNodeMap getNotations() {
        return null;
    }

    public Document getOwnerDocument() {
        return ownerDoc;
    }

    public Element getOwnerElement() {
        return null;
    }

    public Node getParentNode() {
        return parentNode;
    }

    public String getPrefix() {
        return null;
    }

    public Node getPreviousSibling() {
        return prevSibling;
    }

    public String getPublicId() {
        return null;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public boolean getSpecified() {
        // A detached Attr with no parent reports true. An attached one reports true only when it
        // has value storage.
        if(parentNode==null) {
            return true;
        } else if(nodeData==null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean getStrictErrorChecking() {
        return false;
    }

    public String getSystemId() {
        return null;
    }

    public String getTagName() {
        return nodeChr;
    }

    public String getTarget() {
        return null;
    }

    public String getTextContent() throws DOMException {
        return null;
    }

    public Object getUserData(String key) {
        return null;
    }

    public String getValue() {
        if(nodeData==null) {
            return null;
        } else {
            return (String)nodeData[0];
        }
    }

    public String getWholeText() {
        return null;
    }

    public String getXmlEncoding() {
        return null;
    }

    public boolean getXmlStandalone() {
        return false;
    }

    public String getXmlVersion() {
        return null;
    }

    public boolean hasAttribute(String name) {
        return false;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        return false;
    }

    public boolean hasAttributes() {
        return false;
    }

    public boolean hasChildNodes() {
        // Uses the same depth test as getFirstChild but without its document case, so it reads
        // only the nextNode chain.
        if(nextNode==null || nextNode.nodeDepth<=nodeDepth) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasFeature(String feature, String version) {
        return false;
    }

    public Node importNode(Node importedNode, boolean deep) throws DOMException {
        return null;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        return null;
    }

    public void insertData(int offset, String arg) throws DOMException {
    }

    boolean isAncestor(XMLNode nd) {
        // Walks up the parent chain from this node, this node included. Example: with chain R > P
        // > this, isAncestor(R) is true, so appendChild refuses to put R inside this.
        XMLNode curr = this;
        while(curr!=null) {
            if(curr==nd) { return true; }
            curr = curr.parentNode;
        }
        return false;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public boolean isElementContentWhitespace() {
        return false;
    }

    public boolean isEqualNode(Node arg) {
        return false;
    }

    public boolean isId() {
        return false;
    }

    public boolean isSameNode(Node other) {
        return false;
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public Node item(int index) {
        // mod is the signed distance from the cursor's index in slot 2 to the requested index, so
        // a run of increasing indexes walks only a step or two from the last hit.
        int curr = 0;
        if(nodeType != Xdef.NAMEDNODEMAP_ATTR) {
            getLength(); // after a change to the document this recounts and resets the cursor
        }
        int mod = index - ((int[])nodeData[0])[2];
        XMLNode out;
        int transform;
        // Elements list: walks forward or backward along document order from the cursor and counts
        // matches until the count reaches mod. Example: cursor at index 2, item(4) gives mod 2,
        // and the walk stops at the second match after the cursor.
        if(nodeType == Xdef.NODELIST_ELEMENTS) {
            if(curr<mod) {
                transform = 1;
                out = nextNode.nextNode;
            } else if(curr>mod) {
                transform = -1;
                out = nextNode.prevNode;
            } else {
                return nextNode;
            }
            // The depth bound keeps the walk inside the list's subtree in both directions. Running
            // off either end falls through to null.
            while(out!=null && out.nodeDepth>nodeDepth) {
                if(out.nodeType==Node.ELEMENT_NODE && (out.nodeChr.equals(nodeChr) || nodeChr.equals("*") )) {
                    curr+=transform;
                }
                // curr changes only on a match and mod is not 0 here, so equality is reached
                // exactly on a matching element. That element then becomes the new cursor.
                if(curr==mod) {
                    nextNode = out;
                    ((int[])nodeData[0])[2] = index;
                    return out;
                }
                if(transform>0) {
                    out = out.nextNode;
                } else {
                    out = out.prevNode;
                }
            }
        } else if(nodeType == Xdef.NODELIST_CHILDREN) {
            // Child list: steps along nextSibling or prevSibling one child per index from the
            // cursor child. A null before the count is reached means the index is out of range.
            if(mod==0) {
                return nextNode;
            }
            out = nextNode;
            if(curr<mod) {
                while(out!=null && curr!=mod) {
                    out = out.nextSibling;
                    curr++;
                }
            } else {
                while(out!=null && curr!=mod) {
                    out = out.prevSibling;
                    curr--;
                }
            }
            if(out!=null) {
                nextNode = out;
                ((int[])nodeData[0])[2] = index;
                return out;
            }
        } else if(nodeType == Xdef.NAMEDNODEMAP_ATTR) {
            // Attribute map: indexes straight into the element's arrays with no cursor. Each call
            // returns a new Attr copy, and an index outside 0..count-1 gives null.
            if(parentNode.nodeData==null) {
                return null;
            }
            if(index<((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] && index>=0) {
                String[] attrK = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRNAME];
                String[] attrV = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE];
                out = new XMLNode();
                    out.nodeType = Node.ATTRIBUTE_NODE;
                    out.ownerDoc = ownerDoc;
                    out.parentNode = parentNode;
                    out.nodeChr = attrK[index];
                out.nodeData = new Object[1];
                out.nodeData[0] = new String(attrV[index]);
                return out;
            } else {
                return null;
            }
        }
        return null;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public void normalize() {
    }

    public void normalizeDocument() {
    }

    public void removeAttribute(String name) throws DOMException {
        if(nodeData==null) { return; }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        // A value of -1 means not found, and the method returns without changing anything or
        // moving the counter.
        int in = -1;
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                in = i;
                break;
            }
        }
        if(in<0) { return; }
        // The new arrays keep the old capacity and drop the matched slot. Example: names a, b, c
        // with num 3; removing b (in = 1) copies a, then copies c into slot 1, and the count
        // becomes 2. The counter then moves so views recount.
        String[] newK = new String[attrK.length];
        String[] newV = new String[attrK.length];
        System.arraycopy(attrK, 0, newK, 0, in);
        System.arraycopy(attrK, in+1, newK, in, num-in-1);
        System.arraycopy(attrV, 0, newV, 0, in);
        System.arraycopy(attrV, in+1, newV, in, num-in-1);
        nodeData[Xdef.IELEMENT_ATTRNAME] = newK;
        nodeData[Xdef.IELEMENT_ATTRVALUE] = newV;
        ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = --num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        if(nodeData==null) { return null; }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        int in = -1;
        for(int i=0; i<num; i++) {
            // Matches by the given Attr's name and not by identity, and returns the same object
            // that was passed in.
            if(attrK[i].equals(((XMLNode)oldAttr).nodeChr)) {
                in = i;
                break;
            }
        }
        if(in<0) { return null; }
        String[] newK = new String[attrK.length];
        String[] newV = new String[attrK.length];
        System.arraycopy(attrK, 0, newK, 0, in);
        System.arraycopy(attrK, in+1, newK, in, num-in-1);
        System.arraycopy(attrV, 0, newV, 0, in);
        System.arraycopy(attrV, in+1, newV, in, num-in-1);
        nodeData[Xdef.IELEMENT_ATTRNAME] = newK;
        nodeData[Xdef.IELEMENT_ATTRVALUE] = newV;
        ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = --num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
        return oldAttr;
    }

    /**
     * Only direct children are searched, via the sibling chain. The whole subtree of the removed
     * node is cut from the document-order list, and its last node no longer links on. Its parent,
     * sibling and depth fields are left as they were, and appendChild overwrites them when it is
     * reattached.
     */
    public Node removeChild(Node oldChild) throws DOMException {
        // The first child is found through document order. An empty child set returns null before
        // the sibling search.
        XMLNode out = nextNode;
        if(out==null || out.nodeDepth<=nodeDepth) {
            return null;
        } else {
            while(out!=null) {
                if(out==oldChild) {
                    // Finds the last node of the removed subtree so the whole run can be cut out
                    // together.
                    XMLNode myEndNode = getLastNode((XMLNode)oldChild);
                    // The removed node's prevNode is whatever came just before it in document
                    // order: the parent, or the last descendant of the previous sibling.
                    out.prevNode.nextNode = myEndNode.nextNode;
                    if(myEndNode.nextNode!=null) {
                        myEndNode.nextNode.prevNode = out.prevNode;
                    }
                    // Ends the cut run so that a later appendChild, through getLastNode and
                    // updateDepth, stops at its end and does not walk into this tree.
                    myEndNode.nextNode = null;
                    // Closes the gap in the sibling chain. When the first child is removed, the
                    // next sibling is found through the parent's nextNode afterwards.
                    if(out.prevSibling!=null) {
                        out.prevSibling.nextSibling = out.nextSibling;
                    }
                    if(out.nextSibling!=null) {
                        out.nextSibling.prevSibling = out.prevSibling;
                    }
                    ((int[])(ownerDoc!=null ? ownerDoc : this).nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
                    return out;
                }
                out = out.nextSibling;
            }
        }
        return null;
    }

    public Node removeNamedItem(String name) throws DOMException {
        if(parentNode.nodeData==null) { return null; }
        int num = ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE];
        int in = -1;
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                in = i;
                break;
            }
        }
        if(in<0) { return null; }
        // The returned copy is built before the arrays change, while the name can still be found.
        Node out = getNamedItem(name);
        String[] newK = new String[attrK.length];
        String[] newV = new String[attrK.length];
        System.arraycopy(attrK, 0, newK, 0, in);
        System.arraycopy(attrK, in+1, newK, in, num-in-1);
        System.arraycopy(attrV, 0, newV, 0, in);
        System.arraycopy(attrV, in+1, newV, in, num-in-1);
        parentNode.nodeData[Xdef.IELEMENT_ATTRNAME] = newK;
        parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE] = newV;
        ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = --num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
        return out;
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        return null;
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return null;
    }

    public void replaceData(int offset, int count, String arg) throws DOMException {
    }

    public Text replaceWholeText(String content) throws DOMException {
        return null;
    }

    public void setAttribute(String name, String value) throws DOMException {
        // in ends as the matching slot, or as num when nothing matches. This includes num 0, where
        // the loop does not run and in stays 0.
        int in=0;
        if(nodeData==null) {
            // First attribute: storage is created lazily with Xdef.ARRAY_RESIZE free slots in each
            // array.
            nodeData = new Object[Xdef.ELEMENT_DATA_COUNT];
            nodeData[Xdef.IELEMENT_ATTRCOUNT] = new int[1];
            nodeData[Xdef.IELEMENT_ATTRNAME] = new String[Xdef.ARRAY_RESIZE];
            nodeData[Xdef.IELEMENT_ATTRVALUE] = new String[Xdef.ARRAY_RESIZE];
        }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(name)) {
                in = i;
                break;
            }
            in = num;
        }
        // Replacing an existing value returns before the counter moves. The count is unchanged,
        // and values are read fresh from the arrays each time, so cached lengths stay valid.
        if(in<num) {
            attrV[in] = value;
            return;
        } else if(attrK.length==num) {
            String[] newK = new String[attrK.length+Xdef.ARRAY_RESIZE];
            String[] newV = new String[attrK.length+Xdef.ARRAY_RESIZE];
            System.arraycopy(attrK, 0, newK, 0, attrK.length);
            System.arraycopy(attrV, 0, newV, 0, attrK.length);
            attrK = newK;
            attrV = newV;
            nodeData[Xdef.IELEMENT_ATTRNAME] = attrK;
            nodeData[Xdef.IELEMENT_ATTRVALUE] = attrV;
        }
        // The new pair goes at slot num, the first free slot. The count and the document counter
        // are then incremented.
        attrK[in] = name;
        attrV[in] = value;
        num++;
        ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
    }

    public Attr setAttributeNode(Attr subItem) throws DOMException {
        int in=0;
        if(nodeData==null) {
            nodeData = new Object[Xdef.ELEMENT_DATA_COUNT];
            nodeData[Xdef.IELEMENT_ATTRCOUNT] = new int[1];
            nodeData[Xdef.IELEMENT_ATTRNAME] = new String[Xdef.ARRAY_RESIZE];
            nodeData[Xdef.IELEMENT_ATTRVALUE] = new String[Xdef.ARRAY_RESIZE];
        }
        int num = ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])nodeData[Xdef.IELEMENT_ATTRVALUE];
        for(int i=0; i<num; i++) {
            // Works like setAttribute, but takes the name from the Attr's nodeChr and the value
            // from its nodeData slot 0. The Attr needs that slot, which createAttribute and the
            // copies from getAttributeNode provide.
            if(attrK[i].equals(((XMLNode)subItem).nodeChr)) {
                in = i;
                break;
            }
            in = num;
        }
        if(in<num) {
            // Only the string is copied into the arrays; the given Attr stays a separate object
            // and is not linked to the element.
            attrV[in] = (String)((XMLNode)subItem).nodeData[0];
            return subItem;
        } else if(attrK.length==num) {
            String[] newK = new String[attrK.length+Xdef.ARRAY_RESIZE];
            String[] newV = new String[attrK.length+Xdef.ARRAY_RESIZE];
            System.arraycopy(attrK, 0, newK, 0, attrK.length);
            System.arraycopy(attrV, 0, newV, 0, attrK.length);
            attrK = newK;
            attrV = newV;
            nodeData[Xdef.IELEMENT_ATTRNAME] = attrK;
            nodeData[Xdef.IELEMENT_ATTRVALUE] = attrV;
        }
        // Appends at the first free slot as in setAttribute, and the same Attr object is returned.
        attrK[in] = ((XMLNode)subItem).nodeChr;
        attrV[in] = (String)((XMLNode)subItem).nodeData[0];
        num++;
        ((int[])nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
        return subItem;
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        return null;
    }

    public void setData(String data) throws DOMException {
    }

    public void setDocumentURI(String documentURI) {
    }

    public void setIdAttribute(String name, boolean isId) throws DOMException {
    }

    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    }

    public Node setNamedItem(Node subItem) throws DOMException {
        int in=0;
        // The element behind the map gets attribute storage on first use, just as it would through
        // setAttribute.
        if(parentNode.nodeData==null) {
            parentNode.nodeData = new Object[Xdef.ELEMENT_DATA_COUNT];
            parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT] = new int[1];
            parentNode.nodeData[Xdef.IELEMENT_ATTRNAME] = new String[Xdef.ARRAY_RESIZE];
            parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE] = new String[Xdef.ARRAY_RESIZE];
        }
        int num = ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
        String[] attrK = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRNAME];
        String[] attrV = (String[])parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE];
        // An existing name has its value overwritten in place; a new name is appended and moves
        // the counter.
        for(int i=0; i<num; i++) {
            if(attrK[i].equals(((XMLNode)subItem).nodeChr)) {
                in = i;
                break;
            }
            in = num;
        }
        if(in<num) {
            attrV[in] = (String)((XMLNode)subItem).nodeData[0];
            return subItem;
        } else if(attrK.length==num) {
            String[] newK = new String[attrK.length+Xdef.ARRAY_RESIZE];
            String[] newV = new String[attrK.length+Xdef.ARRAY_RESIZE];
            System.arraycopy(attrK, 0, newK, 0, attrK.length);
            System.arraycopy(attrV, 0, newV, 0, attrK.length);
            attrK = newK;
            attrV = newV;
            parentNode.nodeData[Xdef.IELEMENT_ATTRNAME] = attrK;
            parentNode.nodeData[Xdef.IELEMENT_ATTRVALUE] = attrV;
        }
        attrK[in] = ((XMLNode)subItem).nodeChr;
        attrV[in] = (String)((XMLNode)subItem).nodeData[0];
        num++;
        ((int[])parentNode.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0] = num;
        ((int[])ownerDoc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT])[0]++;
        return subItem;
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        return null;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        // Content types keep the value in nodeChr. Attributes keep it in nodeData slot 0, created
        // if missing. Other types ignore the call.
        if(nodeType==Node.TEXT_NODE || nodeType==Node.CDATA_SECTION_NODE || nodeType==Node.COMMENT_NODE) {
            nodeChr = nodeValue;
        } else if(nodeType==Node.ATTRIBUTE_NODE) {
            if(nodeData==null) {
                nodeData = new Object[1];
            }
            nodeData[0] = nodeValue;
        }
    }

    public void setPrefix(String prefix) throws DOMException {
    }

    public void setStrictErrorChecking(boolean check) {
    }

    public void setTextContent(String textContent) throws DOMException {
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }

    public void setValue(String value) throws DOMException {
        // Storage is created on demand so an Attr without a value can still be given one; no
        // element array is touched.
        if(nodeData==null) {
            nodeData = new Object[1];
        }
        nodeData[0] = value;
    }

    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
    }

    public void setXmlVersion(String xmlVersion) throws DOMException {
    }

    public Text splitText(int offset) throws DOMException {
        return this;
    }

    public String substringData(int offset, int count) throws DOMException {
        return null;
    }

    void updateDepth(XMLNode nd, int depth) {
        // Every node after nd that is deeper than nd's old depth belongs to its subtree and shifts
        // by the same amount, which keeps relative depths.
        XMLNode curr = nd.nextNode;
        int mod;
        // A detached nd counts as depth 0, so its descendants, already at 1, 2 and so on, shift by
        // the full target depth.
        if(nd.nodeDepth<0) {
            mod = depth;
        } else {
            mod = depth - nd.nodeDepth;
        }
        // The loop compares against nd's old depth, so nd's own depth is set only after the walk.
        while(curr!=null && curr.nodeDepth>nd.nodeDepth) {
            curr.nodeDepth = curr.nodeDepth + mod;
            curr = curr.nextNode;
        }
        nd.nodeDepth = depth;
    }

}
