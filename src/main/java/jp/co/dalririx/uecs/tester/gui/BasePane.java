/*
 * Base panel for the tester GUI. The constructor registers the panel as a listener on the given
 * node, and every callback is empty, so subclasses override only the events they react to.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.net.InetAddress;

import javax.swing.JPanel;

import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.INodeListener;
import jp.co.dalririx.uecs.tester.TesterNode;

public class BasePane extends JPanel implements INodeListener {

	/** serial */
	private static final long serialVersionUID = 1L;

	/** インスタンス */
	private TesterNode node;

	public BasePane(TesterNode node) {
		this.node = node;
		// Registration happens at construction, so a subclass that must not receive events yet has
		// to remove itself afterwards.
		node.addNodeListener(this);
	}

	public TesterNode getNode() {
		return node;
	}

	@Override
	public void nodeStarted(TesterNode node) {
	}

	@Override
	public void nodeStopped(TesterNode node) {
	}

	@Override
	public void nodeSetup(TesterNode node) {
	}

	@Override
	public void receiveCcm(TesterNode node, InetAddress from, XmlCcm ccm) { }

	@Override
	public void sendCcm(TesterNode node, InetAddress to, XmlCcm ccm) { }

	@Override
	public void receiveError(TesterNode node, InetAddress from, byte[] data, Exception e) { }

	@Override
	public void sendError(TesterNode node, InetAddress to, byte[] data, Exception e) { }
}
