/*
 * Tests DATA CCM parsing and serialization. It covers round trips of a built message and of
 * received XML text, rejection of malformed XML, and keeping the value text as received.
 */
package jp.co.dalririx.uecs.v1;

import java.net.InetAddress;

import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.protocol.CcmParserException;
import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.Test;

/**
 * DATAのテスト
 */
public class DataCcmTest {
	/**
	 * DATA同士のテスト
	 */
	@Test
	public void test() {
		try {
			// CCM作成
			DataCcm ccm1 = new DataCcm();
			ccm1.setType(new CcmType("SoilTemp.mIC"));
			ccm1.setRoom(5);
			ccm1.setRegion(4);
			ccm1.setOrder(3);
			ccm1.setPriority(2);
			ccm1.setIpAddress(InetAddress.getByName("127.0.0.1"));
			ccm1.setValue("0.001");
			String ccm1Xml = ccm1.toXml();
			System.out.println(ccm1Xml);
			
			// パーサーの準備
			XmlCcmParser ccmParser = new XmlCcmParser();
			// The cast requires the parser to return a DataCcm for a DATA element. Otherwise the
			// ClassCastException is caught and reported as a failure.
			DataCcm ccm2 = (DataCcm) ccmParser.parseBytes(ccm1.toXmlBytes());
			String ccm2Xml = ccm2.toXml();
			System.out.println(ccm2Xml);
			
			// 比較テスト
			Assert.assertTrue("source:" + ccm1Xml + ", copy:" + ccm2Xml, ccm1Xml.equals(ccm2Xml));
		}
		catch(Throwable e) {
			e.printStackTrace();
			Assert.assertTrue(e.toString(), false);
		}
	}

	/**
	 * 不正CCMのテスト
	 * UECS構文以降、余分なデータが含まれるCCM
	 */
	@Test
	public void testInvalid() {
		// 元なるCCM作成
		String ccm1Xml = "<?xml version=\"1.0\"?><UECS><DATA type=\"InAirHumid\" room=\"1\" region=\"2\" order=\"0\" priority=\"10\">71</DATA></UECS><TEST></TEST>";
		// UECSの知らない要素
		String ccm2Xml = "<?xml version=\"1.0\"?><UECS><TEST/></UECS>";
		System.out.println(ccm1Xml);

		// パーサーの準備
		XmlCcmParser ccmParser = new XmlCcmParser();
		// Each string must raise CcmParserException. The first has an extra element after UECS,
		// and the second has an unknown element inside it.
		for (String xml : new String[] { ccm1Xml, ccm2Xml }) {
			try {
				ccmParser.parseXml(xml);
				// Assert.fail throws an assertion error that the CcmParserException catch below
				// does not catch, so a successful parse fails the test.
				Assert.fail("parsed: " + xml);
			}
			catch(CcmParserException e) {
				Assert.assertNotNull(e.getMessage());
				// The exception must carry the exact input XML as its CCM message.
				Assert.assertEquals(xml, e.getCcmMessage());
			}
		}
	}

	/**
	 * 受信した値は小数桁数ごと保持される
	 */
	@Test
	public void testValueText() throws Exception {
		String ccm1Xml = "<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"InAirTemp.mIC\" room=\"1\" region=\"1\" order=\"1\" priority=\"15\">23.50</DATA><IP>127.0.0.1</IP></UECS>";
		DataCcm ccm2 = (DataCcm) new XmlCcmParser().parseXml(ccm1Xml);
		// For the value text 23.50, which has two digits after the point, the parsed cast is
		// expected to be 2.
		Assert.assertEquals(2, ccm2.getCast());
		// The value stays "23.50" with its trailing zero rather than a normalized number.
		Assert.assertEquals("23.50", ccm2.getStringValue());
		// The ver attribute and the IP element must also be written back unchanged.
		Assert.assertEquals(ccm1Xml, ccm2.toXml());
	}
	
	/**
	 * 
	 * 他ノードから受信したCCMのSAXパーサーテスト
	 */
	@Test
	public void testSAX() {
		try {
			// 元なるCCM作成
			String ccm1Xml = "<?xml version=\"1.0\"?><UECS><DATA type=\"InAirHumid\" room=\"1\" region=\"2\" order=\"0\" priority=\"10\">71</DATA></UECS>";
			System.out.println(ccm1Xml);

			// SAXパース
			XmlCcmParser saxParser = new XmlCcmParser();
			DataCcm ccm2 = (DataCcm) saxParser.parseXml(ccm1Xml);
			String ccm2Xml = ccm2.toXml();
			System.out.println(ccm2Xml + " ");

			// 比較テスト
			Assert.assertTrue("source:" + ccm1Xml + ", copy:" + ccm2Xml, ccm1Xml.equals(ccm2Xml));
		}
		catch(Throwable e) {
			e.printStackTrace();
			Assert.assertTrue(e.toString(), false);
		}
	}
}
