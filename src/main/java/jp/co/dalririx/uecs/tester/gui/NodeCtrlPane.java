/*
 * Start and stop buttons that drive the node through TesterRuntime. The start button's enabled
 * state is always the opposite of the stop button's, beginning with stop disabled. The states are
 * set both by the click handlers and by the node's started and stopped callbacks, so the buttons
 * follow the node even when it changes state without a click.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;

/**
 * ノード制御パネル
 */
public class NodeCtrlPane extends BasePane {

	/** serial */
	private static final long serialVersionUID = 1L;
	private final JButton btnStart;
	private final JButton btnStop;

	public NodeCtrlPane(TesterNode node) {
		super(node);

		// レイアウトの設定
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// An empty label added before the two buttons.
		JLabel label = new JLabel();
		add(label);

		// 開始ボタンを生成・設定
		btnStart = new JButton(TesterRuntime.getResourceBundle().getString("btn.start_node"));
		btnStop = new JButton(TesterRuntime.getResourceBundle().getString("btn.stop_node"));
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // startServices stops and then restarts the node before the button states change.
                TesterRuntime.startServices();
                btnStart.setEnabled(false);
                btnStop.setEnabled(true);
            }
        });
        add(btnStart);

		// 停止ボタンを生成・設定
        btnStop.setEnabled(false);
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The buttons are flipped here as well as in nodeStopped, so they stay right even
                // if that callback does not arrive.
                TesterRuntime.stopServices();
                btnStop.setEnabled(false);
                btnStart.setEnabled(true);
            }
        });
        add(btnStop);
	}

	@Override
	public void nodeStarted(TesterNode node) {
		// This mirrors the start click so the buttons stay in sync when the node starts without a
		// click on this pane.
		btnStart.setEnabled(false);
		btnStop.setEnabled(true);
	}

	@Override
	public void nodeStopped(TesterNode node) {
		// This mirrors the stop click and re-enables start once the node reports that it has
		// stopped.
		btnStart.setEnabled(true);
		btnStop.setEnabled(false);
	}
}
