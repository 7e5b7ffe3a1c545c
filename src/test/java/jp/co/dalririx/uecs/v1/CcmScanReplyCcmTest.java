/*
 * Round-trips a CCM-scan-reply holding three CCM entries through bytes and the parser, requiring
 * identical XML before and after. It also requires the serialized message to stay under 480 bytes.
 */
package jp.co.dalririx.uecs.v1;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.protocol.CcmScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.Test;

/**
 * CCM-scan-replyのテスト
 */
public class CcmScanReplyCcmTest {
	@Test
	public void test() {
		try {
			// CCM作成
			CcmScanReplyCcm ccm1 = new CcmScanReplyCcm();
			ccm1.setPage(1);
			// The total of 10 is set independently of the three entries, so the parser must carry
			// it over as given.
			ccm1.setTotal(10);
			// Builds entries keyed 0, 1 and 2, each with room, region, order and priority equal to
			// its key. The round trip therefore checks that entry indexes and their fields stay
			// matched.
			for(int i=0; i < 3; ++i) {
				Ccm data = new Ccm();
				data.setCast(1);
				data.setUnit("C");
				data.setLevel(new CcmLevel("A-10S-0"));
				data.setSide('S');
				data.setType(new CcmType("SoilTemp"));
				data.setRoom(i);
				data.setRegion(i);
				data.setOrder(i);
				data.setPriority(i);
				ccm1.putCcm(i, data);
			}
			String ccm1Xml = ccm1.toXml();
			byte[] data = ccm1.toXmlBytes();
			// With three entries the byte form must be shorter than 480. Adding entries or longer
			// attribute text can break this check.
			Assert.assertTrue("data size=" + data.length, data.length < 480);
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
