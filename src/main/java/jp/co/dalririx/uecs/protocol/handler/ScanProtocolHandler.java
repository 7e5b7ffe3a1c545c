/*
 * Answers scan requests on the scan port: NODESCAN with this node's identity and CCMSCAN with one
 * page of its CCM list. Each answer is addressed to the requester's address and port through the
 * response. Scan replies from other nodes are ignored, and any other message type causes an
 * exception.
 */
package jp.co.dalririx.uecs.protocol.handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.UecsConstants;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.protocol.CcmScanCcm;
import jp.co.dalririx.uecs.protocol.CcmScanReplyCcm;
import jp.co.dalririx.uecs.protocol.NodeScanCcm;
import jp.co.dalririx.uecs.protocol.NodeScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;

/**
 * UECSスキャン(NODESCAN, CCMSCAN)のプロトコルを処理します。
 */
public class ScanProtocolHandler extends AbstractProtocolHandler {

	public ScanProtocolHandler(AbstractUecsNode node) {
		super(node);
	}

	@Override
	public int getPort() {
		return UecsConstants.SCAN_PORT;
	}

	@Override
	protected void handleCcm(UecsRequest req, UecsResponse res, XmlCcm ccm) throws Exception {
		XmlCcm reply;
		if (ccm instanceof NodeScanCcm) {
			reply = createNodeReply();
		} else if (ccm instanceof CcmScanCcm) {
			reply = createCcmReply(((CcmScanCcm) ccm).getPage());
		} else if (ccm instanceof NodeScanReplyCcm || ccm instanceof CcmScanReplyCcm) {
			return;
		} else {
			throw new Exception("illegal packet : " + ccm.toString());
		}
		// A CCMSCAN for a page that does not exist gives null here and leaves the response empty.
		if (reply != null) {
			res.setAddress(req.getAddress());
			res.setPort(req.getPort());
			res.setData(reply.toXmlBytes());
		}
	}

	private NodeScanReplyCcm createNodeReply() {
		AbstractUecsNode node = getNode();
		NodeScanReplyCcm reply = new NodeScanReplyCcm();
		reply.setUecsVersion(node.getUecsVersion());
		reply.setName(node.getName());
		reply.setVender(node.getVender());
		reply.setUecsID(node.getUecsID());
		reply.setIpAddress(node.getIpAddress());
		reply.setMacAddress(node.getMacAddress());
		return reply;
	}

	/**
	 * ノードのCCMを1電文がMAX_CCM_SIZEに収まるようにページ分けし、指定ページの応答を作る
	 * @param page ページ番号(1から)
	 * @return 応答(ページがなければnull)
	 */
	private CcmScanReplyCcm createCcmReply(int page) {
		List<CcmService> list = getNode().listCcmService();
		List<List<Integer>> pages = new ArrayList<List<Integer>>();
		List<Integer> nos = new ArrayList<Integer>();
		// Greedy paging: each CCM joins the current page, and if the page then has at least two
		// entries and would reach MAX_CCM_SIZE, that CCM starts a new page instead. A page with a
		// single CCM is kept even if it is too large.
		for (int i = 0; i < list.size(); i++) {
			nos.add(i);
			// ページ番号・総ページ数はCCM数以下なので、その桁数で大きさを見積もる
			if (nos.size() > 1 && createPage(list, nos, list.size(), list.size())
					.toXmlBytes().length >= UecsConstants.MAX_CCM_SIZE) {
				nos.remove(nos.size() - 1);
				pages.add(nos);
				nos = new ArrayList<Integer>();
				nos.add(i);
			}
		}
		// The last page is always added, so an empty CCM list gives one empty page and page 1 is
		// still answered, with total 1.
		pages.add(nos);

		// For example, with 3 pages, page 0 or page 4 gives null, while page 2 uses pages.get(1)
		// and writes total 3.
		if (page < 1 || page > pages.size()) {
			return null;
		}
		return createPage(list, pages.get(page - 1), page, pages.size());
	}

	private CcmScanReplyCcm createPage(List<CcmService> list, List<Integer> nos, int page, int total) {
		CcmScanReplyCcm reply = new CcmScanReplyCcm();
		reply.setUecsVersion(getNode().getUecsVersion());
		reply.setPage(page);
		reply.setTotal(total);
		for (int no : nos) {
			// Keys are each CCM's index in listCcmService, so a CCM keeps its number across pages.
			reply.putCcm(no, list.get(no).getCcm());
		}
		return reply;
	}
}
