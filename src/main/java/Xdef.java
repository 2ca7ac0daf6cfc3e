public class Xdef {
	
	static final short
		BLK_TAGBEGIN = 1,
		BLK_TAGEND = 2,
		BLK_TAGNAME = 3,
		BLK_ATTR = 4,
		BLK_CHRDATA = 5,
		BLK_TEXTDATA = 6,
		BLK_MISC = 7,
		BLK_ENTITY = 8,
		BLK_DOCTYPE1 = 9,
		BLK_DOCTYPE2 = 10,
		BLK_PI = 11;
	
	public static final int ARRAY_RESIZE = 5,
		MAX_ATTRIBUTES = 256;

	// Misc Node Constants
	public static final short NODELIST_ELEMENTS = 1095,
		NODELIST_CHILDREN = NODELIST_ELEMENTS+1,
		NAMEDNODEMAP_ATTR = NODELIST_ELEMENTS+2;
		
	// Document Node Data
	public static final short DOCUMENT_DATA_COUNT = 5,
		IDOCUMENT_ROOT = 0,
		IDOCUMENT_MODIFIEDCOUNT = 1;

	// DocType Node Data
	public static final short DOCTYPE_DATA_COUNT = 5,
		IDOCTYPE_NAME = 1;
		
	// Element Node Data
	public static final short ELEMENT_DATA_COUNT = 5,
		IELEMENT_ATTRCOUNT = 1,
		IELEMENT_ATTRNAME = 2,
		IELEMENT_ATTRVALUE = 3;

	// DocumentFragment Node Data
	public static final short DOCFRAGMENT_DATA_COUNT = 5;
	
	// Text Node Data
	public static final short TEXT_DATA_COUNT = 5,
		ITEXT_DATA = 1;
		
	// Comment Node Data
	public static final short COMMENT_DATA_COUNT = 5,
		ICOMMENT_DATA = 1;
		
	// CDATASection Node Data
	public static final short CDATA_DATA_COUNT = 5,
		ICDATA_DATA = 1;

	// PI Node Data
	public static final short PI_DATA_COUNT = 5,
		IPI_TARGET = 1,
		IPI_DATA = 2;
	
	// Attr Node Data
	public static final short ATTR_DATA_COUNT = 5,
		IATTR_NAME = 1,
		IATTR_VALUE = 2,
		IATTR_SPECIFIED = 3;
	
	// EntityReference Data
	public static final short ENTITYREF_DATA_COUNT = 5,
		IENTITYREF_ENAME = 1,
		IENTITYREF_ENTITY = 2;
	
	// Entity Data
	public static final short IENTITY_NAME = 1,
		IENTITY_VALUE = 2,
		
	// Notation Data
		INOTATION_NAME = 1,
		INOTATION_PUBLICID = 2,
		INOTATION_SYSTEMID = 3;
		
}
