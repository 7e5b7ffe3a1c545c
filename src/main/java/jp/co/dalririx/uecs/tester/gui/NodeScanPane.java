/*
 * Shows the UECS nodes found on the network as a tree and lets the user look into each one. The
 * scan button empties the tree and broadcasts a node-scan request. Each node-scan reply adds or
 * refreshes one IP branch, placed in IP order, with detail leaves and a final "CCM" folder.
 * Expanding an IP branch sends a CCM-scan request to that address. The CCM-scan replies fill that
 * folder page by page, asking for the next page until the reported total is reached. The tree
 * under rootNode is the state that the button, the expansion listener and the reply handlers all
 * change.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.CommonUtils;
import jp.co.dalririx.uecs.protocol.CcmScanCcm;
import jp.co.dalririx.uecs.protocol.CcmScanReplyCcm;
import jp.co.dalririx.uecs.protocol.NodeScanCcm;
import jp.co.dalririx.uecs.protocol.NodeScanReplyCcm;
import jp.co.dalririx.uecs.protocol.XmlCcm;
import jp.co.dalririx.uecs.tester.INodeListener;
import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;
import jp.co.dalririx.uecs.tester.TesterUtil;

/**
 * UECSノード一覧GUI
 * 
 */
public class NodeScanPane extends BasePane
implements TreeWillExpandListener, INodeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the localized labels for the tree root, the button and every detail leaf.
	 */
	private ResourceBundle resource = TesterRuntime.getResourceBundle();
	private JTree nodeTree;
	/**
	 * Holds one child per responding IP address. Those children are kept sorted by
	 * receiveNodeScanReply and matched by their string label in receiveCcmScanReply.
	 */
	private DefaultMutableTreeNode rootNode;
	/**
	 * Kept as a field so nodeStarted and nodeStopped can toggle it.
	 */
	private JButton btnScan;
	/**
	 * コンストラクタ
	 * 
	 * @param node モジュールの起動／停止を行うテスターノード
	 */
	public NodeScanPane(TesterNode node) {
		super(node);
		
		// Removes any components already in the panel, so the layout built below is the only
		// content.
		removeAll();
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		rootNode = new DefaultMutableTreeNode(resource.getString("title.node_list"), true);
		nodeTree = new JTree(rootNode);
		DefaultTreeCellRenderer r = new DefaultTreeCellRenderer();
		URL url = getClass().getClassLoader().getResource("image/ball.png");
		ImageIcon ii = new ImageIcon(url);
		// Only leaves get the ball icon. IP branches and the CCM folder keep the default folder
		// icons.
		r.setLeafIcon(ii);
		nodeTree.setCellRenderer(r);
		nodeTree.addTreeWillExpandListener(this);
		
		
		JScrollPane sp = new JScrollPane(nodeTree);
		sp.setAlignmentX(Component.CENTER_ALIGNMENT);
		sp.setPreferredSize(new Dimension(600, 500));
		this.add(sp);
		JPanel btnPane = new JPanel();
		btnPane.setLayout(new BoxLayout(btnPane, BoxLayout.LINE_AXIS));
		btnScan = new JButton(resource.getString("btn.scan"));
		btnScan.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	    		// Clears earlier results before a new scan, so nodes that no longer answer
	    		// disappear. The reload makes the view show the empty root at once.
	    		rootNode.removeAllChildren();
	    		((DefaultTreeModel)nodeTree.getModel()).reload();
	        	AbstractUecsNode node = TesterRuntime.getNode();
	        	NodeScanCcm ccm = new NodeScanCcm();
	        	ccm.setUecsVersion(node.getUecsVersion());
	    		// Broadcast on the port that the request object reports, so every node on the
	    		// segment can answer with a NodeScanReplyCcm.
	    		node.sendPacket(node.getBroadcastAddress(), ccm.getPort(), ccm.toXmlBytes());
	        }
	    });
		btnScan.setSize(120, 20);
		btnScan.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Starts disabled, because a scan can only be sent once nodeStarted has fired.
		btnScan.setEnabled(false);
		btnPane.add(btnScan);
		this.add(btnPane);
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {
		// Does nothing while the tester node is stopped. The expansion itself is never vetoed, so
		// the branch still opens.
		if (TesterRuntime.getNode().isActive()) {
			TreePath path = event.getPath();
			// A path of length 2 means the root plus one IP branch. Deeper expansions, such as the
			// CCM folder or a single CCM, send nothing.
			if (path.getPath().length == 2) {
				String ip = path.getPath()[1].toString();
				CcmScanCcm ccm = new CcmScanCcm();
				ccm.setUecsVersion(TesterRuntime.getNode().getUecsVersion());
				AbstractUecsNode node = TesterRuntime.getNode();
				try {
					// The IP branch's label text is resolved back to an address. If it can't be
					// resolved, a warning is logged and no request is sent.
					node.sendPacket(InetAddress.getByName(ip), ccm.getPort(), ccm.toXmlBytes());
				} catch (UnknownHostException ex) {
					TesterRuntime.getLogger().log(Level.WARNING, "ccm scan error.", ex);
				}
			}
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {
	}

	@Override
	public void receiveCcm(TesterNode node, InetAddress from, XmlCcm ccm) {
		// Other CCM types are ignored here.
		if (ccm instanceof NodeScanReplyCcm) {
			receiveNodeScanReply((NodeScanReplyCcm)ccm, from);
		}
		else if (ccm instanceof CcmScanReplyCcm) {
			receiveCcmScanReply((CcmScanReplyCcm)ccm, from);
		}
	}

	@Override
	public void nodeStarted(TesterNode node) {
		btnScan.setEnabled(true);
	}

	@Override
	public void nodeStopped(TesterNode node) {
		btnScan.setEnabled(false);
	}
	
	/**
	 * Both reply handlers are synchronized on this pane, so a node reply and a CCM reply never
	 * change the tree at the same time.
	 */
	private synchronized void receiveNodeScanReply(NodeScanReplyCcm nodeReply, InetAddress address) {
		try {
			// The branch label comes from the IP address written in the reply body, not from the
			// packet's sender address.
			String ip = nodeReply.getIpAddress().getHostAddress();
			// Stays an empty string when the reply has no MAC bytes, so the leaf shows a blank
			// value.
			String mac = "";
			if (nodeReply.getMacAddress() != null && nodeReply.getMacAddress().length > 0) {
				mac = CommonUtils.bytesToHex(nodeReply.getMacAddress());
			}
			String name = nodeReply.getName();
			String uecsId = nodeReply.getUecsID();
			String vender = nodeReply.getVender();
			String uecsVersion = nodeReply.getUecsVersion();
			
			// IPアドレス順に並べ、同じIPのノードがあれば内容を入れ替える
			DefaultMutableTreeNode ipNode = null;
			int i = 0;
			for (i = 0; i < rootNode.getChildCount(); i++) {
				ipNode = (DefaultMutableTreeNode)rootNode.getChildAt(i);
				String currentIp = ipNode.getUserObject().toString();
				// A negative result moves on to the next child. Any other result stops the loop at
				// index i.
				int comp = TesterUtil.compareIP(currentIp, ip);
				if (comp < 0) {
					// Cleared so that, if the loop runs past every child, ipNode is null and i
					// equals the child count, which appends the new branch at the end.
					ipNode = null;
					continue;
				}
				if (comp > 0) {
					ipNode = null;
				}
				else {
					// A repeated reply from the same IP reuses its branch. Its old details and CCM
					// list are dropped.
					ipNode.removeAllChildren();
				}
				break;
			}
			if (ipNode == null) {
				ipNode = new DefaultMutableTreeNode(ip);
				rootNode.insert(ipNode, i);
			}
			ipNode.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("node.uecs_version")).append(" : ").append(uecsVersion).toString(), false));
			ipNode.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("node.name")).append(" : ").append(name).toString(), false));
			ipNode.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("node.mac")).append(" : ").append(mac).toString(), false));
			ipNode.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("node.uecs_id")).append(" : ").append(uecsId).toString(), false));
			ipNode.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("node.vender")).append(" : ").append(vender).toString(), false));
			// Must stay the last child added: receiveCcmScanReply finds the CCM folder as the
			// branch's last child. The flag lets it hold children.
			ipNode.add(new DefaultMutableTreeNode("CCM", true));
			((DefaultTreeModel)nodeTree.getModel()).reload();
		}
		catch (Exception ex) {
			// Any failure while reading the reply is logged with the reply's text, and the tree is
			// left as it was at that point.
			TesterRuntime.getLogger().log(Level.WARNING, new StringBuilder("illegal data : ").append(nodeReply).toString(), ex);
		}
	}
	
	private synchronized void receiveCcmScanReply(CcmScanReplyCcm ccmReply, InetAddress address) {
		try {
			// Matches branches by the sender's address text, which must equal the IP label set
			// from the node-scan reply.
			String ip = address.getHostAddress();
			for (int j = 0; j < rootNode.getChildCount(); j++) {
				DefaultMutableTreeNode ipNode = (DefaultMutableTreeNode)rootNode.getChildAt(j);
				if (ipNode.getUserObject().equals(ip)) {
					DefaultMutableTreeNode ccmNode = (DefaultMutableTreeNode)ipNode.getChildAt(ipNode.getChildCount() - 1);
					if (ccmReply.getPage() == 1) {
						// Page 1 starts a fresh listing. Later pages add to it.
						ccmNode.removeAllChildren();
					}
					for (int i : ccmReply.listCcmNo()) {
						// A number is skipped when it is below the folder's child count minus one.
						// Example: with 3 children, number 1 is skipped but number 2 is added.
						if (i < ccmNode.getChildCount() - 1) {
							continue;
						}
						Ccm ccm = ccmReply.getCcm(i);
						CcmType type = ccm.getType();
						CcmLevel level = ccm.getLevel();
						int room = ccm.getRoom();
						int region = ccm.getRegion();
						int order = ccm.getOrder();
						int priority = ccm.getPriority();
						char side = ccm.getSide();
						int cast = ccm.getCast();
						String unit = ccm.getUnit();
						
						// The CCM's label is its number and type. Its nine detail leaves follow.
						DefaultMutableTreeNode node = new DefaultMutableTreeNode(i + " : " + type);
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.type")).append(" : ").append(type).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.level")).append(" : ").append(level).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.room")).append(" : ").append(room).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.region")).append(" : ").append(region).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.order")).append(" : ").append(order).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.priority")).append(" : ").append(priority).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.side")).append(" : ").append(side).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.cast")).append(" : ").append(cast).toString(), false));
						node.add(new DefaultMutableTreeNode(new StringBuilder(TesterRuntime.getResourceBundle().getString("ccm.unit")).append(" : ").append(unit).toString(), false));
						ccmNode.add(node);
					}
					((DefaultTreeModel)nodeTree.getModel()).reload(ccmNode);
				}
			}
		}
		catch (Exception ex) {
			TesterRuntime.getLogger().log(Level.WARNING, new StringBuilder("illegal data : ").append(ccmReply).toString(), ex);
		}
		// 残りのページがあれば次のページを要求する
		if (ccmReply.getPage() < ccmReply.getTotal()) {
			CcmScanCcm scanCcm = new CcmScanCcm();
			AbstractUecsNode node = TesterRuntime.getNode();
			scanCcm.setUecsVersion(node.getUecsVersion());
			scanCcm.setPage(ccmReply.getPage() + 1);
			node.sendPacket(address, scanCcm.getPort(), scanCcm.toXmlBytes());
		}
	}
	
}
