/*
 * A request for one page of a node's CCM list, sent to the scan port. The page defaults to 1 and
 * is written as the only attribute of an empty CCMSCAN element.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.UecsConstants;

/**
 * CCMSCAN: ノードが持つCCMの一覧の要求です。CCMNUMで応答されます。
 */
public class CcmScanCcm extends XmlCcm {

	private int page = 1;

	@Override
	public int getPort() {
		return UecsConstants.SCAN_PORT;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		sb.append("<CCMSCAN page=\"").append(page).append("\"/>");
	}
}
