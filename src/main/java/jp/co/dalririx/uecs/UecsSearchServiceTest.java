package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import jp.co.dalririx.uecs.protocol.SearchCcm;
import jp.co.dalririx.uecs.protocol.ServerCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsSearchServiceTest {

	private AbstractUecsNode node;

	private DatagramSocket sendSocket;

	private DatagramSocket dataSocket;

	private byte[] buffer = new byte[UecsConstants.UDP_PACKET_SIZE];

	@Before
	public void setup() throws Exception {
		new NodeConfig("conf/uecs-config.xml");
		sendSocket = new DatagramSocket();
		sendSocket.setReceiveBufferSize(UecsConstants.UDP_PACKET_SIZE);
		dataSocket = new DatagramSocket(UecsConstants.SEARCH_PORT + 5);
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
		SearchCcm search = new SearchCcm();
		search.setType(new CcmType("SoilTemp.mIC"));
		search.setRoom(3);
		search.setRegion(2);
		search.setOrder(1);
		System.out.println("send:" + search);

		// send search
		byte[] sdata = search.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getBroadcastAddress(), UecsConstants.SEARCH_PORT);
		sendSocket.send(spacket);

		// receive server reply
		ServerCcm server = (ServerCcm) receive();
		System.out.println("receive:" + server);
		Assert.assertTrue("compare", true);
	}

	@Test
	public void test2() throws Exception {
		SearchCcm search = new SearchCcm();
		search.setType(new CcmType("SoilTemp.mIC"));
		search.setRoom(0);
		search.setRegion(0);
		search.setOrder(0);
		System.out.println("send:" + search);

		// send search
		byte[] sdata = search.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getBroadcastAddress(), UecsConstants.SEARCH_PORT);
		sendSocket.send(spacket);

		// receive server reply
		ServerCcm server = (ServerCcm) receive();
		System.out.println("receive:" + server);
		Assert.assertTrue("compare", true);
	}

}
