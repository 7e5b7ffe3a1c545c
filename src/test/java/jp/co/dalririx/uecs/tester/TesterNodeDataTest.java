package jp.co.dalririx.uecs.tester;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.ICcmServiceListener;
import jp.co.dalririx.uecs.ReceivedCcmQueue;
import jp.co.dalririx.uecs.UecsConstants;
import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.RequestCcm;

/**
 * 127.0.0.1 上のテスターノードでのCCMデータの送受信
 */
public class TesterNodeDataTest {

	private TesterNode node;

	private ReceivedCcmQueue received = new ReceivedCcmQueue();

	@After
	public void end() {
		// testFewerDummyValues never creates a node, so node can be null here.
		if (node != null) {
			node.stop();
		}
	}

	private TesterNode create(TesterConfig conf) {
		node = new TesterNode(conf);
		node.addNodeListener(received);
		return node;
	}

	/** 127.0.0.1 のノード設定("key=value" を追加) */
	private static TesterConfig config(String... entries) {
		TesterConfig conf = new TesterConfig();
		conf.setString("ip", "127.0.0.1");
		conf.setString("broadcast", "127.0.0.1");
		for (String entry : entries) {
			// Splitting at the first = only means later ones stay in the value; for example, a=b=c
			// gives key a and value b=c.
			String[] kv = entry.split("=", 2);
			conf.setString(kv[0], kv[1]);
		}
		return conf;
	}

	/** 値が変わると開くラッチ */
	private static CountDownLatch valueLatch(CcmService sv) {
		final CountDownLatch latch = new CountDownLatch(1);
		sv.addListener(new ICcmServiceListener() {
			public void valueChanged(CcmService sv, Ccm update) {
				latch.countDown();
			}

			public void expired(CcmService sv, Ccm update) {
			}
		});
		return latch;
	}

	/**
	 * Skips DATA of other types, and each poll waits up to 5 seconds, so the loop ends only on a
	 * matching type or on a failed poll.
	 */
	private DataCcm pollData(CcmType type) throws Exception {
		DataCcm data;
		do {
			data = received.poll(DataCcm.class);
		} while (!data.getType().equals(type));
		return data;
	}

	@Test
	public void testCycleSendAndReceive() throws Exception {
		create(new TesterConfig("conf/uecs-config.xml"));
		CcmService receiver = node.getCcmService(1);
		CountDownLatch latch = valueLatch(receiver);
		node.start();

		CcmType type = receiver.getCcm().getType();
		DataCcm first = pollData(type);
		DataCcm second = pollData(type);
		// Two consecutive receptions of the same type are expected about one second apart, and
		// anything from 500 to 1500 ms is accepted.
		long cycle = second.getReceivedTime() - first.getReceivedTime();
		Assert.assertTrue("cycle " + cycle, cycle > 500 && cycle < 1500);
		// The received DATA must carry the node's own address, taken either from its IP element or
		// from the packet source.
		Assert.assertEquals(node.getIpAddress(), second.getIpAddress());

		Assert.assertTrue(latch.await(5, TimeUnit.SECONDS));
		double value = receiver.getCcm().getNumberValue().doubleValue();
		Assert.assertTrue("value " + value, value == 20.5 || value == 21.0 || value == 21.5);
		Assert.assertTrue(receiver.getAcceptCcm() instanceof DataCcm);
	}

	@Test
	public void testAckSendsOnChange() throws Exception {
		create(config("ccm.0.type=InAirTemp.mIC", "ccm.0.LV=A-1M-1", "ccm.0.SR=S", "ccm.0.values=1"));
		node.start();
		// 最初の周期送信(値なし)を過ぎてから値を変える。次の周期は1分後
		Thread.sleep(200);
		// A-1M-1 has a 60000 ms cycle and isAck true, so within the 5 second poll the value 5 can
		// only arrive through the send on change.
		node.getCcmService(0).updateValue(5);

		DataCcm data = received.poll(DataCcm.class);
		Assert.assertEquals(5, data.getNumberValue().intValue());
	}

	@Test
	public void testFewerDummyValues() {
		Ccm ccm = new Ccm();
		ccm.setType(new CcmType("InAirTemp.mIC"));
		ccm.setSide('S');
		TesterCcmService sv = new TesterCcmService(ccm, 1, new double[] { 1, 2, 3 });
		sv.run();
		sv.run();
		// 停止中に短いダミー値へ変えると、次は範囲内の値を送る
		sv.setDummyValues(new double[] { 5 });
		// Two runs step through the three-value list. After it shrinks to one value, the next run
		// must still produce 5.
		sv.run();
		Assert.assertEquals(5, ccm.getNumberValue().intValue());
	}

	@Test
	public void testStopWhileReceiving() throws Exception {
		node = new TesterNode(config());
		// An unbound socket floods the data port with DATA from a separate thread while the node
		// is started and stopped 50 times.
		final DatagramSocket socket = new DatagramSocket();
		final DataCcm data = new DataCcm();
		data.setType(new CcmType("InAirTemp.mIC"));
		// Encoded once, outside the loop, so the sender thread can resend the same bytes without
		// rebuilding them.
		final byte[] bytes = data.toXmlBytes();
		Thread sender = new Thread(() -> {
			try {
				// Ends when the finally block interrupts the thread, which happens before the
				// socket is closed.
				while (!Thread.interrupted()) {
					socket.send(new DatagramPacket(bytes, bytes.length, node.getIpAddress(), UecsConstants.DATA_PORT));
				}
			} catch (IOException e) {
			}
		});
		sender.start();
		try {
			// 受信の合間に停止しても、受信スレッドは終わる
			for (int i = 0; i < 50; i++) {
				node.start();
				Thread.sleep(5);
				node.stop();
			}
		} finally {
			sender.interrupt();
			sender.join();
			socket.close();
		}
		// After a grace period, no thread may still have a frame from a class whose name ends in
		// $UdpServer, which shows that every receive thread has exited.
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				Assert.assertFalse(e.toString(), e.getClassName().endsWith("$UdpServer"));
			}
		}
	}

	@Test
	public void testRequestByInterval() throws Exception {
		// Two B-0 CCMs of the same type on one node: ccm.0 sends 32.5 and ccm.1 receives. B levels
		// have a cycle time of 0, and the test expects a REQUEST to be seen and then the receiver
		// to take 32.5.
		create(config("ccm.0.type=SoilTemp.mIC", "ccm.0.LV=B-0", "ccm.0.SR=S", "ccm.0.cast=1",
				"ccm.0.values=32.5", "ccm.0.interval=1",
				"ccm.1.type=SoilTemp.mIC", "ccm.1.LV=B-0", "ccm.1.SR=R", "ccm.1.interval=1"));
		CcmService receiver = node.getCcmService(1);
		CountDownLatch latch = valueLatch(receiver);
		node.start();

		Assert.assertNotNull(received.poll(RequestCcm.class));
		Assert.assertTrue(latch.await(5, TimeUnit.SECONDS));
		// The double is compared with a tolerance of 0.001.
		Assert.assertEquals(32.5, receiver.getCcm().getNumberValue().doubleValue(), 0.001);
	}
}
