/*
 * Holds the integer error codes that the framework's modules and managers report, plus one static
 * helper that formats a not-found message. Every member is static and the class keeps no instance
 * state, so callers read the constants directly and call the helper without creating an object.
 * Codes are eight-digit literals grouped by area. A block value, usually ending in 000, is
 * followed by its specific codes counting up from 001. The package-private values at the top mark
 * the leading digits each area uses. No value is computed from another, so each code stands on its
 * own.
 */
package oz.framework.errorcode;

/**
 * Error codes used by the OZ framework modules and managers,
 * with a helper for building common error messages.
 */
public class OZErrorCode {

	/**
	 * Package-private area bases, readable only from classes in oz.framework.errorcode. Each is
	 * ten million plus a multiple of one hundred thousand, so 10100000 marks the area whose public
	 * codes begin with 101, such as 10101001 below. Nothing in this class adds these bases to
	 * other values, so they only document and reserve ranges; changing one moves no other code.
	 */
	static final int MDUL_DM					= 10100000;

	/**
	 * Manager areas follow in steps of 100000. The connection pool owns 102xxxxx and the cache
	 * owns 103xxxxx, matching the public MNGR_CONNPOOL_CONFIG block at 10201000 and
	 * MNGR_CACHE_GENERAL at 10301000 further down.
	 */
	static final int MNGR_CONNPOOL				= 10200000;
	static final int MNGR_CACHE					= 10300000;

	static final int MNGR_MONITOR				= 10400000;
	static final int MNGR_LOG					= 10500000;

	/**
	 * The repository area 106xxxxx is split into many thousand-sized sub-areas below, from
	 * MNGR_REPOSITORY_DATAHANDLE at 10601000 up to MNGR_REPOSITORY_GENERAL at 10611002.
	 */
	static final int MNGR_REPOSITORY			= 10600000;

	static final int MNGR_SECURITY				= 10700000;

	static final int GEN_ETCETERA				= 10800000;
	static final int COMMON_PROTOCOL			= 10900000;
	/**
	 * MDUL_LICENSE at 11000000 shares no leading digits with the seven-digit license detail values
	 * just below. The public license manager codes later in the class use the separate 13001xxx
	 * range.
	 */
	static final int MDUL_LICENSE				= 11000000;

	static final int MNGR_USL					= 11100000;

	static final int REPOSITORY_AGENT			= 11200000;



	/**
	 * The license detail values are package-private and written as plain literals, not as offsets
	 * from MDUL_LICENSE. Neighbouring XML check values differ by 256, so each failed check (IP,
	 * date, OS, key) keeps its own distinct value.
	 */
	static final int MDUL_LICENSE_FILENOTFOUND 		= 6295552;
	static final int MDUL_LICENSE_XML				= 6299648;
	static final int MDUL_LICENSE_XML_IP			= 6299904;		// (FAIL THE VALIDATION OF IP)
	static final int MDUL_LICENSE_XML_DATE			= 6300160;		// (FAIL THE VALIDATION OF DATE)
	static final int MDUL_LICENSE_XML_OS			= 6300416;		// (FAIL THE VALIDATION OF OS)
	static final int MDUL_LICENSE_XML_KEY			= 6300672;		// (FAIL THE VALIDATION OF KEY)
	/**
	 * The property-file checks mirror the XML checks one for one, and each value is 4096 above its
	 * XML counterpart. For example, the XML IP check is 6299904 and the property IP check is
	 * 6304000.
	 */
	static final int MDUL_LICENSE_PROPS				= 6303744;
	static final int MDUL_LICENSE_PROPS_IP			= 6304000;		// (FAIL THE VALIDATION OF IP)
	static final int MDUL_LICENSE_PROPS_DATE		= 6304256;		// (FAIL THE VALIDATION OF DATE)
	static final int MDUL_LICENSE_PROPS_OS			= 6304512;		// (FAIL THE VALIDATION OF OS)
	static final int MDUL_LICENSE_PROPS_KEY			= 6304768;		// (FAIL THE VALIDATION OF KEY)


	/* Data Module 표준 */
	public static final int MDUL_DM_GENERAL							= 10101000;
	/**
	 * Public codes are compile-time constants, so Java copies their values into every class that
	 * reads them. After a value here changes, each class that uses it must be recompiled, or it
	 * keeps the old number. The general data-module codes count up by one from their base
	 * 10101000, running from 10101001 to 10101019.
	 */
	public static final int MDUL_DM_GENERAL_CREATE_MODULE			= 10101001;
	public static final int MDUL_DM_GENERAL_SEND_MODULE				= 10101002;
	public static final int MDUL_DM_GENERAL_NO_DATASET_NAME			= 10101003;
	public static final int MDUL_DM_GENERAL_WRONG_PARAM_SYNTAX		= 10101004;		
	public static final int MDUL_DM_GENERAL_DYNAMIC_FIELDINFO		= 10101005;		
	public static final int MDUL_DM_GENERAL_READ_FROM_RESULTSET		= 10101006;
	public static final int MDUL_DM_GENERAL_WRITE_IN_BUFFER			= 10101007;
	public static final int MDUL_DM_GENERAL_SCRIPT_COMPLIE			= 10101008;
	public static final int MDUL_DM_GENERAL_HTTP_URL_READ			= 10101009;
	public static final int MDUL_DM_GENERAL_HTTP_INVALID_URL		= 10101010;
	public static final int MDUL_DM_GENERAL_FILE_NOT_FOUND			= 10101011;
	public static final int MDUL_DM_GENERAL_FILE_IOERROR			= 10101012;
	public static final int MDUL_DM_GENERAL_NO_PARAM_VALUE			= 10101013;
	public static final int MDUL_DM_GENERAL_MESSAGE_SETTING			= 10101014;
	public static final int MDUL_DM_GENERAL_HTTP_SESSION_NOT_FOUND	= 10101015;
	public static final int MDUL_DM_GENERAL_INPUTSTREAM_IOERROR		= 10101016;
	public static final int MDUL_DM_GENERAL_OUTPUTSTREAM_IOERROR	= 10101017;
	public static final int MDUL_DM_GENERAL_READER_IOERROR			= 10101018;
	public static final int MDUL_DM_GENERAL_WRITER_IOERROR			= 10101019;


