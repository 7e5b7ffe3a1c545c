/*
 * Builds the main window: a File menu to load or save an XML config and to exit, a Help menu with
 * two information dialogs, and a content area. The content area stacks the node control pane above
 * tabs for node settings, node scan and CCM capture. Every pane is built around the node that
 * TesterRuntime holds when the window is constructed. Loading parses the chosen file, stops the
 * running services and re-initialises the runtime from that config. Saving writes a config built
 * from the current node as XML, and Exit stops the services before closing the window.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.co.dalririx.uecs.NodeConfig;
import jp.co.dalririx.uecs.tester.TesterConfig;
import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;

/**
 * TesterのGUI用クラス。
 * 
 */
public class TesterGUI extends JFrame
{
    private static final long serialVersionUID = 1L;

    /**
     * All menu labels, dialog texts and tab titles come from this bundle.
     */
    private ResourceBundle rc = TesterRuntime.getResourceBundle();

    private JTabbedPane tabbedPane;

    private NodeCtrlPane ctrlPane;

    /**
     * The logo images are loaded from the classpath, and each is shown as the icon of one Help
     * dialog.
     */
    private URL cosmotecLogoUrl = getClass().getClassLoader().getResource("image/cosmo.png");
    private URL uecsLogoUrl = getClass().getClassLoader().getResource("image/uecs.png");

    private ImageIcon cosmotecLogo = new ImageIcon(cosmotecLogoUrl);
    private ImageIcon uecsLogo = new ImageIcon(uecsLogoUrl);

    /**
     * コンストラクタ。
     */
    public TesterGUI() {

        // The window title is the localised title followed by the version string from the same
        // bundle.
        setTitle(rc.getString("title.window") + " (" + rc.getString("version") + ")");

        // menu
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(rc.getString("menu.file"));
        menuBar.add(fileMenu);
        
        JMenuItem loadItm = new JMenuItem(rc.getString("menu.file.load"));
        fileMenu.add(loadItm);
        loadItm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                JFileChooser chooser = new JFileChooser();
                // The filter only narrows what the chooser lists to .xml files. The chosen file is
                // passed on unchanged.
                FileNameExtensionFilter filter = new FileNameExtensionFilter("XML config files.", "xml");
                chooser.setFileFilter(filter);

                // The config is loaded only if the user approves a file; cancelling leaves
                // everything as it is.
                int returnVal = chooser.showOpenDialog(TesterGUI.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    loadConfigFile(chooser.getSelectedFile());
                }
            }
        });

        JMenuItem saveItm = new JMenuItem(rc.getString("menu.file.save"));
        fileMenu.add(saveItm);
        saveItm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                JFileChooser chooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("XML config files.", "xml");
                chooser.setFileFilter(filter);

                int returnVal = chooser.showSaveDialog(TesterGUI.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    saveConfigFile(chooser.getSelectedFile());
                }
            }
        });

        JMenuItem exitItm = new JMenuItem(rc.getString("menu.file.exit"));
        fileMenu.add(exitItm);
        exitItm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                // Services are stopped before the window is disposed.
                TesterRuntime.stopServices();
                TesterGUI.this.dispose();
            }
        });

        JMenu helpMenu = new JMenu(rc.getString("menu.help"));
        menuBar.add(helpMenu);

        JMenuItem uecsItm = new JMenuItem(rc.getString("menu.help.uecs"));
        helpMenu.add(uecsItm);
        uecsItm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                JOptionPane.showMessageDialog(TesterGUI.this,
                    rc.getString("trademark"),
                    rc.getString("menu.help.uecs"),
                    JOptionPane.INFORMATION_MESSAGE,
                    uecsLogo);
            }
        });

        JMenuItem aboutItm = new JMenuItem(rc.getString("menu.help.about"));
        helpMenu.add(aboutItm);
        aboutItm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {

                JOptionPane.showMessageDialog(TesterGUI.this,
                    rc.getString("copyright"),
                    rc.getString("menu.help.about"),
                    JOptionPane.INFORMATION_MESSAGE,
                    cosmotecLogo);
            }
        });

        setJMenuBar(menuBar);

        // main pane 
        Container main = getContentPane();
        main.setLayout(new BorderLayout());

        JPanel centerPane = new JPanel();
        centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));
        
        // The control pane and all three tabs receive this same node instance.
        TesterNode node = TesterRuntime.getNode();

        // control pane
        ctrlPane = new NodeCtrlPane(node);

        centerPane.add(ctrlPane);

        // 描画タブペインの生成
        tabbedPane = new JTabbedPane();
        centerPane.add(tabbedPane);

        // タブごとにコントロールペインを登録
        tabbedPane.addTab(rc.getString("title.node_config"), new NodeSettingPane(node));
        tabbedPane.addTab(rc.getString("title.node_scan"), new NodeScanPane(node));
        tabbedPane.addTab(rc.getString("title.ccm_capture"), new CcmCapturePane(node));

        main.add(centerPane, BorderLayout.CENTER);
    }

    /**
     * 指定のファイルから読み込んだconfigを適用する。
     * 
     * @param configFile 設定ファイル
     */
    private void loadConfigFile(File configFile) {

        try {
            // The file is parsed before anything is stopped. If parsing throws IOException, the
            // running services are left untouched and only a warning is logged.
            TesterConfig conf = new TesterConfig(configFile.getPath());

            TesterRuntime.stopServices();
            TesterRuntime.init(conf);
        }
        catch (IOException e) {
            TesterRuntime.getLogger().log(Level.WARNING, "load error.", e);
        }
    }

    /**
     * 現在のコンフィグを指定のファイルに保存する。
     * 
     * @param savePath ファイルパス
     */
    private void saveConfigFile(File savePath) {

        FileOutputStream out = null;
        try {
            // The config is a snapshot of the node's current settings, taken when Save is chosen.
            NodeConfig conf = TesterConfig.newInstance(TesterRuntime.getNode());

            // FileOutputStream creates the file or overwrites an existing one. No .xml extension
            // is added to the chosen name.
            out = new FileOutputStream(savePath);
            conf.storeToXML(out, null);
        }
        catch (IOException e) {
            TesterRuntime.getLogger().log(Level.WARNING, "save error.", e);
        }
        finally {
            // The stream is closed even when writing fails, and any error from close is ignored.
            try {
                if (out != null)
                    out.close();
            }
            catch (IOException e) {}
        }
    }
}
