/*
 * A value notification sent to the data port: the target attributes with priority, the value as
 * element text, and then an IP element when an address is set.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * DATA: CCMの値の通知です。
 */
public class DataCcm extends XmlCcm {

	@Override
	public int getPort() {
		return UecsConstants.DATA_PORT;
	}

	@Override
	public void setValue(Number number) {
		super.setValue(number);
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		appendTarget(sb, "DATA", true);
		sb.append('>').append(getStringValue()).append("</DATA>");
		appendIp(sb);
	}
}
