/*
 * A test listener that queues every CCM a tester node reports receiving and lets a test wait for
 * the next one of a given class. All the other listener callbacks do nothing.
 */
package jp.co.dalririx.uecs;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.INodeListener;
import jp.co.dalririx.uecs.tester.TesterNode;

/**
 * テスト用: ノードが受信したCCMをリスナーとして溜め、種類を指定して取り出す。
 */
public class ReceivedCcmQueue implements INodeListener {

	private final BlockingQueue<XmlCcm> queue = new LinkedBlockingQueue<XmlCcm>();

	/**
	 * 指定の種類のCCMを受信するまで待つ(5秒まで)。それまでに受信した他の種類は捨てる。
	 */
	public <T extends XmlCcm> T poll(Class<T> type) throws InterruptedException {
		// The deadline is fixed once, so the 5 seconds cover the whole wait rather than each poll.
		// Once the deadline has passed, poll returns at once.
		long end = System.currentTimeMillis() + 5000;
		XmlCcm ccm;
		while ((ccm = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// Messages of other classes are removed and dropped, so a later poll for their class
			// will not see them.
			if (type.isInstance(ccm)) {
				return type.cast(ccm);
			}
		}
		// Assert.fail throws, so the null return is never reached.
		Assert.fail("no " + type.getSimpleName() + " received");
		return null;
	}

	@Override
	public void receiveCcm(TesterNode node, InetAddress address, XmlCcm ccm) {
		queue.add(ccm);
	}

	@Override
	public void nodeSetup(TesterNode node) { }

	@Override
	public void nodeStarted(TesterNode node) { }

	@Override
	public void nodeStopped(TesterNode node) { }

	@Override
	public void sendCcm(TesterNode node, InetAddress address, XmlCcm ccm) { }

	@Override
	public void receiveError(TesterNode node, InetAddress address, byte[] data, Exception cause) { }

	@Override
	public void sendError(TesterNode node, InetAddress address, byte[] data, Exception cause) { }
}
