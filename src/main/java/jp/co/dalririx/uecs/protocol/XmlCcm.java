/*
 * The base of every UECS message type. toXml wraps the subclass body in an XML declaration and a
 * UECS element, adding ver when a version is set, and toXmlBytes encodes the result with the
 * default charset. Subclasses supply the port and the body, building it with appendTarget,
 * appendIp and escape. The parser and the handlers set the IP address and received time after a
 * message arrives.
 */
package jp.co.dalririx.uecs.protocol;

import java.net.InetAddress;
import java.nio.charset.Charset;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.UecsConstants;

/**
 * UECSの電文(XML)として送受信されるCCMです。
 */
public abstract class XmlCcm extends Ccm {

	private InetAddress ipAddress;

	private long receivedTime;

	/**
	 * @return 送信先のポート
	 */
	public abstract int getPort();

	/**
	 * UECS要素の中身を出力します。
	 * @param sb 出力先
	 */
	protected abstract void appendBody(StringBuilder sb);

	public InetAddress getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return 受信時刻(受信していなければ0)
	 */
	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><UECS");
		if (getUecsVersion() != null) {
			sb.append(" ver=\"").append(escape(getUecsVersion())).append('"');
		}
		sb.append('>');
		appendBody(sb);
		return sb.append("</UECS>").toString();
	}

	public byte[] toXmlBytes() {
		return toXml().getBytes(Charset.forName(UecsConstants.DEFAULT_CHARSET));
	}

	@Override
	public String toString() {
		return toXml();
	}

	/**
	 * type, room, region, order(と priority)を持つ要素の開始タグを閉じずに出力します。
	 */
	protected void appendTarget(StringBuilder sb, String tag, boolean withPriority) {
		// Only type is escaped; room, region and order are ints. The tag is left open, so the
		// caller adds either / for an empty element or > followed by a value.
		sb.append('<').append(tag)
			.append(" type=\"").append(escape(String.valueOf(getType())))
			.append("\" room=\"").append(getRoom())
			.append("\" region=\"").append(getRegion())
			.append("\" order=\"").append(getOrder()).append('"');
		if (withPriority) {
			sb.append(" priority=\"").append(getPriority()).append('"');
		}
	}

	/**
	 * IP要素を出力します(IPアドレスが設定されているときのみ)。
	 */
	protected void appendIp(StringBuilder sb) {
		if (ipAddress != null) {
			sb.append("<IP>").append(ipAddress.getHostAddress()).append("</IP>");
		}
	}

	protected static String escape(String text) {
		// & is replaced first so that the ampersands added by the later replacements are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
