/*
 * Shows and edits the tester node's settings as a tab with three parts stacked top to bottom: a
 * one-row table of node fields, a CCM table, and a log pane. The CCM table has one row per CCM
 * service plus a trailing blank row, and typing into that blank row creates a new CCM. Neither
 * table model keeps copies. Each reads and writes through TesterRuntime.getNode() on every call,
 * so fireTableDataChanged is enough to show the current node. While the node is active, every cell
 * is read-only and row deletion is ignored. nodeSetup refreshes both tables and subscribes the CCM
 * model to each service, so incoming values repaint the value column.
 */
package jp.co.dalririx.uecs.tester.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.ICcmServiceListener;
import jp.co.dalririx.uecs.tester.TesterCcmService;
import jp.co.dalririx.uecs.tester.TesterNode;
import jp.co.dalririx.uecs.tester.TesterRuntime;
import jp.co.dalririx.uecs.tester.TesterUtil;

/**
 * UECSノード情報（ノード情報、CCMリスト）を表示・編集するGUIクラス。
 * 
 */
public class NodeSettingPane extends BasePane
{
    private static final long serialVersionUID = 1L;

    /** ノード情報のラベルを解決するキー */
    private static final String[] NODE_KEYS = {
        "node.uecs_version",
        "node.name",
        "node.ip",
        "node.broadcast"
    };

    /** CCM情報のラベルを解決するキー */
    private static final String[] CCM_KEYS = {
        "ccm.no",
        "ccm.version",
        "ccm.type",
        "ccm.room",
        "ccm.region",
        "ccm.order",
        "ccm.priority",
        "ccm.level",
        "ccm.side",
        "ccm.cast",
        "ccm.unit",
        "ccm.dummy_values",
        "ccm.dummy_interval",
        "ccm.value",
        "ccm.enable"
    };

    /**
     * Fetched once when the pane is built and used for the titled borders, the CCM headers and the
     * time pattern in the value column.
     */
    private ResourceBundle resource = TesterRuntime.getResourceBundle();

    private JTable nodeTable;

    private JTable ccmTable;

    /**
     * Kept as fields so nodeSetup can fire refresh events on both models after the constructor has
     * finished.
     */
    private NodeInfoTableModel nodeTableModel;

    private CcmTableModel ccmTableModel;

