/*
 * Integration test for the data port: setup starts a tester node from the sender config, with a
 * queue listening for what the node receives and the first CCM service's value preset to "32.00".
 * test1 broadcasts a request CCM to DATA_PORT from a separate socket, then takes the DataCcm reply
 * off the queue and checks that it echoes the requested type, room, region and order, carries the
 * preset value and reports the node's own IP address.
 */
package jp.co.dalririx.uecs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;

import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.RequestCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.TesterConfig;
import jp.co.dalririx.uecs.tester.TesterNode;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UecsDataServiceTest {

	private TesterNode node;

	private DatagramSocket sendSocket;

	private ReceivedCcmQueue received = new ReceivedCcmQueue();

	@Before
	public void setup() throws Exception {
		node = new TesterNode(new TesterConfig("conf/node-config-sender.xml"));
		// The queue is attached before start, so anything the node receives while running reaches
		// it.
		node.addNodeListener(received);
		sendSocket = new DatagramSocket();
		sendSocket.setReceiveBufferSize(UecsConstants.UDP_PACKET_SIZE);
		List<CcmService> list = node.listCcmService();
		// Set before the node starts; test1 expects this exact string back as the reply's value.
		list.get(0).getCcm().setValue("32.00");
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
		DataCcm server = receive(DataCcm.class);
		System.out.println("receive:" + server);
		Assert.assertEquals("SoilTemp.mIC", server.getType().toString());
		Assert.assertEquals(3, server.getRoom());
		Assert.assertEquals(2, server.getRegion());
		Assert.assertEquals(1, server.getOrder());
		Assert.assertEquals("32.00", server.getStringValue());
		Assert.assertEquals(node.getIpAddress(), server.getIpAddress());
	}

}
