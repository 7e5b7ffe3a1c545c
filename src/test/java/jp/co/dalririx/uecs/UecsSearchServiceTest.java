/*
 * Integration tests for the search port: setup starts a tester node from the shared config with a
 * listening queue, and each test broadcasts a SearchCcm for SoilTemp.mIC to SEARCH_PORT and
 * expects a ServerCcm back describing that CCM. test1 names room 3, region 2 and order 1 exactly;
 * test2 sends zeros for all three yet expects the same reply, so a search with zeros must still
 * match the node's CCM.
 */
package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import jp.co.dalririx.uecs.protocol.SearchCcm;
import jp.co.dalririx.uecs.protocol.ServerCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.TesterConfig;
import jp.co.dalririx.uecs.tester.TesterNode;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsSearchServiceTest {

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

	/**
	 * Shared checks for both tests: the reply must name the SoilTemp.mIC CCM at room 3, region 2,
	 * order 1 with priority 15, sent from the node's IP.
	 */
	private void assertServer(ServerCcm server) {
		Assert.assertEquals("SoilTemp.mIC", server.getType().toString());
		Assert.assertEquals(3, server.getRoom());
		Assert.assertEquals(2, server.getRegion());
		Assert.assertEquals(1, server.getOrder());
		Assert.assertEquals(15, server.getPriority());
		Assert.assertEquals(node.getIpAddress(), server.getIpAddress());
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
		ServerCcm server = receive(ServerCcm.class);
		System.out.println("receive:" + server);
		assertServer(server);
	}

	@Test
	public void test2() throws Exception {
		SearchCcm search = new SearchCcm();
		search.setType(new CcmType("SoilTemp.mIC"));
		// Even with zero room, region and order, the reply must describe the room 3, region 2,
		// order 1 CCM.
		search.setRoom(0);
		search.setRegion(0);
		search.setOrder(0);
		System.out.println("send:" + search);

		// send search
		byte[] sdata = search.toXmlBytes();
		DatagramPacket spacket = new DatagramPacket(sdata, sdata.length, node.getBroadcastAddress(), UecsConstants.SEARCH_PORT);
		sendSocket.send(spacket);

		// receive server reply
		ServerCcm server = receive(ServerCcm.class);
		System.out.println("receive:" + server);
		assertServer(server);
	}

}
