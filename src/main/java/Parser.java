import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Single-pass XML reader driven by curBLK, which takes Xdef's BLK_ values: 1 BLK_TAGBEGIN seeks
 * '<', 2 BLK_TAGEND tag end, 3 BLK_TAGNAME name, 4 BLK_ATTR attribute value, 5 BLK_CHRDATA comment
 * or CDATA body, 6 BLK_TEXTDATA character data, 7 BLK_MISC after '!', 8 BLK_ENTITY entity, 9
 * BLK_DOCTYPE1 doctype, 10 BLK_DOCTYPE2 internal subset end, 11 BLK_PI PI. Nodes are linked both
 * as a tree and as one nextNode chain in document order.
 */
public class Parser{

// XML Node variables
XMLNode Doc;
XMLNode cNode=null; // Current node on parse tree
/**
 * Last node at the current level; the next node there becomes its next sibling.
 */
XMLNode sNode=null;
/**
 * Last node in document order, the tail of the nextNode/prevNode chain.
 */
XMLNode eNode=null;
XMLNode tNode; // Temporary node

// XML Node Count & Member variables
String cNodeName="-99N";
/**
 * -99 before the root element, 0 for the root, -1 once the root closes.
 */
int cNodeDepth=-99; 

// XML Attribute variables
int attrCount=0;
/**
 * At most 32 attributes per element; the index is checked in handleTAG.
 */
String attrName[]=new String[32];
String attrValue[]=new String[32];

// IO Streams and buffers
InputStreamReader xstream;
static final int xBufSize=8192;
static final int dataBufSize=16384;
int pos; // Read position in xbuf, shared by parse and the buffer/error helpers
int charsRead;
int xdataLen=0; // Length of XML character data buffer
int lineCount; // Line number for error reporting
int charPos=-1; // Position of the last newline, for error reporting; -1 makes line 1 count from 1
int equalCount=0; // Number of '=' characters seen before an attribute value
char[] xbuf; // General Document character buffer. Create in parse function
char[] xdata;  // Buffer for parsing character data return from character buffer. Create in parse function

// Parse block state variable
short curBLK = Xdef.BLK_TAGBEGIN;
/**
 * Set once a tag name has been read; cleared at that tag's '>' or at the end of a PI.
 */
boolean tagOpen = false;

// Special Block variables
char[] cdataMarkup = { 'C', 'D', 'A', 'T', 'A', '[' }; // Marker for CDATA blocks
char[] entityMarkup = { 'N', 'T', 'I', 'T', 'Y' }; // Marker for Entity blocks
char[] doctypeMarkup = { 'O', 'C', 'T', 'Y', 'P','E' }; // Marker for Doc Type blocks
char[] commentMarkup = { '-' }; // Marker for comment blocks
short markupPos = 0; // Counter for special markup characters
/**
 * Holds '-' for comments, ']' for CDATA, the quote character of an entity value, and '>' after an
 * internal subset.
 */
char markCHAR = ' '; // Terminating Character for Special Blocks
char quoteCHAR; 
char tagQualifier=' ';//qualify tag. does it have preceeding '/' or '?'
//*****************************************************************
//*****************************************************************
//*****************************************************************
void addAttributes(XMLNode tNode){
	
     // Copies the first attrCount names and values into arrays of exact length: nodeData[1] holds
     // the count in a one-element int array, [2] the names, [3] the values. Resetting attrCount
     // lets the shared buffers be reused for the next element.
     tNode.nodeData = new Object[Xdef.ELEMENT_DATA_COUNT];
     tNode.nodeData[Xdef.IELEMENT_ATTRCOUNT]= new int[] {attrCount};
     String aName[] = new String[attrCount];
     String aVal[] = new String[attrCount];
     
     System.arraycopy(attrName,0,aName,0,attrCount);
     System.arraycopy(attrValue,0,aVal,0,attrCount);
     tNode.nodeData[Xdef.IELEMENT_ATTRNAME] = aName;
     tNode.nodeData[Xdef.IELEMENT_ATTRVALUE] = aVal;
     attrCount=0;

}

//*****************************************************************
//*****************************************************************
//*****************************************************************
void closeTAG() throws InstantiationException {

     // Handles "/>": stores pending attributes and pops to the parent. The closed element becomes
     // sNode so the next node at the parent's level links to it as a sibling.
     if(tagOpen){   //add attributes
          if(attrCount>0) addAttributes(cNode); //add attraibutes in cNode, if there are any
          sNode=cNode;
          cNode=cNode.parentNode;
          cNodeName=cNode.nodeChr; 
          cNodeDepth--;
     }
     else  throwError(1);
     
     tagQualifier=' ';
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
XMLNode createNode(short nodeType,String nodeChr){
	
     XMLNode tNode = new XMLNode();
     tNode.nodeType=nodeType;
     tNode.ownerDoc=Doc;
     tNode.nodeChr=nodeChr;
     
     return tNode;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public Document getDocument(){
	
          return Doc;   
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
private String getNodeString(XMLNode eNode){
	
     StringBuffer buf = new StringBuffer();
        
        if(eNode.nodeType==Node.ELEMENT_NODE){
          buf.append('<').append(eNode.nodeChr);//if  an element add name
          if(eNode.nodeData!=null){ // an element without attributes has no nodeData
          int acnt=((int[])(eNode.nodeData[Xdef.IELEMENT_ATTRCOUNT]))[0];
          String aName[]=(String[]) eNode.nodeData[Xdef.IELEMENT_ATTRNAME];
          String aVal[] =(String[]) eNode.nodeData[Xdef.IELEMENT_ATTRVALUE];
          // a value holding '"' came in single quotes and goes out in them
          for(int i=0; i<acnt;i++) { char q = aVal[i].indexOf('"')<0 ? '"' : '\''; buf.append(' ').append (aName[i]).append('=').append(q).append(aVal[i]).append(q); }
          }
          
          // Only the start tag is written: '>' when the next node in document order is deeper,
          // meaning the element has content, otherwise "/>".
          if(eNode.nextNode!=null && eNode.nextNode.nodeDepth > eNode.nodeDepth) buf.append('>');
          else buf.append("/>");
	      
        }
        else if(eNode.nodeType==Node.TEXT_NODE) buf.append(eNode.nodeChr);
        else if(eNode.nodeType==Node.CDATA_SECTION_NODE) buf.append("<![CDATA[").append(eNode.nodeChr).append("]]>");

     return buf.toString();
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public String getXML(){
     return null;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public String getXML(Node n){
	
     // n must be an XMLNode; any other Node implementation throws ClassCastException.
     return getNodeString((XMLNode) n);
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
short handleAttr(){
     
     String item = new String(xdata,0,xdataLen);
     attrValue[attrCount] = item;
     attrCount++;
     xdataLen=0;
     equalCount=0;
     return Xdef.BLK_TAGNAME;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
short handleChrData(){
     
     String item;
     // Empty text creates no node; returning BLK_TAGBEGIN sends the parse back to tag search.
     if(xdataLen<1) return Xdef.BLK_TAGBEGIN;
     item = new String(xdata,0,xdataLen);
     // Pending attributes of the enclosing element are stored before text is added under it.
     if(attrCount>0) addAttributes(cNode);//if there are attrb, add to current node cNode
     
     // Character data gathered in block 6 becomes a text node, and a CDATA section inside the
     // root (block 5 with markCHAR ']') a CDATA node. Comment and PI text is dropped.
     if(curBLK == Xdef.BLK_TEXTDATA || (curBLK == Xdef.BLK_CHRDATA && markCHAR == ']' && cNodeDepth >= 0)){
          tNode = createNode(curBLK == Xdef.BLK_TEXTDATA ? Node.TEXT_NODE : Node.CDATA_SECTION_NODE,item); 
     	  tNode.parentNode=cNode;
     	  tNode.nodeDepth=cNodeDepth+1;
     	  
          tNode.prevSibling=sNode;
      	  if(sNode!=null)sNode.nextSibling=tNode;
      	  sNode=tNode;
      	 	
          // Appends to the document-order chain; eNode is always its tail.
          eNode.nextNode=tNode;
 	      tNode.prevNode=eNode;
	      eNode=tNode;          
     }
     
     xdataLen=0; 
     return Xdef.BLK_TAGBEGIN;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
short handleTAG() throws InstantiationException{     
     
     String item;
     
     short ret_val=Xdef.BLK_TAGNAME;//return Code
     
     item = new String(xdata,0,xdataLen);
     
     if (tagOpen){  //add attributes for the element
          // Capacity check for the 32-slot attribute buffers; attrValue uses the same index in
          // handleAttr. throwError always throws, so the store below is never reached on overflow.
          if(attrCount>=attrName.length) throwError(0);
          attrName[attrCount]=item;
          ret_val=Xdef.BLK_ATTR;//parse the attribute value next
     }//end If tagOpen
     else{
     
          if(tagQualifier=='/'){//endTag
           if (item.equals(cNodeName) ) {//correct match
               // A matching end tag stores pending attributes of an element with no content and
               // pops to the parent. The closed element becomes the previous sibling of whatever
               // follows.
               if(attrCount>0) addAttributes(cNode);
               sNode=cNode;
               cNode=cNode.parentNode;	   
	       cNodeName=cNode.nodeChr;  
	       cNodeDepth--;	  	     	        
	   }
	   else{ 
	    	    System.out.println(item);
	    	    throwError(3);
	   }
	       ret_val = Xdef.BLK_TAGEND;
     	  }
     	  else if(tagQualifier=='?') ret_val = Xdef.BLK_PI; //? qualifier
     	  else {//not prefixed with a '?' or '/' so tag must be Node Name //New Tag Name
          	tNode = createNode(Node.ELEMENT_NODE,item);         
          
      		// Depth is -99 before any element and -1 after the root closes, so a second top-level
      		// element raises error 3.
      		if (cNodeDepth<0){//first tag after Doc
  			if(cNodeDepth>-99)  throwError(3);
      		        cNode=tNode;
              		// Doc.nodeData[Xdef.IDOCUMENT_ROOT] holds the root element.
              		Doc.nodeData[Xdef.IDOCUMENT_ROOT]=cNode;
              		cNodeDepth=cNode.nodeDepth=0;
              		cNode.parentNode=Doc;
              		// Setting eNode to Doc makes the root Doc.nextNode, the head of the
              		// document-order chain.
              		eNode=Doc;
      		}
              else{            
               // Attributes still pending belong to the parent, whose '>' has passed. They are
               // stored before cNode moves to the child.
               if(attrCount>0) addAttributes(cNode);
                  tNode.parentNode=cNode;
                  cNode=tNode;
                  cNodeDepth++;
                  cNode.nodeDepth=cNodeDepth;
	       	  cNode.prevSibling=sNode;
              	  if(sNode!=null){
              		sNode.nextSibling=cNode;
              		// The new element starts with no earlier sibling among its own children.
              		sNode=null;
              	  }
      		 }
      		 cNodeName=item;
      	  
      	  	eNode.nextNode=cNode;
              	cNode.prevNode=eNode;
              	eNode=cNode;
          
     	 }
         tagOpen=true;
     }
    	xdataLen=0;
    	tagQualifier=' ';//return tag to none qualified = ' '
    	return ret_val;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
private void appendData(char c) throws InstantiationException{
     // Text, attribute values, comments, CDATA and PI bodies are each limited to 16384 characters.
     // A longer run raises error 0, which prints the default message.
     if(xdataLen>=xdata.length) throwError(0);
     xdata[xdataLen++]=c;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public void output(OutputStream out){

}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public void output(OutputStream out,Node n) throws IOException{
	
     // Uses the platform default charset. The writer is flushed but not closed, so out stays open.
     OutputStreamWriter w = new OutputStreamWriter(out);
     String t = getNodeString((XMLNode)n);
     char[] c = t.toCharArray();
     w.write(c,0,c.length);
     w.flush();
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
void parse(InputStream inStream){
     // Field state is reset first, so one instance can parse one document after another. Parse
     // errors, IO errors and unclosed elements leave Doc null.
     cNode=null; sNode=null; eNode=null; cNodeName="-99N"; cNodeDepth=-99; attrCount=0; xdataLen=0;
     charPos=-1; equalCount=0; curBLK=Xdef.BLK_TAGBEGIN; tagOpen=false; markupPos=0; markCHAR=' '; tagQualifier=' ';
     char xChar; //:: x prefix is for xml character variables
     int blkCount = 0;
     boolean tagDone=false; 
     char[] markup=null;
     xstream = new InputStreamReader(inStream); // Create stream reader for XML source
     xbuf = new char[xBufSize]; // Allocate buffer for XML source stream
     xdata = new char[dataBufSize]; //allocate memory for reading data 16384
     Doc = new XMLNode();
     Doc.nodeType= Node.DOCUMENT_NODE;
     Doc.nodeChr = "#xDocument";
     Doc.nodeData= new Object[Xdef.DOCUMENT_DATA_COUNT];
     Doc.nodeData[Xdef.IDOCUMENT_MODIFIEDCOUNT]= new int[] {1};

     try{
          lineCount=1;
          refreshxBuffer();
          xChar = xbuf[ (pos=0) ]; // Prime the pump
          while (true) { //loop until done
                   if (curBLK == Xdef.BLK_TAGNAME) {
                          // Name start characters are ASCII letters, ':' and '_'. The loop below
                          // also allows digits and '-'.
                          if ((xChar > '@' && xChar < '[') || (xChar > '`' && xChar < '{') || xChar == ':' || xChar == '_') {
                              xdata[0] = xChar;
                              xdataLen = 1;
                              pos++;
                              if(pos>charsRead) refreshxBuffer();
                              xChar = xbuf[pos];

                              while ((xChar > '@' && xChar < '[') || (xChar > '`' && xChar < '{') || (xChar > '/' && xChar <= '9') || xChar == ':' || xChar == '_' || xChar == '-') {
                                         appendData(xChar);
                                         pos++;
                                         if(pos>charsRead) refreshxBuffer();
                                         xChar = xbuf[pos];
                             } //end While
                             // handleTAG picks the next block. It returns BLK_ATTR for an
                             // attribute value, BLK_TAGEND after an end-tag name, BLK_PI for a PI,
                             // and BLK_TAGNAME after a new element name so attribute names can follow.
                             curBLK = handleTAG();
                          }//end If
                          else { curBLK = Xdef.BLK_TAGEND; continue; } // no name here, so the tag must be terminating
                   }// end If Prefix
                   else if (curBLK == Xdef.BLK_ATTR) {
                            // Only '=', whitespace and newlines may appear before the opening
                            // quote; anything else is error 1.
                            while (xChar != '"' && xChar != '\'') { // Find next single or double quote
                                if (xChar == '=') ++equalCount; //more than 1 '=' is invalid
                                else if(xChar == ' ' || xChar == '\t' || xChar == '\r'); // Consume whitespace: ignore
                                else if(xChar == '\n') {++lineCount; charPos=pos;} // Handle newline 
                                else throwError(1);
                                pos++;
                                if(pos>charsRead) refreshxBuffer();                                
                                xChar = xbuf[pos];
                            }//end of While 
                            quoteCHAR = xChar;
                           
                            if (equalCount !=1) throwError(1); // exactly one '=' must precede the value
                            xdataLen=0;
                            tagDone = false;                          
                            while(true){
                                pos++;
                                if(pos>charsRead) refreshxBuffer();
                                xChar = xbuf[pos];
                                if(!tagDone) {
                                   // After the closing quote one more character is read before the
                                   // break, so block 3 starts on the character after the quote.
                                   if(xChar==quoteCHAR){ curBLK=handleAttr(); tagDone=true;}
                                   else{if (xChar=='<') throwError(1);
                                                  else  appendData(xChar);
                                   }
                                }
                                else break;  
                            }//end While
                   }//end If ATTR
                   else if (curBLK == Xdef.BLK_TAGBEGIN) // Searching for initial tag
                        if (xChar == '<') {
                            ++pos;
                            // tagDone is true only for the first pass, so at most one '/', '?' or
                            // '!' after '<' is taken as a qualifier.
                            tagDone = true;
                            curBLK = Xdef.BLK_TAGNAME;
                            while (true) {
                                    if(pos>charsRead) refreshxBuffer();
                                    xChar = xbuf[pos];                                             
                                    if (!tagDone) break;
                                    if (xChar=='/' || xChar=='?') tagQualifier=xChar; //end tag or pi  (? may be declaration if after 'xml'  )
                                    else if (xChar=='!') curBLK = Xdef.BLK_MISC; // BLK MODE 7: CDATA, ENTITY, DOCTYPE. or comment
                                    else break; // tag name starts here
                                    pos++;
                                    tagDone=false;
                            }
                            xdataLen = 0; //initialize data buffer
                            continue;
                        }
                        else {
                               // pos is not advanced here, so the same character comes back on the
                               // next pass and the second sighting raises error 1.
                               if (blkCount >0) throwError(1); 
                               else ++blkCount;
                        } // else           
                   else if (curBLK == Xdef.BLK_TAGEND) { //Terminate TAG
                             tagDone = false;
                             if(xChar == '>') tagDone = false; // Continue searching for character data
                             else if (xChar=='/' || xChar=='?') { tagDone=true; tagQualifier=xChar;}
                             else throwError(1);                               
                             ++pos;
                             while (true) {
                                     if(pos>charsRead) refreshxBuffer();
                                     xChar = xbuf[pos];
                                     if(!tagDone) break;
                                     if(xChar=='>') {++pos; tagDone=false; closeTAG();}                                                
                                     else throwError(1);                                      
                             }
                                   
                             // Reaching '>' with no open tag raises error 2. After "/>" closeTAG
                             // has already popped the element, but tagOpen is still set and is
                             // cleared here.
                             if(tagOpen) {tagOpen=false; xdataLen=0;}//falg no longer open
                             else throwError(2); 
                             
                             curBLK = Xdef.BLK_TEXTDATA; // Look for character data
                   }// If BLK 2                       
                   else if (curBLK == Xdef.BLK_TEXTDATA) { //Seeking Character Data 
                        do {
                            if (xChar == '<') {
                                curBLK = handleChrData();
                                break;
                            }
                            else {
                                appendData(xChar);
                                if (xChar == '\n') {++lineCount; charPos=pos;}
                                pos++;
                                if(pos>charsRead) refreshxBuffer();                                  
                                xChar = xbuf[pos];
                            }// else
                        } while (true);
                   }//Else if BLK 6                           
                  else if (curBLK == Xdef.BLK_CHRDATA) { // special sectional block
                        tagDone=false; // set once the terminating '>' is found
                        short markCount =0;   // count of consecutive markCHAR characters
                        do {
                            // The '>' test uses the count from before this character. "-->" ends a
                            // comment and "]]>" ends a CDATA block because two markCHARs precede
                            // the '>'. A single "->" does not end the block.
                            if (markCount>1) // two or more markCHAR characters precede
                               if (xChar == '>') tagDone= true;// if '>' found, end 
                            if(xChar ==markCHAR) ++markCount;
                            else markCount=0;
                            appendData(xChar);
                            if (xChar == '\n') {++lineCount; charPos=pos;}
                                pos++;
                                if(pos>charsRead) refreshxBuffer();                              
                                xChar = xbuf[pos];                            
                        } while (!tagDone); // loop until terminating character(s) found.

                        if(markCHAR == ']') xdataLen-=3; // a CDATA section's text, without "]]>"
                        curBLK = handleChrData();
                        // Overrides the BLK_TAGBEGIN returned by handleChrData so text after the block
                        // continues as character data.
                        curBLK = Xdef.BLK_TEXTDATA;
                  }//IF BLK 5                          
                  else if (curBLK == Xdef.BLK_MISC) { // current tag begins with '!'. may be CDATA, COMMENT, ENTITY or DOCTYPE 
                        curBLK = Xdef.BLK_CHRDATA;// search for terminating markCHAR      
                        if(xChar =='-') // comment block
                             {markup = commentMarkup; markCHAR = '-';}
                        else if (xChar =='E') // entity block
                                {markup = entityMarkup; curBLK=Xdef.BLK_ENTITY;}
                        else if(xChar =='[') // CDATA block
                             {markup=cdataMarkup; markCHAR=']';}
                        else if (xChar =='D') {markup=doctypeMarkup; curBLK=Xdef.BLK_DOCTYPE1;} // doctype block          
                             else throwError(1); // unknown markup after '!'
                        markupPos = 0;
                        // Last index of the marker. The loop reads one character past the marker
                        // before breaking, so the next block starts on the first character after
                        // it.
                        short markupEnd = (short) (markup.length - 1);
                        while (true) {
                            ++pos;
                            if(pos>charsRead) refreshxBuffer();
                            xChar = xbuf[pos];
                            if(markupPos>markupEnd) break;
                            if (xChar == markup[markupPos]) markupPos++; // Looking for block type markup header. If header char does not match, its an error
                            else throwError(1);
                        }
                        continue;
                  }//else IF BLK 7                           
                  else if (curBLK == Xdef.BLK_ENTITY) { // -Entity block- skip to the quoted value, then expect a closing '>'
                                                  while(xChar!='"' && xChar !='\'')   // Find next single or double quote
                                                  {++pos;
                                                  if(pos>charsRead) refreshxBuffer();                                      
                        xChar = xbuf[pos];}
                        markCHAR=xChar;
                           tagDone=false;
                        // Counts the closing '>' after the quoted value; only whitespace may sit
                        // between them. The pass after the '>' moves on to block 10, which expects
                        // the ']' and '>' that end the internal subset.
                        int occurCount=0;                                    
                        while(true) // Loop to the closing '"' or ''' character, treat as character data
                        { ++pos;
                         if(pos>charsRead) refreshxBuffer();
                         xChar = xbuf[pos];
                          if(!tagDone){ if (xChar == markCHAR) tagDone = true;}// end ATTR
                                                  else //!tagDone
                                                           if(occurCount > 0){ curBLK = Xdef.BLK_DOCTYPE2; break;}  // closing '>' already found
                                                           else //occurCount== 0
                                                                    if (xChar=='>') occurCount++;
                                                                    else // Consume whitespace inside
                                                                             if(xChar == ' ' || xChar == '\t' || xChar == '\r');
                                                                             else // Count Lines
                                                                                      if(xChar == '\n') {++lineCount; charPos=pos;}            
                                                                                      else throwError(1);
                                     } //inner end while

                            
                  }//OUTTER IF BLK 8ENTITY                   
                  else if(curBLK ==Xdef.BLK_DOCTYPE2) { //Finish up: skip to ']', then expect the closing '>'
                        // Until ']' every character other than line breaks is skipped, so
                        // declarations after an entity inside the subset are not parsed. After ']'
                        // only whitespace may precede the '>'. The pass after it breaks with xChar
                        // on the next character.
                        tagDone=false;
                         int occurCount=0;                                  
                        while(true)
                        {
                        if (tagDone) {
                                 if (occurCount> 0) break;
                                 if (xChar == markCHAR) occurCount++;
                                    else //match not found
                                       if(markCHAR == '>' && (xChar == ' ' || xChar =='\t' || xChar=='\r' || xChar=='\n')) // whitespace allowed before the closing '>'
                                             {if (xChar=='\n') {++lineCount; charPos=pos;}           // always count lines
                                        }
                                    else throwError(1); // expected terms not met so must be error
                        }
                        else if (xChar != ' ' && xChar != '\t' && xChar != '\r') {
                                 if (xChar=='\n') {++lineCount; charPos=pos;}
                                 else if (xChar==']') { markCHAR='>'; curBLK=Xdef.BLK_TAGBEGIN; tagDone=true; }
                        }
                                 pos++;
                                 if(pos>charsRead) refreshxBuffer();
                                 xChar = xbuf[pos];
                    }//WHILE LOOP
                 }//else if BLK 10          
                       // Found DOC TYPE. Seek '[' for an internal subset or '>' for the end
                       else if (curBLK==Xdef.BLK_DOCTYPE1)
                       { tagDone=false;
 
                                                   do {
              // '[' opens an internal subset handled by block 10. A plain '>' ends the doctype and
              // returns to tag search.
              if(xChar=='[') { curBLK=Xdef.BLK_DOCTYPE2; tagDone=true; }
                          else if(xChar=='>'){ curBLK=Xdef.BLK_TAGBEGIN; tagDone=true;}
                                  pos++;
                                  if(pos>charsRead) refreshxBuffer();                                   
                                  xChar = xbuf[pos];
                    } while (!tagDone);
                   }//Else DOC Type 9
                   //  Found PI block. PI blocks not otherwise handled by '<' block
                   else if (curBLK==Xdef.BLK_PI){ tagDone=false; 
                                    int occurCount=0; 
                                     do{                           
                                // '>' ends the PI only right after a '?'; occurCount counts
                                // consecutive '?'.
                                if (occurCount>0 && xChar=='>') tagDone=true; 
                                else if (xChar=='?')  ++occurCount;
                                           else  occurCount=0;
                          
                          appendData(xChar);
                          pos++;
                                 if(pos>charsRead) refreshxBuffer();                                   
                                  xChar = xbuf[pos];
                         }while (!tagDone); //Find PI end tag                         
 
                          curBLK=handleChrData(); //read decl if any
                          // handleTAG set tagOpen for the PI target, and a PI never goes through
                          // block 2, so it is cleared here.
                          tagOpen=false;
                     }//PI block BLK 11
                         // Runs after every block that does not continue. Whitespace between a '>'
                         // and text is skipped here, so leading whitespace of character data is
                         // dropped while trailing whitespace is kept.
                         while(true){
                if (xChar==' ' || xChar=='\t' || xChar=='\r') {pos++; if (pos>charsRead) {refreshxBuffer(); } xChar = xbuf[pos] ;}            
                        else if(xChar=='\n') {++lineCount; charPos=pos; pos++; if(pos>charsRead) {refreshxBuffer();} xChar = xbuf[pos];}
                        else break;
                }
                
          } // MAIN LOOP          
   } // try
   catch (IOException ioe){
          System.out.println(ioe.toString());
          Doc=null;
   } // catch IOException
   catch (ArrayIndexOutOfBoundsException index){
           // Running off the end of input lands here. If an element is still open, or no root
           // element was read, the document is rejected. Otherwise the root is kept and the link
           // between Doc and the first node of the document-order chain is cleared.
           if(cNodeDepth >= 0 || Doc.nextNode == null) {System.out.println("Parser Error: Document is not well-formed");Doc=null;}
           else {Doc.nextNode.prevNode=null; Doc.nextNode=null;}
   }
   catch(InstantiationException e) {
	   	Doc = null;
   }
} // parse

//*****************************************************************
//*****************************************************************
//*****************************************************************
public Document parseFile(String xmlSource){
	
     // Exceptions are printed rather than thrown, and the returned Doc is null when parse failed.
     FileInputStream fStream=null;
     try{
          long mst = System.currentTimeMillis();// measure the time
          fStream = new FileInputStream(xmlSource);
          parse(fStream);
          System.out.println(">>> Parsed file: " + xmlSource + " in " + (System.currentTimeMillis()- mst) + " ms");
          fStream.close();
    }
    catch(Exception ex){
          System.out.println(ex.toString());
          Doc=null; // a failed call never returns an earlier document
          try{ if(fStream!=null) fStream.close(); } catch(IOException e){}
    }
    return Doc;
		
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public Document parseStream(InputStream inStream){
	
     parse(inStream);
     
     return Doc;
}
//*****************************************************************
//*****************************************************************
//*****************************************************************
public Document parseString(String s){
     return null;
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
void refreshxBuffer() throws IOException{
	
     // Rebases the last-newline position onto the new buffer so column numbers continue across the
     // refill. With charPos 8000 and pos 8192 this gives -192, so the first character of the new
     // buffer reports column 192.
     charPos=charPos-pos;
     pos=0;
     do{// retry when 0 characters are read
         // charsRead is the index of the last valid character, not a count, which is why every
         // caller refills when pos > charsRead. A read of zero characters gives -1 and is retried.
         charsRead = xstream.read(xbuf,0,xBufSize) -1;// index of the last character read
     }while (charsRead==-1);
     
    // A read of -1 at end of stream leaves charsRead at -2. The empty buffer makes the next
    // xbuf[pos] throw ArrayIndexOutOfBoundsException, which parse treats as the end of input.
    if (charsRead < -1 )xbuf=new char[0]; // end of stream: next access ends the parse
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
public void saveXML(String filePath) {
	
	
}

//*****************************************************************
//*****************************************************************
//*****************************************************************
void throwError(int errCode) throws InstantiationException{
     // The column is the distance from the last newline seen in xbuf.
     String location = " line " + lineCount + " char " + (pos - charPos);
     switch(errCode) {
          case 1:
               System.out.println("Malformed Document Error: Invalid Character at"+ location);
               break;
         case 2:
             System.out.println("Null Tag Name at" + location);
             break;
         case 3:
             System.out.println("Parse Error: Attempt to create more than one root element");
             break;
         default:
             System.out.println("Parse Error at"+ location);
    }
     // Every call ends here, so code after a throwError call in the same branch runs only when no
     // error was raised.
     throw new InstantiationException(); // Signal the parse error to the caller 
}
}
