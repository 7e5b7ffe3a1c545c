/*
 * Integration tests for the scan port: each test starts a fresh tester node with a listening
 * queue, sends a scan CCM from a separate socket straight to the node's IP on SCAN_PORT, and reads
 * the typed reply back from the queue. testNodeScan checks that the node-scan reply reports the
 * node's name, vendor, UECS id, version and address. testScan requests page 1 and expects a single
 * page listing CCMs 0, 1 and 2, with CCM 2 checked field by field. testScanPages adds enough CCMs
 * to force several pages and checks the pages taken together.
 */
package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dalririx.uecs.protocol.CcmScanCcm;
import jp.co.dalririx.uecs.protocol.CcmScanReplyCcm;
import jp.co.dalririx.uecs.protocol.NodeScanCcm;
import jp.co.dalririx.uecs.protocol.NodeScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.TesterConfig;
import jp.co.dalririx.uecs.tester.TesterNode;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsScanServiceTest {

	private TesterNode node;

	private DatagramSocket sendSocket;

	private ReceivedCcmQueue received = new ReceivedCcmQueue();

	@Before
	public void setup() throws Exception {
		node = new TesterNode(new TesterConfig("conf/uecs-config.xml"));
		node.addNodeListener(received);
		sendSocket = new DatagramSocket();
		sendSocket.setReceiveBufferSize(UecsConstants.UDP_PACKET_SIZE);
		node.start();
	}

	@After
	public void end() throws Exception {
		sendSocket.close();
		node.stop();
	}

	private <T extends XmlCcm> T receive(Class<T> type) throws Exception {
		// ノードが自身のポートで受け取った応答をリスナー経由で取り出す
		return received.poll(type);
	}

	@Test
	public void testNodeScan() throws Exception {
		NodeScanCcm ccm = new NodeScanCcm();
		System.out.println("send:" + ccm);

		// send scan
		byte[] sdata = ccm.toXmlBytes();
		// Sent to the node's own address rather than broadcast, unlike the data and search tests.
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getIpAddress(), UecsConstants.SCAN_PORT);
		sendSocket.send(spacket);

		// receive reply
		NodeScanReplyCcm reply = receive(NodeScanReplyCcm.class);
		System.out.println("receive:" + reply);
		Assert.assertEquals("UecsTester", reply.getName());
		Assert.assertEquals(node.getVender(), reply.getVender());
		Assert.assertEquals(node.getUecsID(), reply.getUecsID());
		Assert.assertEquals(node.getUecsVersion(), reply.getUecsVersion());
		Assert.assertEquals(node.getIpAddress(), reply.getIpAddress());
	}

	@Test
	public void testScan() throws Exception {
		CcmScanCcm ccm = new CcmScanCcm();
		ccm.setPage(1);
		System.out.println("send:" + ccm);

		// send scan
		byte[] sdata = ccm.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getIpAddress(), UecsConstants.SCAN_PORT);
		sendSocket.send(spacket);

		// receive reply
		CcmScanReplyCcm reply = receive(CcmScanReplyCcm.class);
		System.out.println("receive:" + reply);
		Assert.assertEquals(1, reply.getPage());
		Assert.assertEquals(1, reply.getTotal());
		Assert.assertEquals(Arrays.asList(0, 1, 2), reply.listCcmNo());
		Ccm soil = reply.getCcm(2);
		Assert.assertEquals("SoilTemp.mIC", soil.getType().toString());
		Assert.assertEquals("A-10S-0", soil.getLevel().toString());
		Assert.assertEquals('S', soil.getSide());
		Assert.assertEquals(3, soil.getRoom());
		Assert.assertEquals("C", soil.getUnit());
	}

	@Test
	public void testScanPages() throws Exception {
		// 1電文に収まらない数のCCMを持たせる
		for (int i = 1; i <= 12; i++) {
			Ccm ccm = new Ccm();
			ccm.setType(new CcmType("InAirHumid.mIC"));
			ccm.setLevel(CcmType.A_10S_0);
			ccm.setRoom(1);
			ccm.setRegion(1);
			ccm.setOrder(i);
			ccm.setPriority(15);
			ccm.setSide('S');
			ccm.setUnit("%");
			node.addCcmService(new CcmService(ccm));
		}

		List<Integer> nos = new ArrayList<Integer>();
		// total starts at 1 so page 1 is always requested; each reply then replaces it, so the
		// loop keeps asking until the last page the node reports.
		int total = 1;
		for (int page = 1; page <= total; page++) {
			CcmScanCcm ccm = new CcmScanCcm();
			ccm.setPage(page);
			byte[] sdata = ccm.toXmlBytes();
			sendSocket.send(new DatagramPacket(sdata, sdata.length, node.getIpAddress(), UecsConstants.SCAN_PORT));

			CcmScanReplyCcm reply = receive(CcmScanReplyCcm.class);
			Assert.assertEquals(page, reply.getPage());
			// Every page must fit under MAX_CCM_SIZE, which is what forces the twelve extra CCMs
			// to spread over more than one reply.
			Assert.assertTrue(reply.toString(), reply.toXmlBytes().length < UecsConstants.MAX_CCM_SIZE);
			total = reply.getTotal();
			nos.addAll(reply.listCcmNo());
		}
		// Fails if the node fitted everything into one page, in which case the paging path was
		// never exercised.
		Assert.assertTrue("pages: " + total, total > 1);
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < node.countCcm(); i++) {
			all.add(i);
		}
		// Pages must list CCM numbers contiguously and in order: with the three CCMs seen in
		// testScan plus these twelve, nos must be 0 through 14.
		Assert.assertEquals(all, nos);
	}

}
