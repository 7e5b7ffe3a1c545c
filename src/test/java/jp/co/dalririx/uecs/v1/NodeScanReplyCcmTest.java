/*
 * Round-trips a NODE-scan-reply carrying vendor, name, UECS ID, the local IP address and that
 * address's MAC through bytes and the parser, and requires identical XML before and after.
 */
package jp.co.dalririx.uecs.v1;

import java.net.InetAddress;
import java.net.NetworkInterface;

import jp.co.dalririx.uecs.protocol.NodeScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

import junit.framework.Assert;

import org.junit.Test;

/**
 * NODE-scan-replyのテスト
 */
public class NodeScanReplyCcmTest {
	@Test
	public void test() {
		try {
			// CCM作成
			NodeScanReplyCcm ccm1 = new NodeScanReplyCcm();
			ccm1.setVender("vendor.example");
			ccm1.setName("UECS Agent");
			ccm1.setUecsID("1234567890AB");
			
			InetAddress iadr = InetAddress.getLocalHost();
			ccm1.setIpAddress(iadr);
		
			// getByInetAddress returns null when no interface holds the address. The resulting
			// NullPointerException is caught below and fails the test.
			NetworkInterface nic = NetworkInterface.getByInetAddress(iadr);
			// getHardwareAddress may return null, for example for a loopback interface, so the
			// outcome depends on how the host resolves its name.
			ccm1.setMacAddress(nic.getHardwareAddress());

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
