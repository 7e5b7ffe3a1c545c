/*
 * Drives the tester's main window through Swing to check its menus, buttons, tabs, Help dialogs,
 * config load and save, node scan and CCM capture. open launches the application once for the
 * class and keeps its TesterGUI frame, so every test shares that window and the node and config
 * state behind it; close stops the services and disposes the window. Helpers find components by
 * recursive search of the container tree, run clicks on the event thread, and poll conditions
 * against a five-second deadline. Modal dialogs are started asynchronously, then located among the
 * showing windows.
 */
package jp.co.dalririx.uecs.tester;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import jp.co.dalririx.uecs.tester.gui.TesterGUI;

/**
 * TesterRuntime.main が開くウィンドウでの操作(表示が必要: xvfb-run)
 */
public class TesterRuntimeTest {

	private static TesterGUI gui;

	@BeforeClass
	public static void open() {
		// With no display the class is skipped instead of failing; gui then stays null, which
		// close checks.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		TesterRuntime.main(new String[0]);
		// If several TesterGUI frames exist, the last one returned by getFrames is kept.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof TesterGUI) {
				gui = (TesterGUI) frame;
			}
		}
	}

	@AfterClass
	public static void close() {
		if (gui != null) {
			TesterRuntime.stopServices();
			gui.dispose();
		}
	}

	/**
	 * Depth-first search that returns matches at any depth in component order, without testing
	 * root itself; it returns an empty list when nothing matches.
	 */
	private static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first content-pane button whose text equals text exactly, and fails the test if
	 * there is none.
	 */
	private static JButton button(String text) {
		for (JButton b : find(gui.getContentPane(), JButton.class)) {
			if (b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static void click(final AbstractButton button) throws Exception {
		// invokeAndWait lets the click and its listeners finish before the caller's next
		// assertion.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The condition runs on the test thread every 100 ms; once 5000 ms have passed, a false
		// result fails the test with what in the message.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			Assert.assertTrue("timeout: " + what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/** メニューから開かれたダイアログ(モーダル)の中の部品 */
	private static <T extends Component> T openDialog(JMenuItem item, Class<T> type) throws Exception {
		// invokeLater is needed because showing a modal dialog blocks doClick until the dialog
		// closes, so invokeAndWait would hang the test.
		SwingUtilities.invokeLater(item::doClick);
		final List<T> found = new ArrayList<T>();
		// found stays empty until some showing dialog contains a match, so the first successful
		// poll ends the wait and its first match is returned.
		waitFor("dialog of " + item.getText(), () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					found.addAll(find((JDialog) w, type));
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** File > Load / Save のファイル選択でfileを選ぶ */
	private static void chooseFile(int menuIndex, final File file) throws Exception {
		// Menu 0 is File; item 0 is Load... and item 1 is Save..., as testWindow checks.
		final JFileChooser chooser = openDialog(gui.getJMenuBar().getMenu(0).getItem(menuIndex), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// This empty task waits for the event thread to handle everything queued so far, giving
		// the load or save time to finish after the chooser closes.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private static JTabbedPane tabs() {
		return find(gui.getContentPane(), JTabbedPane.class).get(0);
	}

	/** タブ index の表 */
	private static JTable table(int tab, int index) {
		// tab chooses the tab's component and index the nth table inside it, in search order.
		return find((Container) tabs().getComponentAt(tab), JTable.class).get(index);
	}

	private static List<List<Object>> rows(JTable table) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int r = 0; r < table.getRowCount(); r++) {
			List<Object> row = new ArrayList<Object>();
			for (int c = 0; c < table.getColumnCount(); c++) {
				// String.valueOf turns every cell, null included, into a string, so loaded and
				// reloaded rows compare by text.
				row.add(String.valueOf(table.getValueAt(r, c)));
			}
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void testWindow() throws Exception {
		Assert.assertTrue(gui.isShowing());
		Assert.assertEquals("UECS Tester (1.0.0)", gui.getTitle());
		JMenu file = gui.getJMenuBar().getMenu(0);
		JMenu help = gui.getJMenuBar().getMenu(1);
		Assert.assertEquals("File", file.getText());
		Assert.assertEquals("Load...", file.getItem(0).getText());
		Assert.assertEquals("Save...", file.getItem(1).getText());
		Assert.assertEquals("Exit", file.getItem(2).getText());
		Assert.assertEquals("Help", help.getText());
		Assert.assertTrue(button("Start node").isEnabled());
		Assert.assertFalse(button("Stop node").isEnabled());
		Assert.assertEquals(3, tabs().getTabCount());
		Assert.assertEquals("Node", tabs().getTitleAt(0));
		Assert.assertEquals("Node scan", tabs().getTitleAt(1));
		Assert.assertEquals("CCM capture", tabs().getTitleAt(2));

		// Help の2つのダイアログ
		String[] messages = { "trademark", "copyright" };
		for (int i = 0; i < 2; i++) {
			JOptionPane pane = openDialog(help.getItem(i), JOptionPane.class);
			Assert.assertEquals(TesterRuntime.getResourceBundle().getString(messages[i]), pane.getMessage());
			Assert.assertNotNull(pane.getIcon());
			// Disposing the dialog's window closes it and releases the doClick still blocked in
			// openDialog.
			SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		}
	}

	@Test
	public void testLoadAndSave() throws Exception {
		chooseFile(0, new File("conf/uecs-config.xml"));
		JTable node = table(0, 0);
		JTable ccm = table(0, 1);
		Assert.assertEquals("127.0.0.1", node.getValueAt(0, 2));
		Assert.assertEquals("127.0.0.1", node.getValueAt(0, 3));
		Assert.assertEquals(4, ccm.getRowCount());
		// Row 2 of the CCM table, with every column rendered as text, must match this listing from
		// the sample config.
		Assert.assertEquals("[2, 1.00-E10, SoilTemp.mIC, 3, 2, 1, 15, A-10S-0, S, 1, C, 18.0,18.5, 10, , true]",
				rows(ccm).get(2).toString());
		List<List<Object>> loaded = rows(ccm);

		File saved = File.createTempFile("uecs-config", ".xml");
		saved.deleteOnExit();
		chooseFile(1, saved);
		// Resetting to an empty config leaves the CCM table with just the blank input row.
		TesterRuntime.init(new TesterConfig());
		Assert.assertEquals(1, ccm.getRowCount());
		// 空行への入力で新しいCCMができ、その下に空行が表示される
		SwingUtilities.invokeAndWait(() -> ccm.setValueAt("InAirTemp.mIC", 0, 2));
		// A table two rows high means the typed row became a CCM and a new blank row appeared
		// under it.
		waitFor("a new blank row", () -> ccm.getHeight() == 2 * ccm.getRowHeight());
		Assert.assertEquals("InAirTemp.mIC", String.valueOf(ccm.getValueAt(0, 2)));

		// Loading the file just saved must bring back the rows first read from the sample config,
		// so save keeps what load read.
		chooseFile(0, saved);
		Assert.assertEquals(loaded, rows(ccm));
		Assert.assertEquals("127.0.0.1", node.getValueAt(0, 2));
	}

	@Test
	public void testNodeScanAndCapture() throws Exception {
		chooseFile(0, new File("conf/uecs-config.xml"));
		click(button("Start node"));
		final TesterNode node = TesterRuntime.getNode();
		Assert.assertTrue(node.isActive());
		Assert.assertFalse(button("Start node").isEnabled());
		Assert.assertTrue(button("Stop node").isEnabled());

		// Node scan: 127.0.0.1 のノード情報、展開するとCCM
		final JTree tree = find((Container) tabs().getComponentAt(1), JTree.class).get(0);
		final DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		click(button("Scan"));
		// The address node is complete with six children: child 1 holds the name, child 3 the UECS
		// ID and child 5 the CCM list.
		waitFor("node 127.0.0.1", () -> root.getChildCount() == 1 && root.getChildAt(0).getChildCount() == 6);
		final TreeNode ip = root.getChildAt(0);
		Assert.assertEquals("127.0.0.1", ip.toString());
		Assert.assertEquals("Name : UecsTester", ip.getChildAt(1).toString());
		Assert.assertEquals("UECS ID : 011001000001", ip.getChildAt(3).toString());
		// Expanding the address node fills in its CCMs, so the test waits until the list has
		// three.
		SwingUtilities.invokeAndWait(() -> tree.expandPath(new TreePath(new Object[] { root, ip })));
		final TreeNode ccms = ip.getChildAt(5);
		waitFor("ccms of 127.0.0.1", () -> ccms.getChildCount() == 3);
		Assert.assertEquals("2 : SoilTemp.mIC", ccms.getChildAt(2).toString());

		// CCM capture: 受信したCCMを表示し、フィルターで除外したものは表示しない
		final JTextPane text = find((Container) tabs().getComponentAt(2), JTextPane.class).get(0);
		JTable filter = table(2, 0);
		click(button("Start capture"));
		final String received = "received from 127.0.0.1 : <?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"InAirTemp.mIC\"";
		waitFor("captured InAirTemp", () -> text.getDocument().getText(0, text.getDocument().getLength()).contains(received));
		// Column 2 of filter row 0 set to 2 hides the InAirTemp CCM that the later wait expects
		// from room 1.
		filter.setValueAt("2", 0, 2);
		click(button("Clear"));
		// A fixed 2.5 s pause lets fresh CCMs arrive after Clear; finding the text again would
		// mean the filter let it through.
		Thread.sleep(2500);
		Assert.assertFalse(text.getDocument().getText(0, text.getDocument().getLength()).contains(received));
		filter.setValueAt("1", 0, 2);
		waitFor("captured InAirTemp of room 1", () -> text.getDocument().getText(0, text.getDocument().getLength()).contains(received));
		// Type フィルターは型のないCCM(NODESCAN, NODE)も除外し、スキャンは続く
		filter.setValueAt("CO2", 0, 1);
		// The scan must still list the node even though the type filter hides the untyped scan
		// CCMs from the capture view.
		click(button("Scan"));
		waitFor("node 127.0.0.1 with a type filter", () -> root.getChildCount() == 1 && root.getChildAt(0).toString().equals("127.0.0.1"));
		click(button("Stop capture"));

		click(button("Stop node"));
		Assert.assertFalse(node.isActive());
		Assert.assertTrue(button("Start node").isEnabled());
	}

	@Test
	public void testExitStopsNode() throws Exception {
		chooseFile(0, new File("conf/uecs-config.xml"));
		// 他のテストのウィンドウを残すため、自分のウィンドウの File > Exit
		final List<TesterGUI> own = new ArrayList<TesterGUI>();
		// A second window is built on the event thread so that Exit closes it and leaves the
		// shared gui open; the list lets the lambda hand the window back.
		SwingUtilities.invokeAndWait(() -> own.add(new TesterGUI()));
		// button searches the shared gui, which controls the same node that the new window's Exit
		// stops.
		click(button("Start node"));
		Assert.assertTrue(TesterRuntime.getNode().isActive());
		click(own.get(0).getJMenuBar().getMenu(0).getItem(2));
		Assert.assertFalse(TesterRuntime.getNode().isActive());
	}
}
