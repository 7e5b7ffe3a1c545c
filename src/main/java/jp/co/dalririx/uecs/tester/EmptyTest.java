package jp.co.dalririx.uecs.tester;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ダミーテスト
 *
 */
public class EmptyTest {

	@Before
	public void setup() throws Exception {
	}

	@After
	public void end() throws Exception {
	}

	@Test
	public void test1() throws Exception {
		Assert.assertTrue(true);
	}
}
