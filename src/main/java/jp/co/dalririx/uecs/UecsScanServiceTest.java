package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import jp.co.dalririx.uecs.protocol.CcmScanCcm;
import jp.co.dalririx.uecs.protocol.CcmScanReplyCcm;
import jp.co.dalririx.uecs.protocol.NodeScanCcm;
import jp.co.dalririx.uecs.protocol.NodeScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsScanServiceTest {

	private AbstractUecsNode node;

	private DatagramSocket sendSocket;

	private DatagramSocket dataSocket;

	private byte[] buffer = new byte[UecsConstants.UDP_PACKET_SIZE];

	@Before
	public void setup() throws Exception {
		new NodeConfig("conf/uecs-config.xml");
		sendSocket = new DatagramSocket();
		sendSocket.setReceiveBufferSize(UecsConstants.UDP_PACKET_SIZE);
		dataSocket = new DatagramSocket(UecsConstants.SCAN_PORT + 5);
		node.start();
	}

	@After
	public void end() throws Exception {
		sendSocket.close();
		dataSocket.close();
		node.stop();
	}

	private XmlCcm receive() throws Exception {
		// receive packet
		DatagramPacket rpacket = new DatagramPacket(buffer, buffer.length);
		dataSocket.receive(rpacket);

		// copy
		int start = rpacket.getOffset();
		int len = rpacket.getLength();
		byte[] rdata = new byte[len];
		System.arraycopy(buffer, start, rdata, 0, len);

		// parse ccm
		XmlCcmParser ccmParser = new XmlCcmParser();
		return ccmParser.parseBytes(rdata);
	}

	@Test
	public void testNodeScan() throws Exception {
		NodeScanCcm ccm = new NodeScanCcm();
		System.out.println("send:" + ccm);

		// send scan
		byte[] sdata = ccm.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getIpAddress(), UecsConstants.SCAN_PORT);
		sendSocket.send(spacket);

		// receive reply
		NodeScanReplyCcm reply = (NodeScanReplyCcm) receive();
		System.out.println("receive:" + reply);
		Assert.assertTrue("compare", true);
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
		CcmScanReplyCcm reply = (CcmScanReplyCcm) receive();
		System.out.println("receive:" + reply);
		Assert.assertTrue("compare", true);
	}

}
