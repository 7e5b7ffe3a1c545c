/*
 * Turns a received message into the matching XmlCcm subclass using a SAX handler. The first
 * element inside UECS decides the class, and later child elements fill its fields as they close.
 * Any parser or handler failure, and a message with nothing inside UECS, is wrapped in
 * CcmParserException together with the original text. A new Handler is made for each parse, so
 * nothing is carried over between calls.
 */
package jp.co.dalririx.uecs.protocol;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.UecsConstants;

/**
 * UECSの電文(XML)を解釈し、種類に応じたCCMを生成します。
 */
public class XmlCcmParser {

	public XmlCcm parseBytes(byte[] data) throws CcmParserException {
		// Decodes with the same charset that toXmlBytes uses to encode.
		return parseXml(new String(data, Charset.forName(UecsConstants.DEFAULT_CHARSET)));
	}

	public XmlCcm parseXml(String xml) throws CcmParserException {
		Handler handler = new Handler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 電文にDTDは無い。外部実体を読み込まないよう、DOCTYPE宣言を拒否する
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newSAXParser()
				.parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			// Some exceptions have no message, so their toString is used instead.
			throw new CcmParserException(e.getMessage() != null ? e.getMessage() : e.toString(), xml, e);
		}
		// A message that is only an empty UECS element parses without error but leaves ccm null.
		if (handler.ccm == null) {
			throw new CcmParserException("no ccm", xml, null);
		}
		return handler.ccm;
	}

	private static class Handler extends DefaultHandler {

		/**
		 * Created from the first element inside UECS and never replaced after that.
		 */
		private XmlCcm ccm;

		private boolean inUecs;

		private String version;

		/**
		 * SAX may reuse the Attributes object after startElement returns, so a copy is kept.
		 * endElement for CCM reads it, which works because CCM has no child element that would
		 * overwrite it.
		 */
		private Attributes attrs;

		/**
		 * Cleared at every start tag, so for a leaf element it holds only that element's own text.
		 */
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts)
				throws SAXException {
			text.setLength(0);
			attrs = new AttributesImpl(atts);
			// For example, in <UECS><DATA ...>21.5</DATA><IP>...</IP></UECS>, UECS sets inUecs,
			// DATA creates the DataCcm, and IP passes as a known child. Any other later element is
			// rejected, and so is any element before UECS.
			if (!inUecs && qName.equals("UECS")) {
				inUecs = true;
				version = atts.getValue("ver");
			} else if (inUecs && ccm == null) {
				ccm = create(qName);
			} else if (!inUecs || !qName.matches("IP|NAME|VENDER|UECSID|MAC|CCM")) {
				throw new SAXException("unknown element : " + qName);
			}
		}

		/**
		 * CCMSCAN without page, or CCMNUM without page or total, makes Integer.parseInt fail on
		 * null, which ends the parse as a CcmParserException.
		 */
		private XmlCcm create(String qName) throws SAXException {
			switch (qName) {
			case "DATA":
				return target(new DataCcm(), true);
			case "REQUEST":
				return target(new RequestCcm(), false);
			case "SEARCH":
				return target(new SearchCcm(), false);
			case "SERVER":
				return target(new ServerCcm(), true);
			case "NODESCAN":
				return new NodeScanCcm();
			case "NODE":
				return new NodeScanReplyCcm();
			case "CCMSCAN":
				CcmScanCcm scan = new CcmScanCcm();
				scan.setPage(intValue("page"));
				return scan;
			case "CCMNUM":
				CcmScanReplyCcm reply = new CcmScanReplyCcm();
				reply.setPage(intValue("page"));
				reply.setTotal(intValue("total"));
				return reply;
			default:
				throw new SAXException("unknown element : " + qName);
			}
		}

		/**
		 * room, region, order and (when asked for) priority must be present and decimal, or
		 * parsing fails.
		 */
		private XmlCcm target(XmlCcm target, boolean withPriority) {
			target.setType(new CcmType(attrs.getValue("type")));
			target.setRoom(intValue("room"));
			target.setRegion(intValue("region"));
			target.setOrder(intValue("order"));
			if (withPriority) {
				target.setPriority(intValue("priority"));
			}
			return target;
		}

		private int intValue(String name) {
			return Integer.parseInt(attrs.getValue(name));
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// For elements with children, such as NODE, this holds only the text after the last
			// start tag, and the switch does not use it.
			String value = text.toString().trim();
			switch (qName) {
			// The version is set at the end so that it lands on the object created by the first
			// inner element.
			case "UECS":
				if (ccm != null) {
					ccm.setUecsVersion(version);
				}
				break;
			case "DATA":
				// 受信した値の小数桁数をそのまま保持する
				int dot = value.indexOf('.');
				// cast is the number of digits after the dot; for example, 21.50 gives 2 and 21
				// gives 0.
				ccm.setCast(dot < 0 ? 0 : value.length() - dot - 1);
				((DataCcm) ccm).setValue(value);
				break;
			case "SERVER":
			// Both SERVER text and the IP element set the address. An empty value clears it to
			// null, so AbstractProtocolHandler then falls back to the packet's source address.
			case "IP":
				try {
					ccm.setIpAddress(value.isEmpty() ? null : InetAddress.getByName(value));
				} catch (UnknownHostException e) {
					throw new SAXException(e);
				}
				break;
			case "NAME":
				((NodeScanReplyCcm) ccm).setName(value);
				break;
			case "VENDER":
				((NodeScanReplyCcm) ccm).setVender(value);
				break;
			case "UECSID":
				((NodeScanReplyCcm) ccm).setUecsID(value);
				break;
			case "MAC":
				// Two hex digits make one byte, and with an odd length the last digit is dropped;
				// for example, 001A2 gives the two bytes 00 and 1A.
				byte[] mac = new byte[value.length() / 2];
				for (int i = 0; i < mac.length; i++) {
					mac[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
				}
				((NodeScanReplyCcm) ccm).setMacAddress(mac);
				break;
			// Builds one list entry from the CCM element's attributes, with its text as the type.
			// An invalid LV makes CcmLevel throw, and a missing numeric attribute or SR also
			// throws; either one ends the parse.
			case "CCM":
				Ccm item = new Ccm();
				item.setType(new CcmType(value));
				item.setLevel(new CcmLevel(attrs.getValue("LV")));
				item.setRoom(intValue("room"));
				item.setRegion(intValue("region"));
				item.setOrder(intValue("order"));
				item.setPriority(intValue("priority"));
				item.setCast(intValue("cast"));
				item.setUnit(attrs.getValue("unit"));
				item.setSide(attrs.getValue("SR").charAt(0));
				((CcmScanReplyCcm) ccm).putCcm(intValue("No"), item);
				break;
			// Container elements such as NODE, CCMSCAN and CCMNUM need no action when they close.
			default:
				break;
			}
		}
	}
}
