package jp.co.dalririx.uecs;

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

		Thread.sleep(ccm.getLevel().getAvailableTime() + 200);
		sv.checkExpiration();
		Assert.assertTrue(sv.isExpired());
		Assert.assertEquals(1, expired.get());
	}
}
