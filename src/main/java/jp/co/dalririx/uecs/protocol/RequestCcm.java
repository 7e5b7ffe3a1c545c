/*
 * A value request sent to the data port, written as an empty REQUEST element with the target
 * attributes but no priority.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * REQUEST: CCMの値の要求です。DATAで応答されます。
 */
public class RequestCcm extends XmlCcm {

	@Override
	public int getPort() {
		return UecsConstants.DATA_PORT;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		appendTarget(sb, "REQUEST", false);
		sb.append("/>");
	}
}
