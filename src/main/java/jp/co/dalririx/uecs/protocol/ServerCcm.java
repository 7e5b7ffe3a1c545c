/*
 * The reply to a search, sent to the search port: the target attributes with priority, plus the IP
 * address as element text, which is left empty when no address is set.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * SERVER: SEARCHへの応答です。CCMを送信するノードのIPアドレスを返します。
 */
public class ServerCcm extends XmlCcm {

	@Override
	public int getPort() {
		return UecsConstants.SEARCH_PORT;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		appendTarget(sb, "SERVER", true);
		sb.append('>');
		if (getIpAddress() != null) {
			sb.append(getIpAddress().getHostAddress());
		}
		sb.append("</SERVER>");
	}
}
