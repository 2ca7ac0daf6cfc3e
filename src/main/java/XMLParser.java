/*
 * Reads XML from a stream into a linked tree of XMLNode objects, and writes such trees back out as
 * text. parse runs a character-level state machine keyed on curBLK, where each branch consumes one
 * construct: tag name, attribute, text, CDATA, comment, PI or DOCTYPE. The handle* methods then
 * turn the chars collected in xdata into nodes. Each element, text and CDATA node is threaded into
 * a document-order chain (nextNode/prevNode) hanging from the document node, with parent, sibling
 * and depth links; getXML walks that chain and uses depth changes to rebuild the tags. Parsing
 * ends only by exception: end of input surfaces as an array index error, and malformed input as
 * InstantiationException from throwError.
 */
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLParser {
	
	/**
	 * cNode is the element whose content is being read, sNode the node the next node at that level
	 * takes as previous sibling, eNode the last node of the document-order chain, and tNode a
	 * scratch reference for a node being built.
	 */
	XMLNode Doc, cNode = null, sNode = null, eNode = null, tNode;
	/**
	 * Together with cNodeDepth = -99 this marks that no root element has been opened yet; once the
	 * root closes, cNode is the document node and the depth is -1.
	 */
	String cNodeName = "-99N";
	int cNodeDepth = -99, attrCount = 0;
	/**
	 * Names and values of the current start tag's attributes, held here until addAttributes copies
	 * them onto the element; there are MAX_ATTRIBUTES (256) slots.
	 */
	String[] attrName = new String[Xdef.MAX_ATTRIBUTES];
	String[] attrValue = new String[Xdef.MAX_ATTRIBUTES];
	
	InputStreamReader xstream;
	static final int xBufSize = 8192, dataBufSize = 16384;
	/**
	 * charPos is the xbuf index of the last newline seen, so bufIndex - charPos gives the column
	 * used in error messages.
	 */
	int bufIndex = 0, charsRead, xdataLen = 0, lineCount, charPos = 0, equalCount = 0;
	char[] xbuf, xdata;
	short curBLK = Xdef.BLK_TAGBEGIN;
	
	boolean tagOpen = false;
	/**
	 * Each array holds the chars that must follow the one after "<!" that BLK_MISC dispatches on:
	 * "<![" then CDATA[, "<!E" then NTITY, "<!D" then OCTYPE, "<!-" then one more '-'.
	 */
	char[] cdataMarkup = {'C', 'D', 'A', 'T', 'A', '['}, 
		entityMarkup = {'N', 'T', 'I', 'T', 'Y'},
		doctypeMarkup = {'O', 'C', 'T', 'Y', 'P', 'E'},
		commentMarkup = {'-'};
	short markupPos = 0;
	/**
	 * markCHAR is the char whose repeat ends a comment or CDATA section, or the quote or '>'
	 * awaited in declarations; tagQualifier holds a '/' or '?' read after '<' or before '>'.
	 */
	char markCHAR = ' ', quoteCHAR, tagQualifier = ' ';
	
	/**
	 * Copies the pending attributes onto node as new arrays trimmed to attrCount, so the shared
	 * arrays can be reused; resetting attrCount keeps a later flush from copying them onto another
	 * element.
	 */
	void addAttributes(XMLNode node) {
		node.nodeData = new Object[Xdef.ELEMENT_DATA_COUNT];
		node.nodeData[Xdef.IELEMENT_ATTRCOUNT] = new int[]{ attrCount };
		String[] attrNames = new String[attrCount],
			attrValues = new String[attrCount];
		System.arraycopy(attrName, 0, attrNames, 0, attrCount);
		System.arraycopy(attrValue, 0, attrValues, 0, attrCount);
		node.nodeData[Xdef.IELEMENT_ATTRNAME] = attrNames;
		node.nodeData[Xdef.IELEMENT_ATTRVALUE] = attrValues;
		attrCount = 0;
	}
	
	// xdata doubles when full, so no name, value, text, comment or PI is too long for it
	void appendData(char ch) {
		if(xdataLen == xdata.length) xdata = Arrays.copyOf(xdata, xdataLen*2);
		xdata[xdataLen] = ch;
		xdataLen++;
	}
	
	/**
	 * Handles the "/>" end of a start tag: flushes its attributes and pops back to the parent,
	 * leaving the closed element in sNode as previous sibling for what follows.
	 */
	void closeTAG() throws InstantiationException {
		if(tagOpen) {
			if(attrCount > 0) addAttributes(cNode);
			sNode = cNode;
			cNode = cNode.parentNode;
			cNodeName = cNode.nodeChr;
			cNodeDepth--;
		} else throwError(1);
		tagQualifier = ' ';
	}
	
	/**
	 * Builds a standalone document node and a root element named docElement, linked only through
	 * ownerDoc and the IDOCUMENT_ROOT slot; the root gets no parent, depth or chain links.
	 */
	public Document createDocument(String docElement) {
		XMLNode dNode = new XMLNode(), eNode;
		dNode.nodeType = Node.DOCUMENT_NODE;
		dNode.nodeChr = "#xDocument";
		dNode.nodeData = new Object[Xdef.DOCUMENT_DATA_COUNT];
		dNode.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT] = new int[]{1};
		eNode = new XMLNode();
		eNode.nodeType = Node.ELEMENT_NODE;
		eNode.ownerDoc = dNode;
		eNode.nodeChr = docElement;
		dNode.nodeData[Xdef.IDOCUMENT_ROOT] = eNode;
		return dNode;
	}
	
	XMLNode createNode(short nodeType, String nodeChr) {
		XMLNode newNode = new XMLNode();
		newNode.nodeType = nodeType;
		newNode.ownerDoc = Doc;
		newNode.nodeChr = nodeChr;
		return newNode;
	}
	
	public Document getDocument() {
		return Doc;
	}

	/**
	 * Renders one node's own markup; child content and end tags come from getXML. openTag chooses
	 * "<name ...>" over the empty form "<name .../>", and an element without nodeData has no
	 * attributes to write.
	 */
	private String getNodeString(XMLNode node, boolean openTag) {
		StringBuffer output = new StringBuffer();
		String[] attrNames, attrValues;
		int attrLen;
		if(node.nodeType == Node.ELEMENT_NODE) {
			output.append("<").append(node.nodeChr);
			if(node.nodeData != null) {
				attrLen = ((int[]) node.nodeData[Xdef.IELEMENT_ATTRCOUNT])[0];
				attrNames = (String[]) node.nodeData[Xdef.IELEMENT_ATTRNAME];
				attrValues = (String[]) node.nodeData[Xdef.IELEMENT_ATTRVALUE];
				for(int i = 0;i < attrLen;i++) {
					// a value holding '"' came in single quotes and goes out in them
					char quote = attrValues[i].indexOf('"') < 0 ? '"' : '\'';
					output.append(' ').append(attrNames[i]).append('=').append(quote)
						.append(attrValues[i]).append(quote);
				}
			}
			if(openTag) output.append(">\n"); else output.append("/>\n");
		} else if(node.nodeType == Node.TEXT_NODE) {
			output.append(node.nodeChr);
		} else if(node.nodeType == Node.CDATA_SECTION_NODE) {
			output.append("<![CDATA[").append(node.nodeChr).append("]]>");
		}
		return output.toString();
	}

	/**
	 * Walks the nextNode chain from the root, comparing each node's depth with the next one's:
	 * deeper means an open tag, shallower means end tags for each level left, equal means an empty
	 * element. Example: root (depth 0), child a (depth 1), then the end gives "<root>", then
	 * "<a/>" with openCount falling from 1 to 0, so one "</root>".
	 */
	public String getXML(Document xDoc) {
		if(xDoc == null) return "";
		else {
			StringBuffer buf = new StringBuffer();
			XMLNode xNode, tNode, node = (XMLNode) ((XMLNode) xDoc).nodeData[Xdef.IDOCUMENT_ROOT];
			int openCount = 0, tempDepth = 0, tDepth;
			boolean openTag, close;
			do {
				xNode = node.nextNode;
				if(xNode != null) {
					tempDepth = openCount;
					openCount = xNode.nodeDepth;
					if(openCount > tempDepth) {
						openTag = true;
						close = false;
					}
					else if(openCount < tempDepth) {
						openTag = false;
						close = true;
					}
					else {
						openTag = false;
						close = false;
					}
				} else {
					tempDepth = openCount;
					openCount = 0;
					openTag = false;
					close = true;
				}
				buf.append(getNodeString(node, openTag));
				if(close) {
					tDepth = openCount;
					tNode = node.parentNode;
					// One end tag per depth level dropped, walking parentNode upward from the node
					// just written; the last node, at depth d, gets d end tags up to the root's.
					while(tDepth < tempDepth) {
						buf.append("</").append(tNode.nodeChr).append(">\n");
						tDepth++;
						tNode = tNode.parentNode;
					}
				}
				node = xNode;
			} while(node != null);
			return buf.toString();
		}
	}
	
	/**
	 * handleTAG stored the attribute's name in this same slot; the value completes the pair.
	 */
	short handleAttr() {
		String value = new String(xdata, 0, xdataLen);
		attrValue[attrCount] = value;
		attrCount++;
		xdataLen = 0;
		equalCount = 0;
		return Xdef.BLK_TAGNAME;
	}
	
	/**
	 * Turns the collected chars into a text or CDATA node appended as the last child of cNode and
	 * the last link of the chain; empty data makes nothing. Pending attributes belong to cNode,
	 * whose start tag has ended, so they are flushed first.
	 */
	short handleChrData() {
		if (xdataLen < 1) return Xdef.BLK_TAGBEGIN;
		String value = new String(xdata, 0, xdataLen);
		if (attrCount > 0) {
			addAttributes(cNode);
		}
		// text, or a CDATA section inside the root element; comments and PIs make no node
		if (curBLK == Xdef.BLK_TEXTDATA || (curBLK == Xdef.BLK_CHRDATA && markCHAR == ']' && cNodeDepth >= 0)) {
			tNode = createNode(curBLK == Xdef.BLK_TEXTDATA ? Node.TEXT_NODE : Node.CDATA_SECTION_NODE, value);
			tNode.parentNode = cNode;
			tNode.nodeDepth = cNodeDepth+1;
			tNode.prevSibling = sNode;
			if (sNode != null) sNode.nextSibling = tNode;
			sNode = tNode;
			eNode.nextNode = tNode;
			tNode.prevNode = eNode;
			eNode = tNode;
		}
		xdataLen = 0;
		return Xdef.BLK_TAGBEGIN;
	}
	
	/**
	 * Acts on a name just read: inside a start tag (tagOpen) it is an attribute name; after "</"
	 * it must match cNodeName and pops one level; after "<?" it starts a PI; otherwise it opens a
	 * new element.
	 */
	short handleTAG() throws InstantiationException {
		String tempName = new String(xdata, 0, xdataLen);
		short resultState = Xdef.BLK_TAGNAME;
	
		if (tagOpen) {
			attrName[attrCount] = tempName;
			resultState = Xdef.BLK_ATTR;
		} else {
			if (tagQualifier == '/') { // closing tag
				resultState = Xdef.BLK_TAGEND;
				if (tempName.equals(cNodeName)) {
					if (attrCount > 0) addAttributes(cNode);
					sNode = cNode;
					cNode = cNode.parentNode;
					cNodeName = cNode.nodeChr;
					cNodeDepth--;
				} else { 
					System.out.println(tempName);
					throwError(3);
				}	
			} 
			else if (tagQualifier == '?') resultState = Xdef.BLK_PI;
			 else {
				tNode = createNode(Node.ELEMENT_NODE, tempName);
				// A negative depth means no element is open: -99 before the root, -1 once the root
				// has closed, in which case a second root is refused.
				if (cNodeDepth < 0) {
					if (cNodeDepth > -99) {
						throwError(3);
					}
					cNode = tNode;
					Doc.nodeData[Xdef.IDOCUMENT_ROOT] = cNode;
					cNode.nodeDepth = cNodeDepth = 0;
					cNode.parentNode = Doc;
					// The document node becomes the chain's tail so that it links to the root
					// below.
					eNode = Doc;
				} else {
					// Attributes still pending are the parent's, whose start tag ended with '>'.
					if (attrCount > 0) {
						addAttributes(cNode);
					}
					tNode.parentNode = cNode;
					cNode = tNode;
					cNode.nodeDepth = ++cNodeDepth;
					cNode.prevSibling = sNode;
					if (sNode != null) {
						sNode.nextSibling = cNode;
						// Inside the new element no child has been seen yet, so its first child
						// gets no previous sibling.
						sNode = null;
					}
				}
				cNodeName = tempName;
				eNode.nextNode = cNode;
				cNode.prevNode = eNode;
				eNode = cNode;
			}
			// Stays true until the '>' or "/>" ending this tag, so the names read meanwhile are
			// attribute names.
			tagOpen = true;
		}
		xdataLen = 0;
		tagQualifier = ' ';
		return resultState;
	}
	
	private void initParser() {
		Doc = null;
		cNode = null; sNode = null; eNode = null; tNode = null; cNodeName = "-99N";
		cNodeDepth = -99; attrCount = 0;
		xstream = null;
		bufIndex = 0; xdataLen = 0; lineCount = 0; charPos = -1; equalCount = 0;
		curBLK = Xdef.BLK_TAGBEGIN;
		tagOpen = false; markupPos = 0; markCHAR = ' '; tagQualifier = ' ';
	}

	/**
	 * Writes the getXML text, encoded in the platform default charset, in xBufSize chunks and then
	 * the remainder: 20000 bytes go out as two 8192-byte writes and one of 3616.
	 */
	public void outputXML(Document doc, OutputStream os)
			throws IOException {
		String xml = getXML(doc);
		byte[] bytes = xml.getBytes();
		if(bytes.length < 1) return;
		int x = xBufSize, cycles = bytes.length/x,
			residual = bytes.length%x, i;
		for(i = 0;i < cycles;i++) {
		    os.write(bytes, i*x, x);
		}
		os.write(bytes, cycles*x, residual);
	}
	
	void parse(InputStream inStream) {
		int k = 0;
		boolean breakme = false, rootRead = false;
		char ch = '\0';
		char[] resultMarkup = null;
		
		xstream = new InputStreamReader(inStream);
		xbuf = new char[xBufSize];
		xdata = new char[dataBufSize];
		
		Doc = new XMLNode();
		Doc.nodeType = Node.DOCUMENT_NODE;
		Doc.nodeChr = "#xDocument";
		Doc.nodeData = new Object[Xdef.DOCUMENT_DATA_COUNT];
		Doc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT] = new int[]{1};
		
		try {
			lineCount = 1;
			
			refreshxBuffer();
			ch = xbuf[0];
			while(true) { // loop infinitely until we get thrown out
				
				breakme = false;
				
				// A name must start with an ASCII letter, ':' or '_', and may go on with digits
				// and '-'. Any other first char means the tag is ending, so BLK_TAGEND handles it
				// without advancing.
				if(curBLK == Xdef.BLK_TAGNAME) {
					if(((ch > 64) && (ch < 91)) ||
						((ch > 96) && (ch < 123)) ||
						(ch == ':') || (ch == '_')) {
							xdata[0] = ch;
							xdataLen = 1;
							bufIndex++;
							// charsRead is the last valid index, so stepping past it refills the
							// buffer before the next read.
							if(bufIndex > charsRead) refreshxBuffer();
							ch = xbuf[bufIndex];
							for(;;) {
								if(((ch > 64) && (ch < 91)) ||
									((ch > 96) && (ch < 123)) ||
									((ch > 47) && (ch < 58)) ||
									(ch == ':') || (ch == '_') ||
									(ch == '-')) {
										appendData(ch);
										bufIndex++;
										if(bufIndex > charsRead) refreshxBuffer();
										ch = xbuf[bufIndex];
								} else break;
							}
							curBLK = handleTAG();
					} else {
						curBLK = Xdef.BLK_TAGEND;
						continue;
					}
				} else if(curBLK == Xdef.BLK_ATTR) {
					// Between name and value only whitespace and exactly one '=' may appear.
					while((ch != '\"') && (ch != '\'')) {
						switch(ch) {
						case '=':
							equalCount++; break;
						case ' ': case '\t': case '\r': break;
						case '\n': lineCount++; charPos = bufIndex; break;
						default: throwError(1);
						}
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					}
					quoteCHAR = ch;
					if(equalCount != 1) throwError(1);
					xdataLen = 0;
					breakme = false;
					// The next char is read before breakme is tested, so the loop ends one char
					// past the closing quote.
					for(;;) {
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
						if(breakme) break;
						if(ch == quoteCHAR) {
							curBLK = handleAttr();
							breakme = true;
						} else if(ch == '<') {
							// Malformed Document
							throwError(1);
						} else {
							appendData(ch);
						}
					}
				} else if(curBLK == Xdef.BLK_TAGBEGIN) {
					// Consumes '<' and at most one '/', '?' or '!' after it, then goes on with
					// BLK_TAGNAME, or BLK_MISC for "<!".
					if(ch == '<') {
						bufIndex++;
						breakme = true; curBLK = Xdef.BLK_TAGNAME;
						while(true) {
							if(bufIndex > charsRead) refreshxBuffer();
							ch = xbuf[bufIndex];
							if(!breakme) break;
							if(ch == '/') tagQualifier = '/';
							else if(ch == '?') tagQualifier = '?';
							else if(ch == '!') curBLK = Xdef.BLK_MISC;
							else break;
							bufIndex++; breakme = false;
						}
						xdataLen = 0;
						continue;
					} else {
						// Character Data Outside Root Error
						if(rootRead) throwError(1);
						else rootRead = true;
					}
				}
				
				else if(curBLK == Xdef.BLK_TAGEND) {
					// A tag ends with '>', or with '/' or '?' followed by '>', which also closes
					// the element through closeTAG.
					if(ch == '>') breakme = false;
					else if((ch == '/') || (ch == '?')) {
						tagQualifier = ch; breakme = true;
					} else throwError(1);
					bufIndex++;
					while(true) {
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
						if(!breakme) break;
						if(ch == '>') {
							bufIndex++;
							breakme = false;
							closeTAG();
						} else throwError(1);
					}
					// tagOpen is false here when no name was read after '<', as in "<>".
					if(tagOpen) {
						tagOpen = false;
						xdataLen = 0;
					} else throwError(2);
					// The whitespace skip below drops leading blanks, so whitespace-only text
					// between tags makes no node.
					curBLK = Xdef.BLK_TEXTDATA;
				}
				
				else if(curBLK == Xdef.BLK_TEXTDATA) {
					for(;;) {
						if(ch == '<') break;
						appendData(ch);
						if(ch == '\n') { lineCount++; charPos = bufIndex; }
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					}
					curBLK = handleChrData();
				}
				
				else if(curBLK == Xdef.BLK_CHRDATA) {
					// Reads up to two markCHARs in a row followed by '>', keeping them in xdata:
					// "]]>" ends a CDATA section and "-->" ends a comment, while a single "]>"
					// does not.
					breakme = false;
					int markCount = 0;
					do {
						if((markCount > 1) && (ch == '>')) breakme = true;
						if(ch == markCHAR) markCount++; else markCount = 0;
						appendData(ch);
						if(ch == '\n') { lineCount++; charPos = bufIndex; }
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					} while(!breakme);
					if(markCHAR == ']') xdataLen -= 3; // a CDATA section's text, without "]]>"
					curBLK = handleChrData();
					curBLK = Xdef.BLK_TEXTDATA;
				}
				
				
				else if(curBLK == Xdef.BLK_MISC) {
					// Picks the construct from the char after "<!" and checks the rest of its
					// keyword; the loop leaves ch on the first char after the keyword.
					curBLK = Xdef.BLK_CHRDATA;
					if(ch == '-') {
						resultMarkup = commentMarkup;
						markCHAR = '-';
					} else if(ch == 'E') {
						resultMarkup = entityMarkup;
						curBLK = Xdef.BLK_ENTITY;
					} else if(ch == '[') {
						resultMarkup = cdataMarkup;
						markCHAR = ']';
					} else if(ch == 'D') {
						resultMarkup = doctypeMarkup;
						curBLK = Xdef.BLK_DOCTYPE1;
					} else throwError(1);
					markupPos = 0;
					k = resultMarkup.length-1;
					for(;;) {
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
						if(markupPos > k) break;
						else if(ch == resultMarkup[markupPos]) markupPos++;
						else throwError(1);
					}
					continue;
				} 
				
				else if(curBLK == Xdef.BLK_ENTITY) {
					// Skips an entity declaration up to its first quote, through the matching
					// quote, then allows only whitespace before one '>', and goes on as the rest
					// of an internal subset.
					for(;;) {
						if((ch == '"') || (ch == '\'')) break;
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					}
					markCHAR = ch;
					breakme = false; k = 0;
					do {
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
						if(breakme) {
							if(k > 0) {
								curBLK = Xdef.BLK_DOCTYPE2;
								breakme = false;
								break;
							}
							if(ch == '>') {
								k++; 
								continue;
							}
							switch(ch) {
							case ' ': case '\t': case '\r': break;
							case '\n': lineCount++; charPos = bufIndex; break;
							default: throwError(1); break;
							}
							continue;
						}
						if(ch == markCHAR) breakme = true;
					} while(true);
				} 
				
				else if(curBLK == Xdef.BLK_DOCTYPE2) {
					// Passes over the internal subset up to the first ']', then allows only
					// whitespace before '>', and resumes at BLK_TAGBEGIN on the char after it.
					breakme = false;
					k = 0;
					for(;;) {
						if(breakme) {
							if(k > 0) break;
							else if(ch == markCHAR) k++; 
							else if((markCHAR == '>') && (
									(ch == ' ') || (ch == '\t') ||
									(ch == '\r') || (ch == '\n'))) {
								if(ch == '\n') {
									lineCount++; charPos = bufIndex;
								} 
							} else throwError(1); 
						}
						else switch(ch) {
						case ' ': case '\t': case '\r': break;
						case '\n': lineCount++; charPos = bufIndex; break;
						case ']':
							markCHAR = '>';
							curBLK = Xdef.BLK_TAGBEGIN;
							breakme = true;
							break;
						} 
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					}
				}
				
				else if(curBLK == Xdef.BLK_DOCTYPE1) {
					// Skips the DOCTYPE name and IDs up to '[', which opens an internal subset, or
					// '>', which ends the declaration.
					breakme = false; k = 0;
					do {
						if(ch == '[') {
							curBLK = Xdef.BLK_DOCTYPE2;
							breakme = true;
						} else if(ch == '>') {
							curBLK = Xdef.BLK_TAGBEGIN;
							breakme = true;
						}
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					} while(!breakme);
				} 
				
				else if(curBLK == Xdef.BLK_PI) {
					// Collects a processing instruction through "?>"; handleChrData makes no node
					// for it, and tagOpen, set when its target name was read, is cleared.
					breakme = false;
					int markCount = 0;
					do {
						if((markCount > 0) && (ch == '>')) breakme = true;
						else if(ch == '?') markCount++;
						else markCount = 0;
						appendData(ch);
						bufIndex++;
						if(bufIndex > charsRead) refreshxBuffer();
						ch = xbuf[bufIndex];
					} while(!breakme);
					curBLK = handleChrData();
					tagOpen = false;
				}
				// skip whitespace before the next block
				breakme = false;
				for(;;) {
					switch(ch) {
					case ' ': case '\t': case '\r': break;
					case '\n': lineCount++; charPos = bufIndex; break;
					default: breakme = true;
					}
					if(breakme) break;
					bufIndex++;
					if(bufIndex > charsRead) refreshxBuffer();
					ch = xbuf[bufIndex];
				}
			}
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
			Doc = null;
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			if(cNodeDepth >= 0 || Doc.nextNode == null) { // an element left open, or no root element
				System.out.println("Parser Error: Document is not well-formed");
				Doc = null;
				return;
			} else {
				// Unhooks the document node from the front of the chain, so the chain starts at
				// the root element, where getXML begins.
				Doc.nextNode.prevNode = null;
				Doc.nextNode = null;
			}
		} catch (InstantiationException e) {
			// Raised by throwError, which has already printed the cause.
			Doc = null;
			return;
		}
	}
	
	/**
	 * Returns null when the file can't be opened or parse fails; the stream is closed either way.
	 */
	public Document parseFile(String fileName) { 
		FileInputStream fis = null;
		try {
			long startTime = System.currentTimeMillis();
			fis = new FileInputStream(fileName);
			initParser();
			parse(fis);
			long delta = System.currentTimeMillis()-startTime;
			System.out.println("<expressj parser> Finished parsing "+fileName+" in "+
					delta+" ms");
			fis.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			try { if(fis != null) fis.close(); } catch (IOException ce) {}
			return null;
		}
	
		return Doc;
	}

	public Document parseStream(InputStream iStream) {
		try {
			initParser();
			parse(iStream);
			return Doc;
		} catch (Exception e) {
			System.out.println(e.toString());
			return null;
		}
	}

	/**
	 * The string is encoded, and later decoded by the parser's reader, in the platform default
	 * charset.
	 */
	public Document parseString(String theString) {
		return parseStream(new ByteArrayInputStream(theString.getBytes()));
	}

	// charsRead holds the index of the last valid char in xbuf; on end of stream xbuf is emptied
	void refreshxBuffer() throws IOException {
		// Keeps columns right across refills: a newline at index 8190 becomes -2, so index 3 of
		// the new buffer is column 5.
		charPos = charPos-bufIndex;
		bufIndex = 0;
		// Retries while read returns zero chars. At end of stream read returns -1, charsRead
		// becomes -2, and the emptied xbuf makes the next xbuf[bufIndex] throw, which parse treats
		// as end of input.
		do{
			charsRead = xstream.read(xbuf, 0, xBufSize)-1;
		} while(charsRead == -1);
		if(charsRead < -1) xbuf = new char[0];
	}

	/**
	 * Same chunked write as outputXML, to a new file; no file is created when the XML is empty.
	 */
	public void saveXML(Document doc, String fileName) throws IOException {
		String xml = getXML(doc);
		byte[] bytes = xml.getBytes();
		if(bytes.length < 1) return;
		FileOutputStream os = new FileOutputStream(fileName);
		int x = xBufSize, cycles = bytes.length/x,
			residual = bytes.length%x, i;
		for(i = 0;i < cycles;i++) {
		    os.write(bytes, i*x, x);
		}
		os.write(bytes, cycles*x, residual);
		os.close();
	}

	/**
	 * Prints a message with the position, then always throws, so no caller goes on past it.
	 */
	void throwError(int errorType) throws InstantiationException {
		String location = " line "+lineCount+" char "+(bufIndex-charPos);
		switch(errorType) {
		case 1:
			System.out.println("Malformed Document Error: Invalid Character at"+location);
			break;
		case 2:
			System.out.println("Null Tag Name at"+location);
			break;
		case 3:
			System.out.println("Parse Error: Attempt to create more than one root element");
			break;
		default:
			System.out.println("Parse Error at"+location);
		}
		throw new InstantiationException();
	}

}
