package jp.co.dalririx.uecs.tester;

import java.net.InetAddress;

import jp.co.dalririx.uecs.protocol.XmlCcm;

/**
 * ノードでの通信時に呼び出される。
 * 
 */
public interface INodeListener {
	/**
	 * ノードの設定完了時に通知される。
	 * @param node ノード
	 */
	public void nodeSetup(TesterNode node);
	/**
	 * ノードの起動完了時に通知される。
	 * @param node ノード
	 */
	public void nodeStarted(TesterNode node);
	/**
	 * ノードの停止完了時に通知される。
	 * @param node ノード
	 */
	public void nodeStopped(TesterNode node);
	/**
	 * 受信したCCMを通知する。
	 * @param node ノード
	 * @param address 送信元IPアドレス
	 * @param ccm 受信したCCM
	 */
	public void receiveCcm(TesterNode node, InetAddress address, XmlCcm ccm);
	/**
	 * 送信したCCMを通知する。
	 * @param node ノード
	 * @param address 送信先IPアドレス
	 * @param ccm 送信したCCM
	 */
	public void sendCcm(TesterNode node, InetAddress address, XmlCcm ccm);
	/**
	 * 受信時の例外を通知する。
	 * @param node ノード
	 * @param address 送信元IPアドレス
	 * @param data 受信したデータ
	 * @param cause 例外
	 */
	public void receiveError(TesterNode node, InetAddress address, byte[] data, Exception cause);
	/**
	 * 送信時の例外を通知する。
	 * @param node ノード
	 * @param address 送信先IPアドレス
	 * @param data 送信しようとしたデータ
	 * @param cause 例外
	 */
	public void sendError(TesterNode node, InetAddress address, byte[] data, Exception cause);
}