	// DM : Module : RDB

	public static final int MDUL_DM_RDB								= 10102000;
	/**
	 * RDB codes sit in 10102xxx. The three CONNECTION codes take 001 to 003, statement and query
	 * creation follow, then execution, and NO_CONNECTION closes the block at 10102008.
	 */
	public static final int MDUL_DM_RDB_CONNECTION_BY_ALIAS			= 10102001;
	public static final int MDUL_DM_RDB_CONNECTION_NOR				= 10102002;
	public static final int MDUL_DM_RDB_CONNECTION_ETC				= 10102003;
	public static final int MDUL_DM_RDB_CREATE_PREPARE_STMT			= 10102004;
	public static final int MDUL_DM_RDB_CREATE_STATEMENT			= 10102005;
	public static final int MDUL_DM_RDB_CREATE_PREPARED_QUERY		= 10102006;
	public static final int MDUL_DM_RDB_EXECUTE_QUERY				= 10102007;
	public static final int MDUL_DM_RDB_NO_CONNECTION				= 10102008;


	/* UDS Module */
	public static final int MDUL_DM_UDS 							= 10103000;
	/**
	 * The UDS and MSI blocks give their first four codes the same names in the same order:
	 * NO_CLASS, CLASS_ILACCESS, STORE_CREATE and STORE_INVOKE. So 10103001 and 10104001 carry
	 * matching names in the two areas, and the blocks differ only from the fifth code on.
	 */
	public static final int MDUL_DM_UDS_NO_CLASS					= 10103001;
	public static final int MDUL_DM_UDS_CLASS_ILACCESS				= 10103002;
	public static final int MDUL_DM_UDS_STORE_CREATE				= 10103003;
	public static final int MDUL_DM_UDS_STORE_INVOKE				= 10103004;
	public static final int MDUL_DM_UDS_NO_RESULTSET				= 10103005;
	public static final int MDUL_DM_UDS_CREATE_UDS_RESULTSET		= 10103006;
	public static final int MDUL_DM_UDS_NOT_INIT_YET				= 10103007;

	/* MSI Module */
	public static final int MDUL_DM_MSI		 						= 10104000;
	public static final int MDUL_DM_MSI_NO_CLASS					= 10104001;
	public static final int MDUL_DM_MSI_CLASS_ILACCESS				= 10104002;
	public static final int MDUL_DM_MSI_STORE_CREATE				= 10104003;
	public static final int MDUL_DM_MSI_STORE_INVOKE				= 10104004;
	public static final int MDUL_DM_MSI_NO_IMPL						= 10104005;

	/* SAP RFC Connect */

	public static final int MDUL_DM_SAP		 						= 10105000;
	/**
	 * SAP connection codes run 10105001 to 10105004. They are separate values from the MNGR_SAP_*
	 * codes in 16001xxx further down, so matching one set does not match the other.
	 */
	public static final int MDUL_DM_SAP_CONNECT						= 10105001;
	public static final int MDUL_DM_SAP_FAIL_TO_CREATE_FUNCTION		= 10105002;
	public static final int MDUL_DM_SAP_FAIL_TO_CREATE_REPOSITORY	= 10105003;
	public static final int MDUL_DM_SAP_NULL_SID	                = 10105004;

	// DM : Module : Group
	
	public static final int MDUL_DM_GROUP							= 10106000;
	/**
	 * Group codes run 10106001 to 10106005 under the base 10106000.
	 */
	public static final int MDUL_DM_GROUP_NO_SOURCESET				= 10106001;
	public static final int MDUL_DM_GROUP_READ_FROM_SOURCESET		= 10106002;
	public static final int MDUL_DM_GROUP_SAME_SOURCE_MASTER		= 10106003;
	public static final int MDUL_DM_GROUP_SOURCEFIELD_CALC			= 10106004;
	public static final int MDUL_DM_GROUP_SOURCESET_BIND			= 10106005;

	// DM : Module : CONVERTER

	public static final int MDUL_DM_CONVERT							= 10107000;
	/**
	 * The converter and HTTP blocks each define only one specific code, so 10107001 and 10108001
	 * are the only values past their bases 10107000 and 10108000.
	 */
	public static final int MDUL_DM_CONVERT_I_HC_TRANCE				= 10107001;
	
	// DM : Module : HTTP

	public static final int MDUL_DM_HC								= 10108000;
	public static final int MDUL_DM_HC_READ_AGENT					= 10108001;

	// DM : Module : CSV

	public static final int MDUL_DM_CSV								= 10109000;
	/**
	 * CSV codes run 10109001 to 10109005 and include their own FILE_IOERROR. It is a different
	 * value from the general data-module FILE_IOERROR at 10101012.
	 */
	public static final int MDUL_DM_CSV_UNSUPPORTED_ENCODE			= 10109001;
	public static final int MDUL_DM_CSV_READ_DATA					= 10109002;
	public static final int MDUL_DM_CSV_NO_FIELDINFO				= 10109003;
	public static final int MDUL_DM_CSV_CHECK_ERROR				= 10109004;
	public static final int MDUL_DM_CSV_FILE_IOERROR				= 10109005;

	// DM : Module : XML

