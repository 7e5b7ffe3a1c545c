/*
 * Shows sent and received CCM traffic as coloured lines in a styled text document. A one-row table
 * above the text holds filters for IP, type, room, region and order; received messages and receive
 * errors are checked against it, while sent messages and send errors are always printed. The pane
 * only gets events while it is registered with the node: the constructor removes the registration
 * made by BasePane, the start button adds it back and the stop button removes it again. Clear
 * swaps in a fresh document, and printMessage always writes to whichever document the field holds
 * at that moment.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jp.co.dalririx.uecs.protocol.CcmParserException;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;

/**
 * CCMキャプチャ表示GUI
 */
public class CcmCapturePane extends BasePane {

	/** serial */
	private static final long serialVersionUID = 1L;

	private JTextPane textPane;

	/**
	 * This is replaced by the clear button, so code must read the field each time rather than keep
	 * a reference.
	 */
	private DefaultStyledDocument document;

	private ResourceBundle resource = TesterRuntime.getResourceBundle();

	/**
	 * These styles are static and shared by every instance: black is used for received CCMs, blue
	 * for sent CCMs and red for errors.
	 */
	private static SimpleAttributeSet normalStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet activeStyle = new SimpleAttributeSet();
	private static SimpleAttributeSet errorStyle = new SimpleAttributeSet();

	static {
		normalStyle.addAttribute(StyleConstants.Foreground, Color.BLACK);
		activeStyle.addAttribute(StyleConstants.Foreground, Color.BLUE);
		errorStyle.addAttribute(StyleConstants.Foreground, Color.RED);
	}

	/* フィルター */

	private static final String[] FILTER_KEYS = {
		"node.ip",
		"ccm.type",
		"ccm.room",
		"ccm.region",
		"ccm.order"
	};

	private JTable filterTable;

	private FilterTableModel filterTableModel;

	public CcmCapturePane(TesterNode node) {
		super(node);

		// レイアウトの設定
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		/* フィルター用テーブル */

		// テーブルデータモデル
		filterTableModel = new FilterTableModel();
		filterTable = new JTable(filterTableModel);

		// カラム幅の設定
		TableColumnModel columnModel = filterTable.getColumnModel();
		// Headers come from FILTER_KEYS in order, so column indices 0 to 4 are IP, type, room,
		// region and order, the same indices that filter and FilterTableModel use.
		for (int i=0; i<FILTER_KEYS.length; i++) {
			columnModel.getColumn(i).setHeaderValue(TesterRuntime.getResourceBundle().getString(FILTER_KEYS[i]));
		}
		columnModel.getColumn(0).setMinWidth(150);
		columnModel.getColumn(1).setMinWidth(210);
		columnModel.getColumn(2).setMaxWidth(70);
		columnModel.getColumn(3).setMaxWidth(70);
		columnModel.getColumn(4).setMaxWidth(70);

		// 右寄せレンダラ
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		columnModel.getColumn(2).setCellRenderer(rightRenderer);
		columnModel.getColumn(3).setCellRenderer(rightRenderer);
		columnModel.getColumn(4).setCellRenderer(rightRenderer);

		// テーブルをスクロールペインに配置
		JScrollPane scrollPane = new JScrollPane(filterTable);
		scrollPane.setAlignmentX(0.5f);
		scrollPane.setPreferredSize(new Dimension(650, 80));
		scrollPane.setMinimumSize(new Dimension(650, 80));
		scrollPane.setMaximumSize(new Dimension(650, 80));
		scrollPane.setBorder(new TitledBorder( resource.getString("title.filter") ));
		add(scrollPane);

		// 文字列ドキュメント
		document = new DefaultStyledDocument();

		// テキストペイン
		textPane = new JTextPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean getScrollableTracksViewportWidth() {
				// Returning true makes the text fit the viewport width, and returning false keeps
				// the preferred width so a horizontal scrollbar appears. For example, a preferred
				// width of 900 inside a 700-wide viewport returns false, and long lines scroll
				// instead of wrapping.
				Component p = getParent();
				if (p == null) {
					return true;
				}
				int ewidth = getUI().getPreferredSize(this).width;
				if (ewidth <= p.getSize().width) {
					return true;
				} else {
					return false;
				}
			}
		};
		textPane.setDocument(document);

