/*
 * Reads and writes tester settings on top of NodeConfig, storing each CCM service under keys of
 * the form ccm.<index>.<field>. getCcm rebuilds one Ccm from those keys. newInstance does the
 * reverse, writing a node's identity and all its services into a new NodeConfig, plus the dummy
 * interval and values of TesterCcmService entries. The dummy keys are private, so other code
 * reaches them only through the per-index getters and setters.
 */
package jp.co.dalririx.uecs.tester;

import java.io.IOException;
import java.util.List;

import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.CcmLevel;
import jp.co.dalririx.uecs.CcmService;
import jp.co.dalririx.uecs.CcmType;
import jp.co.dalririx.uecs.CommonUtils;
import jp.co.dalririx.uecs.NodeConfig;

/**
 * 設定項目の定義および読み書きクラス
 * 
 */
public class TesterConfig extends NodeConfig {

	private static final long serialVersionUID = 1L;

	// ---- SERVICE CCM 用
	public static final String CCM_TYPE = "type";
	/**
	 * Field names appended to ccm.<index>.; for example, the type of the third service is
	 * ccm.2.type.
	 */
	public static final String CCM_LV = "LV";
	public static final String CCM_ROOM = "room";
	public static final String CCM_REGION = "region";
	public static final String CCM_ORDER = "order";
	public static final String CCM_PRIORITY = "priority";
	public static final String CCM_SR = "SR";
	public static final String CCM_CAST = "cast";
	public static final String CCM_UNIT = "unit";
	public static final String CCM_ENABLE = "enable";
	
	// ---- TESTER 固有用
	private static final String CCM_DUMMY_VALUES = "values";
	private static final String CCM_DUMMY_INTERVAL = "interval";
	
	public TesterConfig() {}

	public TesterConfig(String path) throws IOException {
		super(path);
	}

	public Ccm getCcm(int index) {
		String baseKey = "ccm." + index + ".";
		String type = getString(baseKey + CCM_TYPE);
		String lv = getString(baseKey + CCM_LV);
		// Returns null when type or LV is missing. TesterNode.setup treats that as the end of the
		// list, so indices must run contiguously from 0.
		if (type == null || lv == null) {
			return null;
		}
		// Side defaults to S, and only the first character is kept, so a stored Receive reads as
		// R.
		char side = getString(baseKey + CCM_SR, "S").charAt(0);
		Ccm ccm = new Ccm();
		ccm.setUecsVersion(getString(baseKey + "uecs_version", "1.00-E10"));
		ccm.setCast(getInt(baseKey + CCM_CAST, 0));
		ccm.setUnit(getString(baseKey + CCM_UNIT, null));
		ccm.setType(new CcmType(type));
		ccm.setLevel(new CcmLevel(lv));
		// Missing room, region, order, priority and cast all read as 0.
		ccm.setRoom(getInt(baseKey + CCM_ROOM, 0));
		ccm.setRegion(getInt(baseKey + CCM_REGION, 0));
		ccm.setOrder(getInt(baseKey + CCM_ORDER, 0));
		ccm.setPriority(getInt(baseKey + CCM_PRIORITY, 0));
		ccm.setSide(side);
		return ccm;
	}
	
	public static NodeConfig newInstance(TesterNode node) {
		NodeConfig instance = new NodeConfig();
		instance.setString("uecs_version", node.getUecsVersion());
		instance.setString("vender", node.getVender());
		instance.setString("name", node.getName());
		instance.setString("ip", node.getIpAddress().getHostAddress());
		instance.setString("mac", CommonUtils.bytesToHex(node.getMacAddress()));
		instance.setString("broadcast", node.getBroadcastAddress().getHostAddress());

		List<CcmService> ccmList = node.listCcmService();
		for (int i=0; i<ccmList.size(); i++) {

			CcmService ccmsv = ccmList.get(i);
			Ccm ccm = ccmsv.getCcm();
			// Indices follow the order of listCcmService, so the keys run contiguously from 0, as
			// getCcm expects.
			String prefix = "ccm." + i + ".";

			instance.setBoolean(prefix + CCM_ENABLE, ccmsv.isEnable());
			// Unlike enable, the remaining fields are written only when set: non-null references,
			// non-negative numbers, a non-zero side and a cast above -1. A skipped field reads
			// back as getCcm's default.
			if (ccm.getUecsVersion() != null) {
				instance.setString(prefix + "uecs_version", ccm.getUecsVersion());
			}
			if (ccm.getType() != null) {
				instance.setString(prefix + CCM_TYPE, ccm.getType().toString());
			}
			if (ccm.getRoom() >= 0) {
				instance.setInt(prefix + CCM_ROOM, ccm.getRoom());
			}
			if (ccm.getRegion() >= 0) {
				instance.setInt(prefix + CCM_REGION, ccm.getRegion());
			}
			if (ccm.getOrder() >= 0) {
				instance.setInt(prefix + CCM_ORDER, ccm.getOrder());
			}
			if (ccm.getPriority() >= 0) {
				instance.setInt(prefix + CCM_PRIORITY, ccm.getPriority());
			}
			if (ccm.getLevel() != null) {
				instance.setString(prefix + CCM_LV, ccm.getLevel().toString());
			}
			if (ccm.getSide() != 0) {
				instance.setString(prefix + CCM_SR, ccm.getSide() + "");
			}
			if (ccm.getCast() > -1) {
				instance.setInt(prefix + CCM_CAST, ccm.getCast());
			}
			if (ccm.getUnit() != null) {
				instance.setString(prefix + CCM_UNIT, ccm.getUnit());
			}
			
			if (ccmsv instanceof TesterCcmService) {
				TesterCcmService dval = (TesterCcmService) ccmsv;
				instance.setInt(prefix + CCM_DUMMY_INTERVAL, dval.getInterval());
				// Values are joined with commas in Double.toString form, so {1.0, 2.5} becomes
				// 1.0,2.5. A null array is stored as an empty string.
				StringBuilder sb = new StringBuilder();
				if (dval.getDummyValues() != null) {
					for (double num : dval.getDummyValues()) {
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(num);
					}
				}
				instance.setString(prefix + CCM_DUMMY_VALUES, sb.toString());
			}
		}
		return instance;
	}

	public String getDummyValues(int ccmNo) {
		return getString("ccm." + ccmNo + "." + CCM_DUMMY_VALUES);
	}

	public void setDummyValues(int ccmNo, String varsStr) {
		setString("ccm." + ccmNo + "." + CCM_DUMMY_VALUES, varsStr);
	}

	public int getDummyInterval(int ccmNo) {
		// A missing interval reads as 0, which leaves the service unscheduled.
		return getInt("ccm." + ccmNo + "." + CCM_DUMMY_INTERVAL, 0);
	}

	public void setDummyInterval(int ccmNo, int sec) {
		setInt("ccm." + ccmNo + "." + CCM_DUMMY_INTERVAL, sec);
	}

}