	public static final int MDUL_DM_XML 							= 10110000;
	/**
	 * XML module codes run 10110001 to 10110006. Their base 10110000 is the tenth thousand-sized
	 * block after 10101000 in the data-module area.
	 */
	public static final int MDUL_DM_XML_NO_ELEMENT_TO_SETNAME		= 10110001;
	public static final int MDUL_DM_XML_READ_DOC					= 10110002;
	public static final int MDUL_DM_XML_INVALID_FORMAT				= 10110003;
	public static final int MDUL_DM_XML_PARSE_ERROR					= 10110004;
	public static final int MDUL_DM_XML_MAKE_PARSER					= 10110005;
	public static final int MDUL_DM_XML_STORE_INIT_ERROR			= 10110006;

	/*Param Module 표준 */
	public static final int MDUL_DM_PARAMLOADER						= 10120000;
	/**
	 * From here the data-module area moves in steps of 10000. The parameter loader base is
	 * 10120000 and its codes run 10120001 to 10120005. Its last two names match the XML block's
	 * PARSE_ERROR and MAKE_PARSER, but the values are different.
	 */
	public static final int MDUL_DM_PARAMLOADER_NOFILE				= 10120001;
	public static final int MDUL_DM_PARAMLOADER_READ				= 10120002;
	public static final int MDUL_DM_PARAMLOADER_INVALID_FORM		= 10120003;
	public static final int MDUL_DM_PARAMLOADER_PARSE_ERROR			= 10120004;
	public static final int MDUL_DM_PARAMLOADER_MAKE_PARSER			= 10120005;

	/**
	 * The parameter codes start at 10130001, and no constant is declared for 10130000. Names must
	 * be used exactly as written, since only the spelling shown here compiles.
	 */
	public static final int MODUL_DM_PARAMETER_NODATASET			= 10130001;
	public static final int MODUL_DM_PARAMETER_STATEEMPTY			= 10130002;
	public static final int MODUL_DM_PARAMETER_NOFIELD				= 10130003;
	public static final int MODUL_DM_PARAMETER_INVALID_TYPE			= 10130004;

	/**
	 * NULL_VALUE continues the same range at 10130005, directly after INVALID_TYPE.
	 */
	public static final int MODUL_DM_PARAMETER_NULL_VALUE			= 10130005;



	/* Loader 표준 */
	public static final int MODUL_LOADER_NOFILE						= 10140001;
	/**
	 * Loader codes run 10140001 to 10140003 with no base constant, following the parameter range
	 * at the next step of 10000.
	 */
	public static final int MODUL_LOADER_FILE_IOERROR				= 10140002;
	public static final int MODUL_LOADER_INVALID_XML				= 10140003;


	/* Dataset 표준 */
	public static final int MODUL_DM_NULL_DATASET					= 10150001;
	/**
	 * Dataset codes run 10150001 to 10150003, again without a declared base.
	 */
	public static final int MODUL_DM_DATASET_NULL_FIELD				= 10150002;
	public static final int MODUL_DM_FIELD_VALUE_DOTPOINT	        = 10150003;

	/**
	 * General module codes run 10160001 to 10160005. UNKNOWN_ERROR is the last value in this
	 * range.
	 */
	public static final int MODUL_GENERAL_WRITE_CONFFILE			= 10160001;
	public static final int MODUL_GENERAL_ISDIRECTORY				= 10160002;
	public static final int MODUL_GENERAL_DIRECTORY_CREATE			= 10160003;
	public static final int MODUL_GENERAL_NETWORK_IOERROR			= 10160004;
	public static final int MODUL_GENERAL_UNKNOWN_ERROR			= 10160005;

	/**
	 * XML parser codes run 10170001 to 10170003. They are the last data-module range in the
	 * 101xxxxx area.
	 */
	public static final int MODUL_XMLPARSER_CLASSNOTFOUND			= 10170001;
	public static final int MODUL_XMLPARSER_SAXERROR				= 10170002;
	public static final int MODUL_XMLPARSER_DOMERROR				= 10170003;


	//	MNGR_CONNPOOL 
	public static final int MNGR_CONNPOOL_CONFIG					= 10201000;
	/**
	 * Connection-pool configuration codes run 10201001 to 10201004 under the base 10201000.
	 */
	public static final int MNGR_CONNPOOL_CONFIG_SAVE				= 10201001;
	public static final int MNGR_CONNPOOL_CONFIG_ADDPOOL			= 10201002;
	public static final int MNGR_CONNPOOL_CONFIG_REMOVEPOOL			= 10201003;
	public static final int MNGR_CONNPOOL_CONFIG_DBTMPL			= 10201004;

	/* MNGR_CACHE */
	public static final int MNGR_CACHE_GENERAL 						= 10301000;
	/**
	 * Cache codes sit under 10301000, and 10301003 is not assigned in this class. CONFIGURE
	 * therefore takes 10301004, and the cache-file codes follow at 005 to 007.
	 */
	public static final int MNGR_CACHE_GENERAL_NOFILE				= 10301001;
	public static final int MNGR_CACHE_GENERAL_READ_CONFFILE		= 10301002;
	public static final int MNGR_CACHE_GENERAL_CONFIGURE			= 10301004;
	public static final int MNGR_CACHE_GENERAL_MAKE_CACHEFIlE		= 10301005;
	public static final int MNGR_CACHE_GENERAL_NO_CACHEFILE			= 10301006;
	public static final int MNGR_CACHE_GENERAL_READ_CACHEFILE		= 10301007;

	/* MNGR_MONITOR */
	public static final int MNGR_MONITOR_GENERAL					= 10401000;
	/**
	 * Monitor codes run 10401001 to 10401004, covering log-file and configuration-file access.
	 */
	public static final int MNGR_MONITOR_GENERAL_NO_LOGFILE			= 10401001;
	public static final int MNGR_MONITOR_GENERAL_READ_LOGFILE		= 10401002;
	public static final int MNGR_MONITOR_GENERAL_NO_CONFILE			= 10401003;
	public static final int MNGR_MONITOR_GENERAL_READ_CONFILE		= 10401004;

