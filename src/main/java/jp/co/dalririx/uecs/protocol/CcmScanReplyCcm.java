/*
 * One page of a node's CCM list, written as a CCMNUM element followed by one CCM element per
 * entry. Entries are kept in a TreeMap keyed by CCM number, so listCcmNo and the output come out
 * in ascending number order. Putting the same number twice replaces the earlier entry. The parser
 * fills this object from received CCM elements, and ScanProtocolHandler builds it when answering
 * CCMSCAN.
 */
package jp.co.dalririx.uecs.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.UecsConstants;

/**
 * CCMNUM: CCMSCANへの応答です。ノードのCCMの一覧の1ページ分を返します。
 */
public class CcmScanReplyCcm extends XmlCcm {

	private int page = 1;

	/** 総ページ数 */
	private int total = 1;

	private Map<Integer, Ccm> ccms = new TreeMap<Integer, Ccm>();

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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * @param no ノード内のCCM番号
	 * @param ccm CCM
	 */
	public void putCcm(int no, Ccm ccm) {
		ccms.put(no, ccm);
	}

	public Ccm getCcm(int no) {
		return ccms.get(no);
	}

	/**
	 * @return CCM番号(昇順)
	 */
	public List<Integer> listCcmNo() {
		return new ArrayList<Integer>(ccms.keySet());
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		// The text of CCMNUM is the number of entries on this page, not the total. For example,
		// page 2 of 3 holding 4 entries writes page="2" total="3">4.
		sb.append("<CCMNUM page=\"").append(page).append("\" total=\"").append(total)
			.append("\">").append(ccms.size()).append("</CCMNUM>");
		for (Map.Entry<Integer, Ccm> e : ccms.entrySet()) {
			Ccm ccm = e.getValue();
			sb.append("<CCM No=\"").append(e.getKey())
				.append("\" room=\"").append(ccm.getRoom())
				.append("\" region=\"").append(ccm.getRegion())
				.append("\" order=\"").append(ccm.getOrder())
				.append("\" priority=\"").append(ccm.getPriority())
				.append("\" cast=\"").append(ccm.getCast())
				.append("\" unit=\"").append(escape(ccm.getUnit() == null ? "" : ccm.getUnit()))
				.append("\" SR=\"").append(ccm.getSide())
				.append("\" LV=\"").append(ccm.getLevel())
				.append("\">").append(escape(String.valueOf(ccm.getType()))).append("</CCM>");
		}
	}
}