    /**
     * コンストラクタ。
     * 
     * @param node モデル
     */
    public NodeSettingPane(TesterNode node) {

        super(node);

        // Drops any children the base constructor added, so the pane holds only the three sections
        // added below.
        removeAll();

        setPreferredSize(new Dimension(1000, 600));
        // With a vertical BoxLayout, the sections appear top to bottom in the order of the add
        // calls.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // ノードテーブルのモデルを生成
        nodeTableModel = new NodeInfoTableModel();

        // ノードテーブルを生成
        nodeTable = new JTable(nodeTableModel);
        // Column i of the node table matches NODE_KEYS[i], because the model reports
        // NODE_KEYS.length columns.
        TableColumnModel columnModel = nodeTable.getColumnModel();

        for (int i = 0; i < NODE_KEYS.length; i++) {
            columnModel.getColumn(i).setHeaderValue(
                TesterRuntime.getResourceBundle().getString(NODE_KEYS[i]));
        }

        // スクロールペインに乗せる
        JScrollPane scrollPane = new JScrollPane(nodeTable);
        scrollPane.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The preferred height of 100 is sized for the header plus the single data row.
        scrollPane.setPreferredSize(new Dimension(600, 100));
        scrollPane.setBorder(new TitledBorder(resource.getString("title.node_config")));
        add(scrollPane);

        // CCMテーブルのモデルを生成
        ccmTableModel = new CcmTableModel();
        // CCMテーブルを生成
        ccmTable = new CcmTable(ccmTableModel);
        columnModel = ccmTable.getColumnModel();
        // The model reports CCM_KEYS.length columns, so this loop gives every column a localised
        // header.
        for (int i = 0; i < CCM_KEYS.length; i++) {
            columnModel.getColumn(i).setHeaderValue(resource.getString(CCM_KEYS[i]));
        }
        // Short numeric and flag columns get a maximum width. Type (2), dummy values (11) and
        // value (13) get only minimums, so they take up the spare width.
        columnModel.getColumn(0).setMaxWidth(30);
        columnModel.getColumn(1).setMaxWidth(80);
        columnModel.getColumn(2).setMinWidth(90);
        columnModel.getColumn(3).setMaxWidth(55);
        columnModel.getColumn(4).setMaxWidth(55);
        columnModel.getColumn(5).setMaxWidth(55);
        columnModel.getColumn(6).setMaxWidth(55);
        columnModel.getColumn(7).setMaxWidth(75);
        columnModel.getColumn(8).setMaxWidth(45);
        columnModel.getColumn(9).setMaxWidth(45);
        columnModel.getColumn(10).setMaxWidth(45);
        columnModel.getColumn(11).setMinWidth(100);
        columnModel.getColumn(13).setMinWidth(100);
        columnModel.getColumn(14).setMaxWidth(35);

        // Right alignment is used for number, room, region, order, priority, cast, interval and
        // value. One renderer instance is shared by all of these columns.
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columnModel.getColumn(0).setCellRenderer(rightRenderer);
        columnModel.getColumn(3).setCellRenderer(rightRenderer);
        columnModel.getColumn(4).setCellRenderer(rightRenderer);
        columnModel.getColumn(5).setCellRenderer(rightRenderer);
        columnModel.getColumn(6).setCellRenderer(rightRenderer);
        columnModel.getColumn(9).setCellRenderer(rightRenderer);
        columnModel.getColumn(12).setCellRenderer(rightRenderer);
        columnModel.getColumn(13).setCellRenderer(rightRenderer);

        // Centre alignment is used for the single-character side column and the unit column.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        columnModel.getColumn(8).setCellRenderer(centerRenderer);
        columnModel.getColumn(10).setCellRenderer(centerRenderer);

        JScrollPane ccmScrollPane = new JScrollPane(ccmTable);
        ccmScrollPane.setAlignmentX(Component.CENTER_ALIGNMENT);
        ccmScrollPane.setBorder(new TitledBorder(resource.getString("title.ccm_config")));
        add(ccmScrollPane);

        // The log pane is bound to the node held by the base class, not to the runtime node used
        // by the table models.
        LogPane logPane = new LogPane(getNode());
        logPane.setPreferredSize(new Dimension(600, 250));
        logPane.setBorder(new TitledBorder(resource.getString("title.log")));
        add(logPane);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeSetup(TesterNode node) {

        // Both models re-query the runtime node, so these calls show whatever node is current
        // after setup.
        nodeTableModel.fireTableDataChanged();
        ccmTableModel.fireTableDataChanged();

        // After registration, each service's valueChanged callback reaches ccmTableModel, which
        // repaints that service's value cell.
        for (CcmService ccm : node.listCcmService()) {
            ccm.addListener(ccmTableModel);
        }
    }

    /**
     * ノード情報テーブルのモデル。
     */
    private class NodeInfoTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        public NodeInfoTableModel() {

            super();
        }

        @Override
        public int getColumnCount() {

            return NODE_KEYS.length;
        }

        @Override
        public int getRowCount() {

            // The table always has exactly one row, holding the current node's fields.
            return 1;
        }

        @Override
        public boolean isCellEditable(int row, int column) {

            // Every cell is read-only while the node is active, so node fields can only change
            // while it is stopped.
            if (TesterRuntime.getNode().isActive()) {
                return false;
            }
            return true;
        }

        @Override
        public Object getValueAt(int row, int col) {

            // Only row 0 exists, so any other row yields an empty cell.
            if (row != 0)
                return null;

            AbstractUecsNode node = TesterRuntime.getNode();
            switch (col) {

            case 0:
                return node.getUecsVersion();
            case 1:
                return node.getName();
            case 2:
                // 解決できなかったアドレスはnullで保持される
                return node.getIpAddress() != null ? node.getIpAddress().getHostAddress() : null;
            case 3:
                // A broadcast address that failed to resolve is also held as null and shows as an
                // empty cell.
                return node.getBroadcastAddress() != null ? node.getBroadcastAddress().getHostAddress() : null;
            default:
                return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int col) {

            if (row != 0)
                return;

            AbstractUecsNode node = TesterRuntime.getNode();
            // Every column is handled as a string. The last two columns are turned into addresses
            // by InetAddress.getByName.
            String val = aValue.toString();
            // A column outside 0–3 matches no case and the edit is dropped.
            switch (col) {

            case 0:
                node.setUecsVersion(val);
                break;
            case 1:
                node.setName(val);
                break;
            case 2:
                try {
                    node.setIpAddress(InetAddress.getByName(val));
                }
                catch (UnknownHostException e) {
                    // An unresolvable host name is stored as null instead of raising an error, so
                    // the cell shows blank after the edit.
                    node.setIpAddress(null);
                }
                break;
            case 3:
                try {
                    node.setBroadcastAddress(InetAddress.getByName(val));
                }
                catch (UnknownHostException e) {
                    node.setBroadcastAddress(null);
                }
                break;
            }
        }
    }

    /**
     * CCM情報テーブル。
     */
    private class CcmTable extends JTable
    {
        private static final long serialVersionUID = 1L;

        public CcmTable(CcmTableModel model) {

            super(model);

            // Binds the Delete key to DelAction while the table has focus. The action object
            // itself is the ActionMap key, which links the InputMap entry to the action.
            InputMap im = getInputMap(JComponent.WHEN_FOCUSED);
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
            Action action = new DelAction();
            im.put(key, action);
            ActionMap am = getActionMap();
            am.put(action, action);
        }
    }

    /**
     * 行削除アクション。
     */
    public class DelAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public DelAction() {

            super("table-row-del");
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Rows can only be removed while the node is stopped.
            AbstractUecsNode node = TesterRuntime.getNode();
            if (node.isActive()) {
                return;
            }

            JTable table = (JTable) e.getSource();

            // Selected rows are view indices. Converting them to model indices makes the right
            // services go even if the view is sorted or filtered.
            int[] rs = table.getSelectedRows();
            for (int i = 0; i < rs.length; i++) {
                rs[i] = table.convertRowIndexToModel(rs[i]);
            }

            // Rows are removed from the highest index down, so each removal leaves the lower
            // indices still to be removed unchanged. For example, with rows 2 and 5 selected, 5
            // goes first; removing 2 first would shift the old row 5 to index 4.
            Arrays.sort(rs);

            for (int i = rs.length - 1; i >= 0; i--) {
                node.removeCcmService(rs[i]);
            }

            // A full refresh is fired because several rows may have gone and the row count has
            // shrunk.
            ccmTableModel.fireTableDataChanged();
        }
    }