	/* MNGR_LOG */
	public static final int MNGR_LOG_GENERAL						= 10501000;
	/**
	 * Log manager codes run 10501001 to 10501005 under the base 10501000.
	 */
	public static final int MNGR_LOG_GENERAL_READ_CONF_FILE			= 10501001;
	public static final int MNGR_LOG_GENERAL_READ_CONFIGRATION		= 10501002;
	public static final int MNGR_LOG_GENERAL_SAVE_CONF_FILE			= 10501003;
	public static final int MNGR_LOG_GENERAL_NO_LOGFILE				= 10501004;
	public static final int MNGR_LOG_GENERAL_READ_LOGFILE			= 10501005;

	/* MNGR_REPOSITORY */
	public static final int MNGR_REPOSITORY_DATAHANDLE				= 10601000;
	/**
	 * Repository data-handle codes are 10601001 and 10601002.
	 */
	public static final int MNGR_REPOSITORY_DATAHANDLE_INT_VALUE	= 10601001;
	public static final int MNGR_REPOSITORY_DATAHANDLE_CLOSE_STMT	= 10601002;


	public static final int MNGR_REPOSITORY_DB						= 10602000;
	/**
	 * Repository DB codes run 10602001 to 10602005.
	 */
	public static final int MNGR_REPOSITORY_DB_INSERT				= 10602001;
	public static final int MNGR_REPOSITORY_DB_DELETE				= 10602002;
	public static final int MNGR_REPOSITORY_DB_UPDATE				= 10602003;
	public static final int MNGR_REPOSITORY_DB_EMPTY_ALIAS			= 10602004;
	public static final int MNGR_REPOSITORY_DB_FAIL_TO_CONN			= 10602005;




	/**
	 * The file sub-area declares only its base 10603000, so no more specific file code exists in
	 * this class.
	 */
	public static final int MNGR_REPOSITORY_FILE					= 10603000;

	public static final int MNGR_REPOSITORY_GROUP					= 10604000;
	/**
	 * Group repository codes run 10604001 to 10604012 with no gaps.
	 */
	public static final int MNGR_REPOSITORY_GROUP_GETID				= 10604001;
	public static final int MNGR_REPOSITORY_GROUP_CREATE			= 10604002;
	public static final int MNGR_REPOSITORY_GROUP_DELETE			= 10604003;
	public static final int MNGR_REPOSITORY_GROUP_UPDATENAME		= 10604004;
	public static final int MNGR_REPOSITORY_GROUP_UPDATEADMIN		= 10604005;
	public static final int MNGR_REPOSITORY_GROUP_UPDATE_PARENT		= 10604006;
	public static final int MNGR_REPOSITORY_GROUP_REMOVE_ADMIN		= 10604007;
	public static final int MNGR_REPOSITORY_GROUP_GET_INFO			= 10604008;
	public static final int MNGR_REPOSITORY_GROUP_GET_CHILD_INFO	= 10604009;
	public static final int MNGR_REPOSITORY_GROUP_GET_PARENT_INFO	= 10604010;
	public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY	= 10604011;
	public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM		= 10604012;

	
	public static final int MNGR_REPOSITORY_USER					= 10605000;
	/**
	 * The user sub-area is the largest, counting from 10605001 to 10605038 with no gaps. Several
	 * names here lack USER, such as MNGR_REPOSITORY_DELETE and MNGR_REPOSITORY_MOVE_GROUP_GUEST,
	 * yet their values still fall in 10605xxx. The value, not the name prefix, tells which
	 * sub-area a code belongs to.
	 */
	public static final int MNGR_REPOSITORY_USER_CREATE				= 10605001;
	public static final int MNGR_REPOSITORY_USER_NO_PWD				= 10605002;
	public static final int MNGR_REPOSITORY_USER_PWD_SHORT			= 10605003;
	public static final int MNGR_REPOSITORY_USER_NO_NAME			= 10605004;
	public static final int MNGR_REPOSITORY_USER_EXIST_NAME			= 10605005;
	public static final int MNGR_REPOSITORY_USER_FAIL_SAME			= 10605006;
	public static final int MNGR_REPOSITORY_DELETE					= 10605007;
	public static final int MNGR_REPOSITORY_DELETE_ADMIN			= 10605008;
	public static final int MNGR_REPOSITORY_USER_SESSIONID			= 10605009;
	public static final int MNGR_REPOSITORY_USER_UPDATENAME			= 10605010;
	public static final int MNGR_REPOSITORY_USER_UPDATEPWD			= 10605011;
	public static final int MNGR_REPOSITORY_USER_CHECKPWD			= 10605012;
	public static final int MNGR_REPOSITORY_USER_LOGOUT				= 10605013;
	public static final int MNGR_REPOSITORY_USER_LOGIN				= 10605014;
	public static final int MNGR_REPOSITORY_USER_CHECK_LOGIN		= 10605015;
	public static final int MNGR_REPOSITORY_USER_ENABLELOGIN		= 10605016;
	public static final int MNGR_REPOSITORY_USER_DISABLELOGIN		= 10605017;
	public static final int MNGR_REPOSITORY_USER_CHANG_DESC			= 10605018;
	public static final int MNGR_REPOSITORY_USER_GET_DESC			= 10605019;
	public static final int MNGR_REPOSITORY_USER_IS_CHECKOUT		= 10605020;
	public static final int MNGR_REPOSITORY_DELETE_GUEST            = 10605021;

