/*
 * The common receive path for protocol handlers. handle parses the packet bytes, stamps the
 * receive time, fills in the sender address when the message carries no IP, and passes the result
 * to the subclass's handleCcm. Parse failures leave handle as CcmParserException; handleException
 * only logs a warning with the sender.
 */
package jp.co.dalririx.uecs.protocol.handler;

import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.IUecsProtocolHandler;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;

/**
 * 受信した電文をCCMに変換し、handleCcmへ渡すプロトコルハンドラーです。
 */
public abstract class AbstractProtocolHandler implements IUecsProtocolHandler {

	private AbstractUecsNode node;

	public AbstractProtocolHandler(AbstractUecsNode node) {
		this.node = node;
	}

	public AbstractUecsNode getNode() {
		return node;
	}

	@Override
	public void handle(UecsRequest req, UecsResponse res) throws Exception {
		XmlCcm ccm = new XmlCcmParser().parseBytes(req.getData());
		ccm.setReceivedTime(req.getReceivedTime());
		// A DATA without an IP element is therefore treated as coming from the packet's source
		// address.
		if (ccm.getIpAddress() == null) {
			ccm.setIpAddress(req.getAddress());
		}
		handleCcm(req, res, ccm);
	}

	/**
	 * 受信したCCMを処理する
	 * @param req 受信データ
	 * @param res 送信データ
	 * @param ccm 受信したCCM
	 */
	protected abstract void handleCcm(UecsRequest req, UecsResponse res, XmlCcm ccm) throws Exception;

	@Override
	public void handleException(UecsRequest req, UecsResponse res, Exception e) {
		Logger.getLogger(getClass().getName()).log(Level.WARNING,
				"receive error from " + req.getAddress(), e);
	}
}
