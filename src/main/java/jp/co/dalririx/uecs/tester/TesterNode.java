/*
 * Runs the tester as a UECS node. The constructor registers the tester's data, search and scan
 * protocol handlers, then applies a TesterConfig, turning each configured CCM into a
 * TesterCcmService. Listeners registered through addNodeListener are told about setup, start,
 * stop, and each outgoing packet or send failure.
 */
package jp.co.dalririx.uecs.tester;

import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.dalririx.uecs.AbstractUecsNode;
import jp.co.dalririx.uecs.Ccm;
import jp.co.dalririx.uecs.NodeConfig;
import jp.co.dalririx.uecs.NodeRuntimeException;
import jp.co.dalririx.uecs.protocol.XmlCcmParser;
import jp.co.dalririx.uecs.tester.protocol.handler.TesterDataProtocolHandler;
import jp.co.dalririx.uecs.tester.protocol.handler.TesterScanProtocolHandler;
import jp.co.dalririx.uecs.tester.protocol.handler.TesterSearchProtocolHandler;

public class TesterNode extends AbstractUecsNode {

	private static final String UECS_ID = "011001000001";
	private static final String VENDER = "TOYO_ICT_RESEARCH_CORP";
	private static final String NAME = "UecsTester";

	/**
	 * A copy-on-write set, so listeners may be added or removed while a notification loop
	 * iterates, and a listener added twice is kept once.
	 */
	private Set<INodeListener> listeners = new CopyOnWriteArraySet<INodeListener>();

	/**
	 * TesterNodeを生成する
	 */
	public TesterNode() {
		this(new TesterConfig());
	}

	/**
	 * TesterNodeを生成する
	 * @param config 設定
	 */
	public TesterNode(TesterConfig config) {
		addProtocol(new TesterDataProtocolHandler(this));
		addProtocol(new TesterSearchProtocolHandler(this));
		addProtocol(new TesterScanProtocolHandler(this));
		// setup runs before any listener can be registered, so the nodeSetup call made during
		// construction reaches no one.
		setup(config);
	}

	@Override
	public String getUecsID() {
		return UECS_ID;
	}

	@Override
	public String getVender() {
		return VENDER;
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * リスナーの登録
	 * @param lsn INodeListenerオブジェクト
	 */
	public void addNodeListener(INodeListener lsn) {
		this.listeners.add(lsn);
	}

	/**
	 * リスナーの登録解除
	 * @param lsn INodeListenerオブジェクト
	 */
	public boolean removeNodeListener(INodeListener lsn) {
		return this.listeners.remove(lsn);
	}

	/**
	 * リスナーセットの取得
	 */
	public Set<INodeListener> listenerSet() {
		return this.listeners;
	}

	/**
	 * ノードの開始
	 */
	public void start() {
		// Listeners are notified only when the active state changes; a repeated start does
		// nothing.
		if (isActive() == false) {
			super.start();
			for (INodeListener lsn : listeners) {
				lsn.nodeStarted(this);
			}
		}
	}

	/**
	 * ノードの終了
	 */
	public void stop() {
		if (isActive() == true) {
			super.stop();
			for (INodeListener lsn : listeners) {
				lsn.nodeStopped(this);
			}
		}
	}

	@Override
	public void sendPacket(InetAddress address, int port, byte[] data) {
		try {
			// With listeners registered, the bytes are parsed once per listener before sending, so
			// a packet that fails to parse is never sent. Any exception goes to sendError instead
			// of propagating.
			for (INodeListener lsn : listeners) {
				lsn.sendCcm(this, address, new XmlCcmParser().parseBytes(data));
			}

			super.sendPacket(address, port, data);
		} catch(Exception e) {
			for (INodeListener lsn : listeners) {
				lsn.sendError(this, address, data, e);
			}
		}
	}

	@Override
	public void setup(NodeConfig config) {
		super.setup(config);

		try {
			TesterConfig conf = (TesterConfig) config;
			for (int i=0; true; i++) {
				Ccm ccm = conf.getCcm(i);
				if(ccm == null) {
					break;
				}
				TesterCcmService ccmsv = null;
				// Send-side CCMs without dummy values are skipped, though the index still
				// advances. Receive-side category B CCMs get the dummy interval; any other CCM
				// gets interval 0.
				if (ccm.getSide() == 'S') {
					String var = conf.getDummyValues(i);
					if (var == null || var.length() < 1) {
						continue;
					}
					double[] vals = TesterUtil.toArray(var);
					int time = conf.getDummyInterval(i);
					ccmsv = new TesterCcmService(ccm, time, vals);
				} else if (ccm.getLevel().getCategory() == 'B') {
					int time = conf.getDummyInterval(i);
					ccmsv = new TesterCcmService(ccm, time);
				} else {
					ccmsv = new TesterCcmService(ccm);
				}
				// Enable defaults to true when the key is missing.
				ccmsv.setEnable(conf.getBoolean("ccm." + i + "." + TesterConfig.CCM_ENABLE, true));
				addCcmService(ccmsv);
			}
		} catch(Exception e) {
			// Any failure, including a config that is not a TesterConfig, is rethrown unchecked.
			throw new NodeRuntimeException(e);
		}

		for (INodeListener lsn : listeners) {
			lsn.nodeSetup(this);
		}
	}

}
