/*
 * Extends the data protocol handler so a tester node can watch data traffic. Each received CCM is
 * first handed to every listener registered on the node, and then the normal data handling runs.
 * Each handling error is handed only to the listeners. Both overrides cast getNode() to
 * TesterNode, so a node of any other type causes a ClassCastException when the first CCM or error
 * arrives.
 */
package jp.co.dalririx.uecs.tester.protocol.handler;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.UecsRequest;
import jp.co.dalririx.uecs.UecsResponse;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.protocol.handler.DataProtocolHandler;
import jp.co.dalririx.uecs.tester.INodeListener;
import jp.co.dalririx.uecs.tester.TesterNode;

/**
 * UECSデータ送受信のプロトコルを処理する<b>テスター</b>用クラスです。
 * 
 * 受信したCCMとエラーを横取りし、INodeListenerインタフェースの実装へ送ります。
 */
public class TesterDataProtocolHandler extends DataProtocolHandler {
	/**
	 * 処理対象のノードを設定します。
	 * @param node このプロトコルハンドラーが対象とするノード(テスター)を設定します。
	 */
	public TesterDataProtocolHandler(AbstractUecsNode node) {
		super(node);
	}

	@Override
	protected void handleCcm(UecsRequest req, UecsResponse res, XmlCcm ccm)
			throws Exception {
		// ノードリスナーへ受信したCCMを転送
		TesterNode node = (TesterNode) getNode();
		// Listeners are called in the iteration order of listenerSet(). An exception thrown by a
		// listener stops the loop and skips the parent handling below.
		for (INodeListener lsn : node.listenerSet()) {
			lsn.receiveCcm(node, req.getAddress(), ccm);
		}
		
		// Parent handling runs after the listeners, so they see the CCM even when this later
		// processing throws.
		super.handleCcm(req, res, ccm);
	}

	@Override
	public void handleException(UecsRequest req, UecsResponse res,
			Exception exception) {
		// エラーを転送
		TesterNode node = (TesterNode) getNode();
		// super.handleException is not called here. The error reaches only the listeners, and with
		// an empty listener set nothing else sees it.
		for (INodeListener lsn : node.listenerSet()) {
			// Passes the sender address and the received raw data together with the exception.
			lsn.receiveError(node, req.getAddress(), req.getData(), exception);
		}
	}
}
