package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;

import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.RequestCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsDataServiceTest {

	private AbstractUecsNode node;

	private DatagramSocket sendSocket;

	private DatagramSocket dataSocket;

	private byte[] buffer = new byte[UecsConstants.UDP_PACKET_SIZE];

	@Before
	public void setup() throws Exception {
		new NodeConfig("conf/node-config-sender.xml");
		sendSocket = new DatagramSocket();
		sendSocket.setReceiveBufferSize(UecsConstants.UDP_PACKET_SIZE);
		dataSocket = new DatagramSocket(UecsConstants.DATA_PORT + 5);
		List<CcmService> list = node.listCcmService();
		list.get(0).getAcceptCcm().setValue("32.00");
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
	public void test1() throws Exception {
		RequestCcm req = new RequestCcm();
		req.setType(new CcmType("SoilTemp.mIC"));
		req.setRoom(3);
		req.setRegion(2);
		req.setOrder(1);
		System.out.println("send:" + req);

		// send request
		byte[] sdata = req.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getBroadcastAddress(), UecsConstants.DATA_PORT);
		sendSocket.send(spacket);

		// receive data
		DataCcm server = (DataCcm) receive();
		System.out.println("receive:" + server);
		Assert.assertTrue("compare", true);
	}

}