	public static final int MNGR_REPOSITORY_MOVE_GROUP_GUEST        = 10605022;
	public static final int MNGR_REPOSITORY_MOVE_GROUP_ADMIN        = 10605023;
	public static final int MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS	= 10605024;
	public static final int MNGR_REPOSITORY_USER_NOT_EXISTS			= 10605025;
	public static final int MNGR_REPOSITORY_USER_DELETE				= 10605026;
	public static final int MNGR_REPOSITORY_USER_ADD_GROUP          = 10605027;
	public static final int MNGR_REPOSITORY_USER_REMOVE_GROUP       = 10605028;
	public static final int MNGR_REPOSITORY_USER_GET_INFO           = 10605029;
	public static final int MNGR_REPOSITORY_USER_CHECK_PWD			= 10605030;
	public static final int MNGR_REPOSITORY_USER_LIST_IN_GROUP		= 10605031;
	public static final int MNGR_REPOSITORY_USER_GET_ID				= 10605032;
	public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY = 10605033;
	public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM = 10605034;
	public static final int MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN = 10605035;
	public static final int MNGR_REPOSITORY_USER_GET_IS_CATEGORY_ADMIN = 10605036;
	public static final int MNGR_REPOSITORY_USER_GET_IS_ITEM_ADMIN = 10605037;

	public static final int MNGR_REPOSITORY_MOVE_GROUP_EVERYBODY    = 10605038;

	public static final int MNGR_REPOSITORY_XXX						= 0;

	public static final int MNGR_REPOSITORY_ITEM					= 10606000;
	/**
	 * Item codes run from 10606001 to 10606034 with no gaps. FAIL_TO_DISTRIBUTE and ITEMPATH_ERROR
	 * carry no ITEM_ part but still sit inside this range.
	 */
	public static final int MNGR_REPOSITORY_ITEM_CREATE 			= 10606001;
	public static final int MNGR_REPOSITORY_ITEM_DELETE				= 10606002;
	public static final int MNGR_REPOSITORY_ITEM_DIRECT				= 10606003;
	public static final int MNGR_REPOSITORY_ITEM_GET				= 10606004;
	public static final int MNGR_REPOSITORY_ITEM_EXIST_CHECK        = 10606005;
	public static final int MNGR_REPOSITORY_ITEM_UPDATE				= 10606006;
	public static final int MNGR_REPOSITORY_ITEM_UPDATE_DIRECT		= 10606007;
	public static final int MNGR_REPOSITORY_ITEM_UPDATENAME			= 10606008;
	public static final int MNGR_REPOSITORY_ITEM_GETID				= 10606009;
	public static final int MNGR_REPOSITORY_ITEM_CHANGE_CATEGORY	= 10606010;
	public static final int MNGR_REPOSITORY_ITEM_CHECKIN			= 10606011;		
	public static final int MNGR_REPOSITORY_ITEM_CHECKOUT			= 10606012;
	public static final int MNGR_REPOSITORY_ITEM_UNDO_CHECKOUT		= 10606013;
	public static final int MNGR_REPOSITORY_ITEM_ROLLBACK			= 10606014;
	public static final int MNGR_REPOSITORY_ITEM_SPEC_VER           = 10606015;
	public static final int MNGR_REPOSITORY_ITEM_CLR_HISTORY        = 10606016;
	public static final int MNGR_REPOSITORY_ITEM_HISTORY_LIST       = 10606017;
	public static final int MNGR_REPOSITORY_ITEM_LINK_ALREADY_EXISTS = 10606018;
	public static final int MNGR_REPOSITORY_ITEM_MOVE_ORG_ITEM_NOT_EXISTS = 10606019;
	public static final int MNGR_REPOSITORY_ITEM_LINK_TO_CATEGORY = 10606020;
	public static final int MNGR_REPOSITORY_ITEM_REMOVE_FROM_CATEGORY = 10606021;
	public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_USER = 10606022;
	public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_GROUP = 10606023;
	public static final int MNGR_REPOSITORY_ITEM_ADD_ADMIN = 10606024;
	public static final int MNGR_REPOSITORY_ITEM_REMOVE_ADMIN = 10606025;
	public static final int MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION = 10606026;
	public static final int MNGR_REPOSITORY_ITEM_GET_BY_VERSION = 10606027;
	public static final int MNGR_REPOSITORY_ITEM_GET_INFO       = 10606028;
	public static final int MNGR_REPOSITORY_ITEM_GET_ODI_OBJ    = 10606029;
	public static final int MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE = 10606030;
	public static final int MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE  = 10606031;
	public static final int MNGR_REPOSITORY_ITEM_NOT_FOUND      = 10606032;
	public static final int MNGR_REPOSITORY_ITEM_IO_ERROR       = 10606033;
	public static final int MNGR_REPOSITORY_ITEMPATH_ERROR       = 10606034;
		
	public static final int MNGR_REPOSITORY_CATEGORY				= 10607000;
	/**
	 * Category codes run 10607001 to 10607017 under the base 10607000.
	 */
	public static final int MNGR_REPOSITORY_CATEGORY_CREATE			= 10607001;
	public static final int MNGR_REPOSITORY_CATEGORY_DELETE			= 10607002;
	public static final int MNGR_REPOSITORY_CATEGORY_GETID			= 10607003;
	public static final int MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY= 10607004;
	public static final int MNGR_REPOSITORY_CATEGORY_EXIST_CHECK    = 10607005;
	public static final int MNGR_REPOSITORY_CATEGORY_UPDATENAME     = 10607006;
	public static final int MNGR_REPOSITORY_CATEGORY_OVER_VIEW      = 10607007;
	public static final int MNGR_REPOSITORY_CATEGORY_PARENT_NOT_EXISTS = 10607008;
	public static final int MNGR_REPOSITORY_CATEGORY_ALREADY_EXISTS = 10607009;
	public static final int MNGR_REPOSITORY_CATEGORY_ADD_ADMIN = 10607010;
	public static final int MNGR_REPOSITORY_CATEGORY_REMOVE_ADMIN = 10607011;
	public static final int MNGR_REPOSITORY_CATEGORY_GET_CHILD = 10607012;
	public static final int MNGR_REPOSITORY_CATEGORY_GET_INFO = 10607013;
	public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_USER = 10607014;
	public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_GROUP = 10607015;
	public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST = 10607016;	
	public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_COUNT = 10607017;
	
