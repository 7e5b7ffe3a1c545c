/*
 * Drives DataProtocolHandler directly with hand-built packets, without starting the node, to check
 * which received DATA becomes the receiver's accepted value. The receiver is an InAirTemp.mIC at
 * room 1, region 1, order 1 with level A-1S-0. Each receive call parses a full UECS message and
 * then returns the accepted value, so an unchanged result means the new DATA was rejected.
 */
package jp.co.dalririx.uecs.protocol.handler;

import java.net.InetAddress;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.UecsConstants;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.tester.TesterConfig;
import jp.co.dalririx.uecs.tester.TesterNode;

/**
 * 受信したDATAのうちどれを採用するか(processReceive)の規則
 */
public class DataProtocolHandlerTest {

	/**
	 * EXACT targets the receiver's own room, region and order, while ANY uses zero for all three.
	 */
	private static final String EXACT = "room=\"1\" region=\"1\" order=\"1\"";

	private static final String ANY = "room=\"0\" region=\"0\" order=\"0\"";

	private CcmService receiver;

	private DataProtocolHandler handler;

	private long now = System.currentTimeMillis();

	@Before
	public void setup() {
		TesterConfig conf = new TesterConfig();
		conf.setString("ip", "127.0.0.1");
		conf.setString("broadcast", "127.0.0.1");
		conf.setString("ccm.0.type", "InAirTemp.mIC");
		conf.setString("ccm.0.LV", "A-1S-0");
		conf.setString("ccm.0.SR", "R");
		conf.setString("ccm.0.room", "1");
		conf.setString("ccm.0.region", "1");
		conf.setString("ccm.0.order", "1");
		// ノードは起動しない: 受信処理だけを呼ぶ
		TesterNode node = new TesterNode(conf);
		receiver = node.getCcmService(0);
		handler = new DataProtocolHandler(node);
	}

	/** ipのノードが送ったDATAを時刻timeに受信する */
	private String receive(String ip, String target, int priority, String value, long time) throws Exception {
		return receive(ip, "<DATA type=\"InAirTemp.mIC\" " + target + " priority=\"" + priority + "\">" + value
				+ "</DATA><IP>" + ip + "</IP>", time);
	}

	/** ipのノードが送ったUECS要素の中身bodyを時刻timeに受信する */
	private String receive(String ip, String body, long time) throws Exception {
		String xml = "<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\">" + body + "</UECS>";
		// The request's address is the packet source, which is used as the sender when the DATA
		// has no IP element; the response is thrown away.
		handler.handle(new UecsRequest(InetAddress.getByName(ip), UecsConstants.DATA_PORT,
				xml.getBytes(UecsConstants.DEFAULT_CHARSET), time), new UecsResponse());
		return receiver.getAcceptCcm().getStringValue();
	}

	@Test
	public void testLowerPriorityWins() throws Exception {
		// Priorities arrive as 15, then 10, then 20. The 10 replaces the 15 and the 20 is
		// rejected, so a smaller number ranks higher.
		Assert.assertEquals("1", receive("127.0.0.1", EXACT, 15, "1", now));
		Assert.assertEquals("2", receive("127.0.0.2", EXACT, 10, "2", now));
		Assert.assertEquals("2", receive("127.0.0.3", EXACT, 20, "3", now));
	}

	@Test
	public void testCloserMatchWins() throws Exception {
		// Going from ANY, to room and region only, to EXACT replaces the value each time; ANY
		// arriving after EXACT is rejected.
		Assert.assertEquals("1", receive("127.0.0.1", ANY, 15, "1", now));
		Assert.assertEquals("2", receive("127.0.0.2", "room=\"1\" region=\"1\" order=\"0\"", 15, "2", now));
		Assert.assertEquals("3", receive("127.0.0.3", EXACT, 15, "3", now));
		Assert.assertEquals("3", receive("127.0.0.4", ANY, 15, "4", now));
	}

	@Test
	public void testLowerIpWinsTie() throws Exception {
		// With the same target and priority, .100 replaces .200, but .200 cannot take the value
		// back.
		Assert.assertEquals("1", receive("127.0.0.200", EXACT, 15, "1", now));
		Assert.assertEquals("2", receive("127.0.0.100", EXACT, 15, "2", now));
		Assert.assertEquals("2", receive("127.0.0.200", EXACT, 15, "3", now));
		// 採用中の送信元からの更新は受け入れる
		Assert.assertEquals("4", receive("127.0.0.100", EXACT, 15, "4", now));
	}

	@Test
	public void testWithoutIpFromSender() throws Exception {
		String data = "<DATA type=\"InAirTemp.mIC\" " + EXACT + " priority=\"5\">";
		Assert.assertEquals("11", receive("127.0.0.2", data + "11</DATA>", now));
		// IP要素のないDATAは送信元のアドレスから来たものとする
		Assert.assertEquals("22", receive("127.0.0.2", data + "22</DATA>", now));
	}

	@Test
	public void testExpiredIsReplaced() throws Exception {
		// The first DATA was received 10 seconds ago, past the 3000 ms valid time of A-1S-0, so
		// even a priority 20 DATA replaces it.
		Assert.assertEquals("1", receive("127.0.0.1", EXACT, 10, "1", now - 10000));
		Assert.assertEquals("2", receive("127.0.0.2", EXACT, 20, "2", now));
	}
}
