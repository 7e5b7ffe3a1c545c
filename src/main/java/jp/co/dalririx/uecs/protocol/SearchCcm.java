/*
 * A search for the sender of a CCM, sent to the search port as an empty SEARCH element with the
 * target attributes and no priority.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * SEARCH: CCMを送信するノードの探索です。SERVERで応答されます。
 */
public class SearchCcm extends XmlCcm {

	@Override
	public int getPort() {
		return UecsConstants.SEARCH_PORT;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		appendTarget(sb, "SEARCH", false);
		sb.append("/>");
	}
}