	public static final int MNGR_REPOSITORY_AUTHO = 10608000;
	public static final int MNGR_REPOSITORY_AUTHO_USER_TO_ITEM = 10608001;
	public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_ITEM = 10608002;
	public static final int MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY = 10608003;
	public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY = 10608004;
	public static final int MNGR_REPOSITORY_AUTHO_USER_TO_GROUP = 10608001;
	/**
	 * The lookup codes for user and group access to items and categories continue from 10608005 to
	 * 10608010.
	 */
	public static final int MNGR_REPOSITORY_AUTHO_GET_USER_ITEM = 10608005;
	public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_ITEM = 10608006;
	public static final int MNGR_REPOSITORY_AUTHO_GET_USER_CATEGORY = 10608007;
	public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_CATEGORY = 10608008;
	public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_USER = 10608009;
	public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_GROUP = 10608010;
	
	public static final int MNGR_REPOSITORY_CRYPTO = 10609000;
	/**
	 * Crypto codes run 10609001 to 10609007. They cover key-file access, algorithm, padding and
	 * provider lookup, key validity, and the final failure.
	 */
	public static final int			 MNGR_REPOSITORY_CRYPTO_NO_KEY_FILE      = 10609001;
	public static final int			 MNGR_REPOSITORY_CRYPTO_READ_KEY_FILE    = 10609002;
	public static final int			 MNGR_REPOSITORY_CRYPTO_NO_ALGORITHM     = 10609003;
	public static final int			 MNGR_REPOSITORY_CRYPTO_NO_PADDIN        = 10609004;
	public static final int			 MNGR_REPOSITORY_CRYPTO_NO_PROVIDER      = 10609005;
	public static final int			 MNGR_REPOSITORY_CRYPTO_INVALID_KEY      = 10609006;
	public static final int			 MNGR_REPOSITORY_CRYPTO_FAILED_CODE      = 10609007;
	
	public static final int MNGR_REPOSITORY_CONFIG = 10610000;
	/**
	 * Repository configuration codes run 10610001 to 10610004. FAIL_TO_INIT takes the last slot
	 * even though it lacks the CONFIG part.
	 */
	public static final int MNGR_REPOSITORY_CONFIG_NO_CONFILE = 10610001;
	public static final int MNGR_REPOSITORY_CONFIG_READ_CONFILE = 10610002;
	public static final int MNGR_REPOSITORY_CONFIG_INVALID_SETTING = 10610003;
	public static final int MNGR_REPOSITORY_FAIL_TO_INIT = 10610004;

	/**
	 * MNGR_REPOSITORY_LOCAL_NOT_SUPPORT takes 10611000, the value that other blocks give to a base
	 * constant. The two codes after it continue at 10611001 and 10611002.
	 */
	public static final int MNGR_REPOSITORY_LOCAL_NOT_SUPPORT =10611000;
    public static final int MNGR_REPOSITORY_NOT_SUPPORT		  =10611001;
    public static final int MNGR_REPOSITORY_GENERAL			  =10611002;
    
	/* MNGR_Security */
	public static final int MNGR_SECURITY_GENERAL					= 10701000;
	/**
	 * Security general codes run 10701001 to 10701009, covering session, time-control, logout,
	 * configuration and CIF cases.
	 */
	public static final int MNGR_SECURITY_GENERAL_INVALID_SESSION	= 10701001;
	public static final int MNGR_SECURITY_GENERAL_TIME_CONTROL		= 10701002;
	public static final int MNGR_SECURITY_GENERAL_FORCE_LOGOUT		= 10701003;
	public static final int MNGR_SECURITY_GENERAL_NO_CONFILE		= 10701004;
	public static final int MNGR_SECURITY_GENERAL_READ_CONFILE		= 10701005;
	public static final int MNGR_SECURITY_GENERAL_SESSION_TIMEOUT	= 10701006;
	public static final int MNGR_SECURITY_GENERAL_DENY_CLIENT		= 10701007;
	public static final int MNGR_SECURITY_GENERAL_CIF_DIRECTORY		= 10701008;
	public static final int MNGR_SECURITY_GENERAL_CIF_CREATE		= 10701009;
	
	public static final int MNGR_SECURITY_PERM							= 10702000;
	/**
	 * Permission codes run 10702001 to 10702013. The category and item permission codes come in
	 * matching sets of three, at 004 to 006 and 007 to 009.
	 */
	public static final int MNGR_SECURITY_PERM_ADMINONLY				= 10702001;
	public static final int MNGR_SECURITY_PERM_GROUPADMIN				= 10702002;
	public static final int MNGR_SECURITY_PERM_USER_SELF				= 10702003;
	public static final int MNGR_SECURITY_PERM_CATEGORY_V				= 10702004;
	public static final int MNGR_SECURITY_PERM_CATEGORY_R				= 10702005;
	public static final int MNGR_SECURITY_PERM_CATEGORY_W				= 10702006;
	public static final int MNGR_SECURITY_PERM_ITEM_V					= 10702007;
	public static final int MNGR_SECURITY_PERM_ITEM_R					= 10702008;
	public static final int MNGR_SECURITY_PERM_ITEM_W					= 10702009;
	public static final int MNGR_SECURITY_PERM_CATEGORY_MOVE			= 10702010;
	public static final int MNGR_SECURITY_PERM_CATEGORYADMIN			= 10702011;
	public static final int MNGR_SECURITY_PERM_ITEMADMIN				= 10702012;
	public static final int MNGR_SECURITY_ADMIN_GROUP_RESTRICTION		= 10702013;//USERGROUP_NAME_ADMIN
	