		// 文字列ドキュメントを表示するスクロールペインの生成
		scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(700, 550));
		this.add(scrollPane);

		// BOX生成
		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.X_AXIS));

		// 開始ボタンを生成・設定
		final JButton btnStart = new JButton(resource.getString("btn.start_capture"));
		final JButton btnStop = new JButton(resource.getString("btn.stop_capture"));
		btnStart.setEnabled(true);
		btnStop.setEnabled(false);
		// This undoes the registration from the BasePane constructor, so capture is off until
		// start is pressed.
		getNode().removeNodeListener(this);
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnStart.setEnabled(false);
				btnStop.setEnabled(true);
				// Registering the pane again is what makes the node deliver receive and send
				// callbacks to it.
				getNode().addNodeListener(CcmCapturePane.this);
			}
		});
		btnStart.setSize(120, 20);
		btnStart.setAlignmentX(0.5f);
		btnPane.add(btnStart);

		// 停止ボタンを生成・設定
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getNode().removeNodeListener(CcmCapturePane.this);
				btnStart.setEnabled(true);
				btnStop.setEnabled(false);
			}
		});
		btnStop.setSize(120, 20);
		btnStop.setAlignmentX(0.5f);
		btnPane.add(btnStop);
		this.add(btnPane);

		// クリアボタンを生成・設定
		JButton btnClear = new JButton(resource.getString("btn.clear"));
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// クリアする
				document = new DefaultStyledDocument();
				textPane.setDocument(document);

			}
		});
		btnClear.setSize(120, 20);
		btnClear.setAlignmentX(0.5f);
		btnPane.add(btnClear);
	}

	@Override
	public void receiveCcm(TesterNode node, InetAddress from, XmlCcm ccm) {
		// The timestamp is the CCM's own received time, not the time it is displayed.
		if (filter(from, ccm)) {
			printMessage('R', new Date(ccm.getReceivedTime()), from, ccm.toXml(), normalStyle);
		}
	}

	@Override
	public void sendCcm(TesterNode node, InetAddress to, XmlCcm ccm) {
		// Sent CCMs skip the filter and are stamped with the current time.
		printMessage('S', new Date(), to, ccm.toXml(), activeStyle);
	}

	@Override
	public void receiveError(TesterNode node, InetAddress from, byte[] data, Exception e) {
		// A null CCM means only the IP filter applies. Only CcmParserException is printed; any
		// other exception is silently dropped.
		if (filter(from, null)) {
			if (e instanceof CcmParserException) {
				CcmParserException exp = (CcmParserException)e;
				printMessage('R', new Date(), from, exp.getMessage() + " : " + exp.getCcmMessage(), errorStyle);
			}
		}
	}

	@Override
	public void sendError(TesterNode node, InetAddress to, byte[] data, Exception e) {
		printMessage('S', new Date(), to, e.getMessage(), errorStyle);
	}

	/**
	 * 'R' selects the received message format and any other character selects the send format. The
	 * time, host address and message are passed to the format in that order. The line is appended
	 * at the end of the document with a newline.
	 */
	private void printMessage(char side, Date time, InetAddress address, String message, SimpleAttributeSet style) {
		try {
			String msgStr = null;
			if (side == 'R') {
				msgStr = TesterRuntime.getMessage("msg.side_received", time, address.getHostAddress(), message);
			} else {
				msgStr = TesterRuntime.getMessage("msg.side_send", time, address.getHostAddress(), message);
			}
			document.insertString(document.getLength(), msgStr + "\n", style);
		} catch (BadLocationException be) {
			be.printStackTrace();
		}
	}

	private boolean filter(InetAddress address, XmlCcm ccm) {
		TableModel model = filterTable.getModel();
		Object ip = model.getValueAt(0, 0);
		if (ip != null && !ip.toString().isEmpty()) {
			if (!address.getHostAddress().startsWith(ip.toString())) {
				return false;
			}
		}
		if (ccm != null) {
			Object type = model.getValueAt(0, 1);
			if (type != null && !type.toString().isEmpty()) {
				if (ccm.getType() == null || !ccm.getType().toString().startsWith(type.toString())) {
					return false;
				}
			}
			Object room = model.getValueAt(0, 2);
			if (room != null && !room.toString().isEmpty()) {
				if (!room.toString().equals(Integer.toString(ccm.getRoom()))) {
					return false;
				}
			}
			Object region = model.getValueAt(0, 3);
			if (region != null && !region.toString().isEmpty()) {
				if (!region.toString().equals(Integer.toString(ccm.getRegion()))) {
					return false;
				}
			}
			Object order = model.getValueAt(0, 4);
			if (order != null && !order.toString().isEmpty()) {
				if (!order.toString().equals(Integer.toString(ccm.getOrder()))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * This model is fixed at one row with one column per FILTER_KEYS entry.
	 */
	private class FilterTableModel extends DefaultTableModel {

		/** serial */
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return 1;
		}
		public int getColumnCount() {
			return FILTER_KEYS.length;
		}

		@Override
		public void setValueAt(Object aValue, int row, int col) {
			// The numeric columns 2 to 4 store "12" as the Integer 12. Text that does not parse,
			// such as "abc", makes the method return early, so the edit is dropped. An empty
			// string is stored as is, which leaves that filter off.
			switch (col) {
				case 2:
				case 3:
				case 4:
					try {
						if (aValue != null && aValue.toString().length() > 0) {
							aValue = Integer.parseInt(aValue.toString());
						}
					} catch (Exception e) {
						return;
					}
					break;
				default:
					break;
			}
			super.setValueAt(aValue, row, col);
		}
	}
}
