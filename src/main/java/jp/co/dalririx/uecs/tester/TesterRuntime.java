/*
 * Entry point and shared services for the tester GUI. main builds the single TesterNode, sets the
 * Metal look and feel, then creates and shows TesterGUI; if any of that throws, the stack trace is
 * printed and the program returns without a window. The other static methods reach the node,
 * logger and resource bundle through static fields. getNode returns null and init, startServices
 * and stopServices fail until main has assigned the node.
 */
package jp.co.dalririx.uecs.tester;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;

import jp.co.dalririx.uecs.tester.gui.TesterGUI;

public class TesterRuntime {

	/**
	 * Loaded once when the class is first used, so getMessage and getResourceBundle return the
	 * same bundle to every caller.
	 */
	private static ResourceBundle rc;

	static {
		rc = ResourceBundle.getBundle("jp/co/dalririx/uecs/tester/ResourceBundle");
	}

	/** インスタンス */
	private static TesterNode node;

	/** ロガー */
    private static Logger logger = Logger.getLogger(TesterRuntime.class.getName());

	public static void main(String[] args) {

		node = new TesterNode();

		TesterGUI gui;
		try {
			/* look and feel の設定 */
			String lafClassName = "javax.swing.plaf.metal.MetalLookAndFeel";
			// This is set before TesterGUI is created so the new components pick up the Metal look
			// and feel.
			UIManager.setLookAndFeel(lafClassName);

			/* GUI の表示 */
			gui = new TesterGUI();
		} catch (Exception e) {e.printStackTrace(); return;}
		gui.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		gui.pack();
		gui.setVisible(true);

	}

	public static void init(TesterConfig config) {
		node.setup(config);
	}

	/**
	 * ロガーの取得
	 *
	 * @return logger
	 */
	public static Logger getLogger() {
		return logger;
	}

	public static TesterNode getNode() {
		return node;
	}

	/**
	 * サービスの開始
	 */
	public static void startServices() {
		// サービス開始前にサービスを停止する
		stopServices();

		// Because stopServices runs first, clicking start on a node that is already running
		// restarts it rather than starting it twice.
		node.start();
	}

	/**
	 * サービスの停止
	 */
	public static void stopServices() {
		node.stop();
	}

	/**
	 * リソースバンドルの取得
	 * @return rc
	 */
	public static final ResourceBundle getResourceBundle() {
		return rc;
	}

	/**
	 * リソースバンドルからメッセージの取得.
	 *
	 * @param key キー
	 * @param params その他のパラメタ
	 * @return message
	 */
	public static final String getMessage(String key, Object ... params) {
		// The pattern comes from the bundle and params fill its placeholders in order; a missing
		// key throws MissingResourceException.
		return MessageFormat.format(rc.getString(key), params);
	}
}
