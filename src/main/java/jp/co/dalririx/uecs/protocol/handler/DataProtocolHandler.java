/*
 * Handles packets that arrive on the data port. A data CCM is offered to each enabled receive-side
 * service, which may adopt it through setAcceptCcm. A request CCM is answered by each enabled
 * send-side service whose settings match. Both paths walk the node's service list and read each
 * service's configured Ccm. createDataCcm turns that Ccm into an outgoing DataCcm that carries
 * this node's own IP address.
 */
package jp.co.dalririx.uecs.protocol.handler;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.UecsConstants;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.RequestCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;

public class DataProtocolHandler extends AbstractProtocolHandler {

	public DataProtocolHandler(AbstractUecsNode node) {
		super(node);
	}

	@Override
	public int getPort() {
		return UecsConstants.DATA_PORT;
	}

	@Override
	protected void handleCcm(UecsRequest req, UecsResponse res, XmlCcm ccm) throws Exception {
		if (ccm instanceof DataCcm) {
			handleDataCcm(req, res, (DataCcm) ccm);
		} else if (ccm instanceof RequestCcm) {
			handleRequestCcm(req, res, (RequestCcm) ccm);
		} else {
			throw new Exception("illegal packet : " + ccm.toString());
		}
	}

	private void handleDataCcm(UecsRequest req, UecsResponse res, DataCcm rCcm) {
		for (CcmService sv : getNode().listCcmService()) {
			if (sv.isEnable() == false) {
				continue;
			}
			if (sv.getCcm().getSide() == 'R') {
				processReceive(sv ,rCcm);
			}
		}
	}

	/**
	 * 外部からの要求を処理する
	 * @param req 受信データ
	 * @param res 送信データ
	 * @param rCcm 要求のCCM
	 */
	public void handleRequestCcm(UecsRequest req, UecsResponse res, RequestCcm rCcm) {

		for (CcmService sv : getNode().listCcmService()) {
			if (sv.isEnable() == false) {
				continue;
			}
			if (sv.getCcm().getSide() == 'S') {
				processResponse(req, res, rCcm, sv);
			}
		}
	}

	private void processResponse(UecsRequest req, UecsResponse res, RequestCcm rCcm, CcmService sv) {
		Ccm ccm = sv.getCcm();
		CcmLevel level = ccm.getLevel();
		// Only category B CCMs answer requests. A room, region or order of 0 in the request is a
		// wildcard; any other value must equal the service's own. For example, request room 0
		// matches service room 3, but request room 2 does not.
		if (level.getCategory() != 'B'
				|| ccm.getType().equals(rCcm.getType()) == false
				|| (ccm.getRoom() != rCcm.getRoom() && rCcm.getRoom() != 0)
				|| (ccm.getRegion() != rCcm.getRegion() && rCcm.getRegion() != 0)
				|| (ccm.getOrder() != rCcm.getOrder() && rCcm.getOrder() != 0)) {
			return;
		}

		String data = sv.getCcm().getStringValue();
		if (data == null || data.length() == 0) {
			return;
		}

		DataCcm dccm = createDataCcm(ccm);

		// 複数のCCMが該当するときは、先に該当したCCMの応答を送っておく
		if (res.isValid()) {
			getNode().sendPacket(res.getAddress(), res.getPort(), res.getData());
		}
		// Replies are broadcast to the data CCM's port rather than sent back to the requester.
		res.setAddress(getNode().getBroadcastAddress());
		res.setPort(dccm.getPort());
		res.setData(dccm.toXmlBytes());
	}