	/* Common Protocol */
	public static final int COMMON_PROTOCOL_SERVER			= 10901000;
	/**
	 * Protocol codes split by side: server codes use 10901xxx and client codes use 10902xxx.
	 * UNKNOWN_SERVICE at 10903000 ends in 000 yet is a specific code in its own right.
	 */
	public static final int COMMON_PROTOCOL_SERVER_FORCE_LOGOUT			= 10901001;
	public static final int COMMON_PROTOCOL_CLIENT			= 10902000;
	public static final int COMMON_PROTOCOL_CLIENT_READDATAINFO			= 10902001;
	public static final int COMMON_PROTOCOL_UNKNOWN_SERVICE = 10903000;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// USL 모듈 에러코드
	public static final int MNGR_USL_GENERAL										= 11101000;
	/**
	 * USL codes run 11101001 to 11101003 and sit inside the 111xxxxx area reserved by MNGR_USL.
	 */
	public static final int MNGR_USL_CANT_USE_BOTH_VER25_VER30						= 11101001;
	public static final int MNGR_USL_CLIENT_VER25_BUT_SERVER_VER30					= 11101002;
	public static final int MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER					= 11101003;
	
	// REPOSITORY_AGENT
	public static final int REPOSITORY_AGENT_GENERAL								= 12001000;
	/**
	 * Repository agent codes run 12001001 to 12001006 under REPOSITORY_AGENT_GENERAL at 12001000.
	 */
	public static final int REPOSITORY_AGENT_INVALID_OZURL							= 12001001;
	public static final int REPOSITORY_AGENT_LOCAL_ODI								= 12001002;
	public static final int REPOSITORY_AGENT_SRC_TYPE								= 12001003;
	public static final int REPOSITORY_AGENT_NO_FILE								= 12001004;
	public static final int REPOSITORY_AGENT_FAIL_CONNECTION						= 12001005;
	public static final int REPOSITORY_AGENT_READ_DATA								= 12001006;

	// 라이센스 관련 추가에러 코드
	public static final int MNGR_LICENSE_GENERAL 						= 13001000;
	/**
	 * License manager codes run 13001001 to 13001010. They are public and separate from the
	 * package-private seven-digit license values at the top of the class.
	 */
	public static final int MNGR_LICENSE_UNKNOWN_PRODUCT 				= 13001001;
	public static final int MNGR_LICENSE_RESOURCE_LOCATION_LOAD_FAIL 	= 13001002;
	public static final int MNGR_LICENSE_FAIL_TO_LOAD_COMMAND 			= 13001003;
	public static final int MNGR_LICENSE_NOT_SUPPORTED_SERVICE 			= 13001004;
	public static final int MNGR_LICENSE_FAIL_TO_CREATE_SERVICE			= 13001005;
	public static final int MNGR_LICENSE_NOTFOUND 						= 13001006;
	public static final int MNGR_LICENSE_FILE_IOERROR 					= 13001007;
	public static final int MNGR_LICENSE_INVALID_XML 					= 13001008;
	public static final int MNGR_LICENSE_OZ_LICENSE						= 13001009;
	public static final int MNGR_LICENSE_ATTRIBUTE						= 13001010;
	
	// ODI_CORE Table Resouce
	public static final int RESOURCE_GENERAL							=14001000;
	/**
	 * Resource codes use 14001000 and 14001002. No code in this class takes 14001001.
	 */
	public static final int RESOURCE_INCORRECT_TYPE						=14001002;
	
	// DATAMODULE
	public static final int MNGR_DATAMODULE_GENERAL					= 15001000;
	/**
	 * Data module manager codes run 15001001 to 15001007. The last two use the MNGR_DATAMODUL_SDM
	 * spelling.
	 */
	public static final int MNGR_DATAMODULE_GENERAL_NOFILE				= 15001001;
	public static final int MNGR_DATAMODULE_GENERAL_READ_CONFFILE		= 15001002;
	public static final int MNGR_DATAMODULE_NOT_SUPPORT					= 15001003;
	public static final int MNGR_DATAMODULE_NOT_FOUND					= 15001004;
	public static final int MNGR_DATAMODULE_IO_ERROR					= 15001005;
	public static final int MNGR_DATAMODUL_SDM_NULL_DATASET				= 15001006;
	public static final int MNGR_DATAMODUL_SDM_INVALID_INDEX			= 15001007;
	
	// SAP DATA SOURCE 
	public static final int MNGR_SAP_GENERAL					= 16001000;
	/**
	 * SAP data-source codes run 16001001 to 16001005, covering configuration-file access and alias
	 * add, modify and remove.
	 */
	public static final int MNGR_SAP_GENERAL_NOFILE				= 16001001;
	public static final int MNGR_SAP_GENERAL_READ_CONFFILE		= 16001002;
	public static final int MNGR_SAP_ALIAS_ADD_ERROR			= 16001003;
	public static final int MNGR_SAP_ALIAS_MODIFY_ERROR			= 16001004;
	public static final int MNGR_SAP_ALIAS_REMOVE_ERROR			= 16001005;
	
	// DBIM SOURCE 
	public static final int MNGR_DBIM_GENERAL					= 17001000;
	/**
	 * DBIM defines a single specific code, 17001001, after its base.
	 */
	public static final int MNGR_DBIM_GENERAL_NOFILE			= 17001001;
	
	
	// common runtime error
	public static final int COMMON_RUNTIME_ERROR					=18000000;
	
	// CIM 
	public static final int MNGR_CIM_GENERAL			= 19001000;
	
	// CIM ADDRESS MODULE
	public static final int MNGR_CIM_ADDRESS_GENERAL	= 19002000;
	
	
	// OZ Server CIN 서비스 관련 에러코드

