/*
 * Answers SEARCH messages on the search port with a SERVER reply for each enabled sending CCM of
 * this node that matches. SERVER messages from other nodes are ignored, and any other type causes
 * an exception.
 */
package jp.co.dalririx.uecs.protocol.handler;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.UecsConstants;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.protocol.SearchCcm;
import jp.co.dalririx.uecs.protocol.ServerCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;

/**
 * UECS探索(SEARCH)のプロトコルを処理します。
 */
public class SearchProtocolHandler extends AbstractProtocolHandler {

	public SearchProtocolHandler(AbstractUecsNode node) {
		super(node);
	}

	@Override
	public int getPort() {
		return UecsConstants.SEARCH_PORT;
	}

	@Override
	protected void handleCcm(UecsRequest req, UecsResponse res, XmlCcm ccm) throws Exception {
		if (ccm instanceof SearchCcm) {
			for (CcmService sv : getNode().listCcmService()) {
				if (sv.isEnable() && sv.getCcm().getSide() == 'S') {
					processSearch(req, res, ccm, sv.getCcm());
				}
			}
		} else if (!(ccm instanceof ServerCcm)) {
			throw new Exception("illegal packet : " + ccm.toString());
		}
	}

	/**
	 * 探索されたCCMを送信していれば、SERVERで応答する
	 */
	private void processSearch(UecsRequest req, UecsResponse res, XmlCcm sCcm, Ccm ccm) {
		// Type must be equal, while a zero room, region or order in the search matches anything.
		// For example, a search for room 0, region 1, order 0 matches a CCM in room 3, region 1,
		// order 2.
		if (ccm.getType().equals(sCcm.getType()) == false
				|| (ccm.getRoom() != sCcm.getRoom() && sCcm.getRoom() != 0)
				|| (ccm.getRegion() != sCcm.getRegion() && sCcm.getRegion() != 0)
				|| (ccm.getOrder() != sCcm.getOrder() && sCcm.getOrder() != 0)) {
			return;
		}

		ServerCcm server = new ServerCcm();
		server.setUecsVersion(ccm.getUecsVersion());
		server.setType(ccm.getType());
		server.setRoom(ccm.getRoom());
		server.setRegion(ccm.getRegion());
		server.setOrder(ccm.getOrder());
		server.setPriority(ccm.getPriority());
		server.setIpAddress(getNode().getIpAddress());

		// 複数のCCMが該当するときは、先に該当したCCMの応答を送っておく
		if (res.isValid()) {
			getNode().sendPacket(res.getAddress(), res.getPort(), res.getData());
		}
		res.setAddress(req.getAddress());
		res.setPort(req.getPort());
		res.setData(server.toXmlBytes());
	}
}