	/**
	 * 受信したデータCCMを処理し、採用するCCMを決定する。
	 * @param ccmSv 受信側のCCMサービス
	 * @param rCcm 受信データ
	 */
	private void processReceive(CcmService ccmSv, DataCcm rCcm) {
		Ccm bCcm = ccmSv.getCcm();
		DataCcm vCcm = (DataCcm) ccmSv.getAcceptCcm();
		// With nothing accepted yet, a placeholder at room, region and order 0 with priority 30
		// stands in as the value to compare against.
		if (vCcm == null) {
			vCcm = createDataCcm(bCcm);
			vCcm.setRoom(0);
			vCcm.setRegion(0);
			vCcm.setOrder(0);
			vCcm.setPriority(30);
		}

		boolean change = false;
		if (bCcm.getType().equals(rCcm.getType())
				&& (bCcm.getRoom() == rCcm.getRoom() || rCcm.getRoom() == 0)
				&& (bCcm.getRegion() == rCcm.getRegion() || rCcm.getRegion() == 0)
				&& (bCcm.getOrder() == rCcm.getOrder() || rCcm.getOrder() == 0)) {
			CcmLevel level = bCcm.getLevel();
			// Outside categories A and S, or once the accepted value is older than the level's
			// available time, any matching CCM replaces it.
			if ((level.getCategory() != 'A' && level.getCategory() != 'S')
					|| System.currentTimeMillis() - vCcm.getReceivedTime() > level.getAvailableTime()) {
				change = true;
			} else {
				// Otherwise the lower priority number wins. At equal priority, a sender with the
				// same room, region and order is ranked by IP address, and a different one is
				// ranked by calcPriority.
				if (vCcm.getPriority() == rCcm.getPriority()) {
					if (vCcm.getRoom() == rCcm.getRoom()
							&& vCcm.getRegion() == rCcm.getRegion()
							&& vCcm.getOrder() == rCcm.getOrder()
							&& vCcm.getPriority() == rCcm.getPriority()) {
						byte[] vip = vCcm.getIpAddress().getAddress();
						byte[] rip = rCcm.getIpAddress().getAddress();
						// Bytes are compared as unsigned octets from the first. The lower address
						// keeps the slot: a holder starting 10 is not replaced by a sender
						// starting 20. Equal addresses let the fresher packet replace it.
						for (int i=0; i<vip.length; i++) {
							if ((vip[i] & 0xff) < (rip[i] & 0xff)) {
								change = false;
								break;
							} else if ((vip[i] & 0xff) > (rip[i] & 0xff)) {
								change = true;
								break;
							} else {
								change = true;
							}
						}
					} else {
						if (calcPriority(bCcm, vCcm) > calcPriority(bCcm, rCcm)) {
							change = true;
						}
					}
				} else if (vCcm.getPriority() > rCcm.getPriority()) {
					change = true;
				}
			}
		}

		if (change) {
			ccmSv.setAcceptCcm(rCcm);
		}
	}

	/**
	 * Scores how far otherCcm is from bCcm, with room worth 4, region 2 and order 1, and returns 8
	 * minus the matched weights. Example: base 1/1/1 against 0/0/0 gives 8, and against 1/1/0
	 * gives 8 - 6 = 2, so the latter wins.
	 */
	private int calcPriority(Ccm bCcm, Ccm otherCcm) {
		int grade = 0;
		if (bCcm.getRoom() == otherCcm.getRoom()) {
			grade += 4;
		}
		if (bCcm.getRegion() == otherCcm.getRegion()) {
			grade += 2;
		}
		if (bCcm.getOrder() == otherCcm.getOrder()) {
			grade += 1;
		}
		return 8 - grade;
	}

	/**
	 * CCMの設定からDataCcmを作成する
	 * @param ccm CCM
	 * @return DataCcmオブジェクト
	 */
	private DataCcm createDataCcm(Ccm ccm) {
		DataCcm dccm = new DataCcm();
		dccm.setUecsVersion(ccm.getUecsVersion());
		dccm.setType(ccm.getType());
		dccm.setRoom(ccm.getRoom());
		dccm.setRegion(ccm.getRegion());
		dccm.setOrder(ccm.getOrder());
		dccm.setPriority(ccm.getPriority());
		dccm.setIpAddress(getNode().getIpAddress());
		dccm.setCast(ccm.getCast());
		dccm.setUnit(ccm.getUnit());
		dccm.setValue(ccm.getNumberValue());
		return dccm;
	}

}
