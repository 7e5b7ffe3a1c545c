/*
 * Checks each accepted level code against its expected category, cycle, valid time and ack flag,
 * and checks that malformed codes, the empty string and null are rejected with
 * NodeRuntimeException.
 */
package jp.co.dalririx.uecs;

import org.junit.Assert;
import org.junit.Test;

public class CcmLevelTest {

	@Test
	public void testLevels() {
		// The arrays are matched by index; for example, index 6 is B-0, with category B, cycle 0
		// and no ack.
		String[] codes = { "A-1S-0", "A-1S-1", "A-10S-0", "A-10S-1", "A-1M-0", "A-1M-1", "B-0", "B-1", "S-1S-0", "S-1M-0" };
		String categories = "AAAAAABBSS";
		long[] cycles = { 1000, 1000, 10000, 10000, 60000, 60000, 0, 0, 1000, 60000 };
		boolean[] acks = { false, true, false, true, false, true, false, true, false, false };
		for (int i = 0; i < codes.length; i++) {
			CcmLevel level = new CcmLevel(codes[i]);
			Assert.assertEquals(codes[i], level.toString());
			Assert.assertEquals(codes[i], categories.charAt(i), level.getCategory());
			Assert.assertEquals(codes[i], cycles[i], level.getCycleTime());
			Assert.assertEquals(codes[i], cycles[i] * 3, level.getAvailableTime());
			Assert.assertEquals(codes[i], acks[i], level.isAck());
		}
	}

	@Test
	public void testIllegal() {
		for (String code : new String[] { "A-2S-0", "A-1S", "B-2", "S-1S-1", "a-1s-0", "", null }) {
			try {
				new CcmLevel(code);
				Assert.fail(code);
			} catch (NodeRuntimeException e) {
				// 設定表はこの例外で入力を拒否する
			}
		}
	}
}
