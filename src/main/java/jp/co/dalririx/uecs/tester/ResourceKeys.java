/*
 * Holds the string keys the tester's user interface uses to look up its display text. The keys are
 * grouped by prefix: titles, menus, buttons, messages, table headers, node and CCM field labels,
 * and date/time formats.
 */
package jp.co.dalririx.uecs.tester;

public class ResourceKeys {
	/**
	 * The class only carries constants, so it is never instantiated.
	 */
	private ResourceKeys() {};
	
	public static final String COPYRIGHT = "copyright";
	public static final String TRADEMARK = "trademark";
	public static final String VERSION = "version";

	public static final String TITLE_WINDOW = "title.window";
	public static final String TITLE_NODE_CONFIG = "title.node_config";
	public static final String TITLE_CCM_CONFIG = "title.ccm_config";
	public static final String TITLE_NODE_SCAN = "title.node_scan";
	public static final String TITLE_NODE_LIST = "title.node_list";
	public static final String TITLE_CCM_CAPTURE = "title.ccm_capture";
	public static final String TITLE_LOG = "title.log";
	public static final String TITLE_FILTER = "title.filter";

	public static final String MENU_FILE = "menu.file";
	public static final String MENU_FILE_LOAD = "menu.file.load";
	public static final String MENU_FILE_SAVE = "menu.file.save";
	public static final String MENU_FILE_EXIT = "menu.file.exit";
	public static final String MENU_HELP = "menu.help";
	public static final String MENU_HELP_ABOUT = "menu.help.about"; 
	public static final String MENU_HELP_UECS = "menu.help.uecs";
	
	public static final String BTN_START_NODE = "btn.start_node";
	public static final String BTN_STOP_NODE = "btn.stop_node";
	public static final String BTN_START_CAPTURE = "btn.start_capture";
	public static final String BTN_STOP_CAPTURE = "btn.stop_capture";
	public static final String BTN_APPLY = "btn.apply";
	public static final String BTN_CLEAR = "btn.clear";
	public static final String BTN_SCAN = "btn.scan";
	
	/**
	 * Constant names and key strings don't share word order; for example, MSG_START_NODE is
	 * msg.node_start. Search by the string value when matching text entries.
	 */
	public static final String MSG_START_NODE = "msg.node_start";
	public static final String MSG_STOP_NODE = "msg.node_stop";
	public static final String MSG_SIDE_SEND = "msg.side_send";
	public static final String MSG_SIDE_RECEIVED = "msg.side_received";
	

	public static final String HEADER_ITEM = "header.item";
	public static final String HEADER_VALUE = "header.value";
	
	/**
	 * These node.* keys label node settings on screen. They are not the setting names, which
	 * TesterConfig keeps separately, such as uecs_version and vender.
	 */
	public static final String NODE_UECS_VER = "node.uecs_version";
	public static final String NODE_UECS_ID = "node.uecs_id";
	public static final String NODE_NAME = "node.name";
	public static final String NODE_VENDER = "node.vender";
	public static final String NODE_IP = "node.ip";
	public static final String NODE_MAC = "node.mac";
	public static final String NODE_BROADCAST = "node.broadcast";
	
	/**
	 * These ccm.* label keys are independent of TesterConfig's ccm.<n>.<field> setting keys, so
	 * renaming one does not affect the other.
	 */
	public static final String CCM_ENABLE = "ccm.enable";
	public static final String CCM_NO = "ccm.no";
	public static final String CCM_VERSION = "ccm.version";
	public static final String CCM_LEVEL = "ccm.level";
	public static final String CCM_TYPE = "ccm.type";
	public static final String CCM_LINE = "ccm.line";
	public static final String CCM_ROOM = "ccm.room";
	public static final String CCM_REGION = "ccm.region";
	public static final String CCM_ORDER = "ccm.order";
	public static final String CCM_PRIORITY = "ccm.priority";
	public static final String CCM_CAST = "ccm.cast";
	public static final String CCM_UNIT = "ccm.unit";
	public static final String CCM_SIDE = "ccm.side";
	public static final String CCM_VALUE = "ccm.value";
	/**
	 * Labels for the tester-only list of dummy values and their interval, which TesterCcmService
	 * schedules in seconds.
	 */
	public static final String CCM_DUMMY_VALUES = "ccm.dummy_values";
	public static final String CCM_DUMMY_INTERVAL = "ccm.dummy_interval";
	
	public static final String FORMAT_DATETIME = "format.datetime";
	public static final String FORMAT_DATE = "format.date";
	public static final String FORMAT_TIME = "format.time";
	
}
