/*
 * Shared constants for the UDP ports, packet sizes, text encoding and bit layout of the 32-bit
 * status word used across the node code; the private constructor keeps the class from being
 * instantiated.
 */
package jp.co.dalririx.uecs;

public class UecsConstants {
	// socket
	public static final int DATA_PORT = 16520;

	public static final int SEARCH_PORT = 16521;

	public static final int SCAN_PORT = 16529;

	/**
	 * MAX_CCM_SIZE (480) stays below this 512-byte buffer size, and the scan paging test checks
	 * each reply's XML bytes against that smaller limit.
	 */
	public static final int UDP_PACKET_SIZE = 512;

	public static final int MAX_CCM_SIZE = 480;

	public static final String DEFAULT_CHARSET = "iso-8859-1";

	public static final String DEFAULT_VERSION = "1.00-E10";

	// common
	public static final char SENDER = 'S';

	public static final char RECEIVER = 'R';

	public static final char LEVEL_A = 'A';

	public static final char LEVEL_B = 'B';

	public static final char LEVEL_S = 'S';

	// status
	public static final int STATUS_AREA_ALL = 0xFFFFFFFF;

	public static final int STATUS_AREA_USER = 0x00000FFF;

	public static final int STATUS_AREA_EXTENSION = 0x0000F000;

	public static final int STATUS_AREA_MODE = 0x000F0000;

	public static final int STATUS_AREA_ATTENTION = 0x03F00000;

	public static final int STATUS_AREA_ALERT = 0x7C000000;

	/**
	 * Each MODE value lies inside STATUS_AREA_MODE (0x000F0000), and MODE_AUTONOMOUS is zero, the
	 * same as NORMAL.
	 */
	public static final int MODE_rcA = 0x00010000;

	public static final int MODE_WEB = 0x00020000;

	public static final int MODE_rcM = 0x00030000;

	public static final int MODE_INTERLOCK = 0x00040000;

	public static final int MODE_OUTAGE = 0x00050000;

	public static final int MODE_STANDALONE = 0x00060000;

	public static final int MODE_AUTONOMOUS = 0x00000000;

	public static final int NORMAL = 0x00000000;

	public static final int ATTENTION_CCM_RECV_ERROR = 0x00100000;

	public static final int ALERT_INIT_FAILED = 0x04000000;

	public static final int ALERT_COMMUNICATION_ERROR = 0x08000000;

	private UecsConstants() {
	}
}
