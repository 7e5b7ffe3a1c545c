/*
 * Checks that a request CCM with type, room, region and order round-trips through bytes and the
 * parser to identical XML text.
 */
package jp.co.dalririx.uecs.v1;

import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.protocol.RequestCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.Test;

/**
 * 要求CCMテスト
 */
public class RequestCcmTest {
	@Test
	public void test() {
		try {
			// CCM作成
			RequestCcm ccm1 = new RequestCcm();
			// No priority is set here, unlike the DATA test, so the request XML must round-trip
			// without one.
			ccm1.setType(new CcmType("SoilTemp.mIC"));
			ccm1.setRoom(5);
			ccm1.setRegion(4);
			ccm1.setOrder(3);

			String ccm1Xml = ccm1.toXml();
			System.out.println(ccm1Xml);
			
			// パーサーの準備
			XmlCcmParser saxParser = new XmlCcmParser();
			XmlCcm ccm2 = saxParser.parseBytes(ccm1.toXmlBytes());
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
}
