/*
 * A node discovery request sent to the scan port; it has no fields and writes an empty NODESCAN
 * element.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * NODESCAN: ノードの探索です。NODEで応答されます。
 */
public class NodeScanCcm extends XmlCcm {

	@Override
	public int getPort() {
		return UecsConstants.SCAN_PORT;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		sb.append("<NODESCAN/>");
	}
}