	// Confirm Service
	public static final	int MDUL_SPL_FAIL_TO_INIT										= 20001000;
	/**
	 * Server service codes step by ten. Confirm-service failures sit at 20001010 with details 011
	 * to 013, confirm-connection is 20001020, and confirm-UDS is 20001030 with details 031 to 033.
	 * Up to nine details fit after each multiple of ten.
	 */
	public static final	int MDUL_SPL_FAIL_TO_CONFIRM_SERVICE							= 20001010;
	public static final	int MDUL_SPL_FAIL_TO_CS_DISALLOWED_IP							= 20001011;
	public static final	int MDUL_SPL_FAIL_TO_CS_NOT_SUPPORTED_SERVICE					= 20001012;
	public static final	int MDUL_SPL_FAIL_TO_CS_MAX_CONCURRENT_SERVICE_EXEED			= 20001013;

	// Confirm Connection
	public static final	int MDUL_SPL_FAIL_TO_CONFIRM_CONNECTION							= 20001020;

	// Confirm UDS
	public static final	int MDUL_SPL_FAIL_TO_CONFIRM_UDS								= 20001030;
	public static final	int MDUL_SPL_FAIL_TO_CU_DISALLOWED_CLASS						= 20001031;
	public static final	int MDUL_SPL_FAIL_TO_CU_TEMPORARILY_DISABLED					= 20001032;
	public static final	int MDUL_SPL_FAIL_TO_CU_EXPIRED									= 20001033;
	
	/* usergroup item encrypt error */
	public static final int MDUL_ITEMENC_INVALID_PASSWORD							= 21001001;
	
	// WEBSERVICE
	public static final int WEBSERVICE_GENERAL_ERROR                            = 22001000; //MDUL_RESTWEBAPI_GENERAL_ERROR
	/**
	 * Web-service codes also step by ten from 22001000, reaching 22001030 for user errors.
	 */
	public static final int WEBSERVICE_PARSER_ERROR                             = 22001010; //MDUL_RESTWEBAPI_PARSER_ERROR
    public static final int WEBSERVICE_NOT_SERVICE                              = 22001020; //MDUL_RESTWEBAPI_NOT_SERVICE
    public static final int WEBSERVICE_USER_ERROR                               = 22001030; //MDUL_RESTWEBAPI_USER_ERROR
    // DM
	public static final int MDUL_DM_JAVASCRIPT_RUNTIME_ERROR              	= 25001000;
	/**
	 * The JavaScript codes in 25001xxx are declared before the data-source codes in 24001xxx, so
	 * declaration order here does not follow numeric order. Searching by value is more reliable
	 * than scanning the file.
	 */
	public static final int MDUL_DM_JAVASCRIPT_INVALID_ERROR             	= 25001001;
	
	// DATASOURCE
	public static final int MNGR_DATASOURCE_RESOLVE_FAILURE 				= 24001000;
	/**
	 * Data-source codes run 24001001 to 24001004 under RESOLVE_FAILURE at 24001000.
	 */
	public static final int MNGR_DATASOURCE_INVALID_VENDOR_TYPE 			= 24001001;
	public static final int MNGR_DATASOURCE_ALIAS_DUPLICATED 				= 24001002;
	public static final int MNGR_DATASOURCE_ALIAS_NOT_EXIST  				= 24001003;
	public static final int MNGR_DATASOURCE_FILE_IO_ERROR 					= 24001004;
	
	// OZTRANSACTION
	public static final int OZTRANSACTION_GENERAL							= 26000000;
	/**
	 * Transaction codes use a different layout from the manager blocks. The general code is
	 * 26000000 and its details count 26000001 to 26000004 directly, with no thousand-sized
	 * sub-block.
	 */
	public static final int OZTRANSACTION_ITEM_NOT_FOUND					= 26000001;
	public static final int OZTRANSACTION_ITEM_ERROR						= 26000002;
	public static final int OZTRANSACTION_EXEC_ERROR						= 26000003;
	public static final int OZTRANSACTION_LICENSE_FAIL						= 26000004;

	// SVGVIEWER
	public static final int SVGVIEWER_GENERAL							= 27000000;
	/**
	 * SVG viewer codes follow the same flat layout as transactions, running 27000001 to 27000008
	 * after the general code 27000000.
	 */
	public static final int SVGVIEWER_SCHEDULER_NOT_FOUND				= 27000001;
	public static final int SVGVIEWER_RESTFUL_IOERROR					= 27000002;
	public static final int SVGVIEWER_RESTFUL_NOJSONVALUE				= 27000003;
	public static final int SVGVIEWER_SCHEDUlER_NETWORK_IOERROR			= 27000004;
	public static final int SVGVIEWER_GZIP_IOERROR						= 27000005;
	public static final int SVGVIEWER_RESTFUL_NOTOKENVALUE				= 27000006;
	public static final int SVGVIEWER_SESSIONKEY_NOT_FOUND				= 27000007;
	public static final int SVGVIEWER_PAGE_EXPIRED						= 27000008;
	
	
	
	/**
	 * Builds the sentence Can not find <target> which has <attribute> '<value>' by appending the
	 * pieces in order to a fresh StringBuffer. Only value is wrapped in single quotes, and nothing
	 * is trimmed or escaped. For example, target user, attribute name and value guest give Can not
	 * find user which has name 'guest'. StringBuffer.append writes a null String as the text null,
	 * so a null argument appears as null in the message instead of causing a failure. The method
	 * keeps no state, so concurrent calls do not affect each other.
	 */
	public static String makeMsgCannotFindAhasB(String target, String attribute, String value){
		return new StringBuffer()
				.append("Can not find ")
				.append(target)
				.append(" which has ")
				.append(attribute)
				.append(" '")
				.append(value)
				.append("'").toString();
	}


}