    /**
     * CCM情報テーブルのモデル。
     */
    private class CcmTableModel extends AbstractTableModel implements ICcmServiceListener
    {
        private static final long serialVersionUID = 1L;

        public CcmTableModel() {

            super();
        }

        @Override
        public int getColumnCount() {

            return CCM_KEYS.length;
        }

        @Override
        public boolean isCellEditable(int row, int col) {

            TesterNode node = TesterRuntime.getNode();
            if (node.isActive()) {
                return false;
            }

            // Column 0 is the row number and column 13 is the live received value, so neither can
            // be edited.
            if (col == 0 || col == 13) {
                return false;
            }

            // A null service means the trailing blank row, which getValueAt also shows as empty.
            CcmService sv = node.getCcmService(row);
            if (sv != null) {

                if (col == 11) {
                    // Dummy values can be edited only for side 'S'.
                    if (sv.getCcm().getSide() == 'S') {
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if (col == 12) {
                    // The interval can be edited for side 'S' or for a level whose category is
                    // 'B'. This matches what setValueAt keeps when the side is set to 'R'.
                    if (sv.getCcm().getSide() == 'S'
                            || sv.getCcm().getLevel().getCategory() == 'B') {
                        return true;
                    }
                    return false;
                }
            }
            else {
                if (col == 14) { // 有効／無効（新規の場合はfalse）
                    return false;
                }
            }
            // On the blank row, every column except 0, 13 and 14 can be edited, so editing any of
            // them creates a new CCM through setValueAt.
            return true;
        }

        /**
         * Model row indices equal the node's service indices, so the service index can be used
         * directly as the table row.
         */
        public void valueChanged(CcmService source, Ccm value) {

            int index = TesterRuntime.getNode().getCcmIndex(source);
            // An index of -1 means the service is no longer in the node, for example after a
            // delete, and nothing is repainted.
            if (index > -1) {
                fireTableCellUpdated(index, 13);
            }
        }

        /**
         * Expiry needs no repaint here, so it is left empty.
         */
        public void expired(CcmService source, Ccm value) {

        }

        @Override
        public int getRowCount() {

            // One extra row beyond the node's CCM count serves as the entry row for a new CCM.
            return TesterRuntime.getNode().countCcm() + 1;
        }

        @Override
        public Class<?> getColumnClass(int col) {

            // Reporting Boolean makes JTable use its checkbox renderer and editor for the enable
            // column.
            if (col == 14) // 有効／無効
                return Boolean.class;
            return super.getColumnClass(col);
        }

        @Override
        public Object getValueAt(int row, int col) {

            // The row number is shown on every row, including the blank entry row.
            if (col == 0)
                return row;

            AbstractUecsNode node = TesterRuntime.getNode();
            // The cast assumes every service held by the node is a TesterCcmService.
            TesterCcmService ccmsv = (TesterCcmService) node.getCcmService(row);
            if (ccmsv == null) {
                return null;
            }
            Ccm ccm = ccmsv.getCcm();

            switch (col) {

            case 1:
                return ccm.getUecsVersion();
            case 2:
                return ccm.getType();
            case 3:
                return ccm.getRoom();
            case 4:
                return ccm.getRegion();
            case 5:
                return ccm.getOrder();
            case 6:
                return ccm.getPriority();
            case 7:
                return ccm.getLevel();
            case 8:
                return ccm.getSide();
            case 9:
                return ccm.getCast();
            case 10:
                return ccm.getUnit();
            case 11:
                // Dummy values are shown as one comma-separated string, and column 11 parses that
                // form back in setValueAt.
                return TesterUtil.toCsv(ccmsv.getDummyValues());
            case 12:
                // An interval of zero or less is shown as an empty cell.
                return ccmsv.getInterval() > 0 ? ccmsv.getInterval() : "";
            case 13:
                // Long.MIN_VALUE marks a service that has never been updated. Otherwise the cell
                // shows value, unit and time together, e.g. "25.3" with unit "C" gives
                // "25.3C[<time>]".
                if (ccmsv.getUpdateTime() > Long.MIN_VALUE) {
                    SimpleDateFormat fmt = new SimpleDateFormat(resource.getString("format.time"));
                    return ccm.getStringValue() + ccm.getUnit() + "[" + fmt.format(new Date(ccmsv.getUpdateTime())) + "]";
                }
                return "";
            case 14:
                return new Boolean(ccmsv.isEnable());
            default:
                return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int col) {

            AbstractUecsNode node = TesterRuntime.getNode();
            // A null service means the edit landed on the blank entry row.
            TesterCcmService ccmsv = (TesterCcmService) node.getCcmService(row);

            // 新規CCM
            Ccm ccm = null;
            if (ccmsv == null) {
                // A new CCM starts with the node's UECS version, a placeholder type and level,
                // zero room, region, order and priority, and side 'R'. The edited column is then
                // applied on top of these defaults.
                ccm = new Ccm();

                ccm.setUecsVersion(node.getUecsVersion());
                ccm.setType(new CcmType("xxx.xXX"));
                ccm.setRoom(0);
                ccm.setRegion(0);
                ccm.setOrder(0);
                ccm.setPriority(0);
                ccm.setLevel(new CcmLevel("A-10S-0"));
                ccm.setSide('R');

                ccmsv = new TesterCcmService(ccm);
                node.addCcmService(ccmsv);
                // The new service is subscribed here because nodeSetup only subscribed the
                // services that existed at that time.
                ccmsv.addListener(this);
                // 新規入力用の空行を追加する
                fireTableRowsInserted(row + 1, row + 1);
            }

            ccm = ccmsv.getCcm();
            // Checkbox edits arrive as a Boolean, and toString gives "true" or "false", which case
            // 14 turns back into a flag.
            String val = aValue.toString();

            // Any failure is caught and logged at FINE only, such as non-numeric text, a rejected
            // CcmType or CcmLevel, or empty text in the side column. The cell keeps its old value,
            // and a CCM just created on the blank row stays in the node with its defaults.
            try {

                switch (col) {

                case 1:
                    ccm.setUecsVersion(val);
                    break;
                case 2:
                    ccm.setType(new CcmType(val));
                    break;
                case 3:
                    ccm.setRoom(Integer.parseInt(val));
                    break;
                case 4:
                    ccm.setRegion(Integer.parseInt(val));
                    break;
                case 5:
                    ccm.setOrder(Integer.parseInt(val));
                    break;
                case 6:
                    ccm.setPriority(Integer.parseInt(val));
                    break;
                case 7:
                    ccm.setLevel(new CcmLevel(val));
                    break;
                case 8:
                    // Only the first character of the entered text is stored as the side.
                    ccm.setSide(val.charAt(0));
                    if (val.charAt(0) == 'R') {
                        // リクエスト通信ではダミーデータ無効
                        ccmsv.setDummyValues(null);
                        // CCMカテゴリがB以外ではインターバル無効
                        if (ccm.getLevel().getCategory() != 'B') {
                            ccmsv.setInterval(0);
                        }
                    }
                    break;
                case 9:
                    // Cast, like room, region, order, priority and interval, must be a decimal
                    // integer, or the parse fails into the catch below.
                    ccm.setCast(Integer.parseInt(val));
                    break;
                case 10:
                    ccm.setUnit(val);
                    break;
                case 11:
                    ccmsv.setDummyValues(TesterUtil.toArray(val));
                    break;
                case 12:
                    ccmsv.setInterval(Integer.parseInt(val));
                    break;
                case 14:
                    ccmsv.setEnable(new Boolean(val));
                    break;
                }
            }
            catch (Throwable t) {
                TesterRuntime.getLogger().log(Level.FINE, "setting error.", t);
            }
        }
    }
}
