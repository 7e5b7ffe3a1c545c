/*
 * Tests that a receiving CCM expires after its valid time passes without data, and that a node's
 * cyclic send keeps going after one send throws.
 */
package jp.co.dalririx.uecs;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Assert;
import org.junit.Test;

import jp.co.dalririx.uecs.protocol.DataCcm;

public class CcmServiceTest {

	@Test
	public void testExpiration() throws Exception {
		Ccm ccm = new Ccm();
		ccm.setType(new CcmType("InAirTemp.mIC"));
		ccm.setLevel(CcmType.A_1S_0);
		ccm.setSide('R');
		CcmService sv = new CcmService(ccm);
		final AtomicInteger expired = new AtomicInteger();
		sv.addListener(new ICcmServiceListener() {
			public void valueChanged(CcmService sv, Ccm update) {
			}

			public void expired(CcmService sv, Ccm update) {
				expired.incrementAndGet();
			}
		});

		DataCcm data = new DataCcm();
		data.setValue(21);
		sv.setAcceptCcm(data);
		sv.checkExpiration();
		Assert.assertFalse(sv.isExpired());

		// For A-1S-0 the valid time is 3000 ms, so the test waits 3.2 seconds before checking
		// again and expects exactly one expired callback.
		Thread.sleep(ccm.getLevel().getAvailableTime() + 200);
		sv.checkExpiration();
		Assert.assertTrue(sv.isExpired());
		Assert.assertEquals(1, expired.get());
	}

	@Test
	public void testCycleSendGoesOnAfterSendError() throws Exception {
		// 最初の送信だけ失敗するノード(送信はせず、回数を数える)
		final AtomicInteger sends = new AtomicInteger();
		// sendPacket is overridden to count calls instead of sending, and only the first call
		// throws.
		AbstractUecsNode node = new AbstractUecsNode() {
			@Override
			public void sendPacket(InetAddress address, int port, byte[] data) {
				if (sends.incrementAndGet() == 1) {
					throw new NodeRuntimeException("send error");
				}
			}
		};
		NodeConfig config = new NodeConfig();
		config.setProperty("ip", "127.0.0.1");
		config.setProperty("broadcast", "127.0.0.1");
		node.setup(config);
		Ccm ccm = new Ccm();
		ccm.setType(new CcmType("InAirTemp.mIC"));
		ccm.setLevel(CcmType.A_1S_0);
		ccm.setRoom(1);
		ccm.setRegion(1);
		ccm.setOrder(1);
		ccm.setPriority(15);
		ccm.setSide('S');
		ccm.setValue(21);
		node.addCcmService(new CcmService(ccm));
		node.start();
		try {
			// A 1.5 second run with a 1 second cycle is expected to give two send attempts, so a
			// count of 2 shows the cycle went on after the failed first send.
			Thread.sleep(1500);
		} finally {
			node.stop();
		}
		Assert.assertEquals(2, sends.get());
	}
}
