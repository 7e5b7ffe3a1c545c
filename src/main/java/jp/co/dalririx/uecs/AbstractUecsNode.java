/*
 * Runs a UECS node. setup() reads a NodeConfig into the identity fields and picks the local IPv4
 * and broadcast addresses. start() opens one broadcast-enabled send socket, one UdpServer per
 * registered protocol handler, and a scheduler driving a CycleTask for each CcmService with a
 * positive cycle time; stop() tears these down again. Received datagrams go from a UdpServer
 * thread into a ReceiveTask on eventExecutor, which passes them to the handler and sends back any
 * valid response through sendPacket. Services share the node for sending and for its IP address,
 * and errors are reported by ORing flags into status.
 */
package jp.co.dalririx.uecs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.dalririx.uecs.protocol.DataCcm;

public abstract class AbstractUecsNode {

    private static final String DELAY_TIME = "delay_time";
    /** 送信遅延時間のデフォルト値 */
    private static final long DEFAULT_DELAY = 50;

    /**
     * One received datagram bound to its handler; the request is stamped with the receive time
     * when the task is built on the receiver thread, not when it later runs.
     */
    private class ReceiveTask implements Runnable {
        private UecsRequest req;
        private IUecsProtocolHandler handler;

        private ReceiveTask(IUecsProtocolHandler handler, byte[] data,
                InetAddress from) {
            this.handler = handler;
            req = new UecsRequest(from, handler.getPort(), data,
                    System.currentTimeMillis());
        }

        /**
         * A reply goes to the address and port the response names, and only when isValid() is
         * true; if handle or that send throws, the receive-error flag is set before
         * handleException runs.
         */
        @Override
        public void run() {
            UecsResponse res = new UecsResponse();
            try {
                handler.handle(req, res);
                if (res.isValid()) {
                    sendPacket(res.getAddress(), res.getPort(), res.getData());
                }
            } catch (Exception e) {
                onStatus(UecsConstants.ATTENTION_CCM_RECV_ERROR);
                handler.handleException(req, res, e);
            }
        }
    }

    /**
     * Periodic job for one CcmService. A sender ('S') broadcasts its current value as a data CCM
     * to that CCM's port, while a receiver ('R') checks whether its accepted value has outlived
     * the level's available time; disabled services, unset sides and senders without a value do
     * nothing on that tick.
     */
    private class CycleTask implements Runnable {
        private CcmService sv;

        private CycleTask(CcmService ccm) {
            sv = ccm;
        }

        @Override
        public void run() {
            if (sv.isEnable()) {
                Ccm ccm = sv.getCcm();
                if ('S' == ccm.getSide()) {
                    if (ccm.getNumberValue() != null) {
                        try {
                            DataCcm dccm = sv.createDataCcm(ccm);
                            sendPacket(getBroadcastAddress(), dccm.getPort(),
                                    dccm.toXmlBytes());
                        } catch (Exception e) {
                            // 例外を投げると周期送信が取り消されるため、ステータスで通知する
                            onStatus(UecsConstants.ALERT_COMMUNICATION_ERROR);
                        }
                    }

                } else if ('R' == ccm.getSide()) {
                    sv.checkExpiration();
                }
            }
        }
    }

    /**
     * Receive loop for one protocol handler's port, running on its own thread between start() and
     * stop().
     */
    private class UdpServer implements Runnable {

        private IUecsProtocolHandler handler;
        private DatagramSocket receiveSocket;
        private Thread thread;

        public UdpServer(IUecsProtocolHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {

            // One buffer and packet are reused for every receive, so each payload is copied out
            // before the next receive overwrites it.
            byte[] buffer = new byte[UecsConstants.UDP_PACKET_SIZE];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // stop()がフィールドをnullにしても、閉じたソケットの例外で終了する
            DatagramSocket socket = receiveSocket;

            while (socket != null) {
                try {
                    socket.receive(packet);
                    int start = packet.getOffset();
                    int len = packet.getLength();
                    // Trailing zero bytes are dropped from the payload; e.g. a 5-byte datagram
                    // 'a','b',0,0,0 yields a 2-byte array.
                    for (int i = len - 1; i >= 0; i--) {
                        if (buffer[i] == 0)
                            len--;
                        else
                            break;
                    }
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, start, data, 0, len);
                    InetAddress address = packet.getAddress();

                    // Handling is moved to the event pool so this thread can go straight back to
                    // receive.
                    eventExecutor.execute(new ReceiveTask(handler, data,
                            address));

                } catch (SocketException e) {
                    // Closing the socket in stop() makes receive throw a SocketException, which is
                    // the normal way this loop ends; other failures only set a flag and keep
                    // listening.
                    break;
                } catch (Exception e) {
                    onStatus(UecsConstants.ATTENTION_CCM_RECV_ERROR);
                }
            }
        }

        public synchronized void start() {
            try {
                // The socket is created unbound so SO_REUSEADDR can be set before bind, letting
                // other sockets share the same UDP port; it binds on the wildcard address.
                receiveSocket = new DatagramSocket(null);
                receiveSocket.setReuseAddress(true);
                receiveSocket.bind(new InetSocketAddress(handler.getPort()));
                thread = new Thread(this);
                thread.start();
            } catch (SocketException e) {
                // A bind failure is flagged as an init failure and rethrown unchecked, which
                // aborts the node's start().
                onStatus(UecsConstants.ALERT_INIT_FAILED);
                throw new NodeRuntimeException(e);
            }
        }

        /**
         * Only closes the socket; the thread ends by itself when its pending receive fails.
         */
        public synchronized void stop() {
            if (receiveSocket != null && !receiveSocket.isClosed()) {
                receiveSocket.close();
            }
            receiveSocket = null;
            thread = null;
        }
    }

    private String uecsVersion;
    private String vender;
    private InetAddress broadcastAddress;
    private InetAddress ipAddress;
    private byte[] macAddress;
    private String uecsID;
    private DatagramSocket sendSocket = null;
    private NodeConfig config;
    private String name;

    /**
     * True only between a successful start() and stop(); it makes repeated start/stop calls no-ops
     * and makes setup() throw while running.
     */
    private boolean isActive = false;
    /**
     * Bit flags set by onStatus and cleared by offStatus or clearStatus, with the action mode kept
     * in the STATUS_AREA_MODE bits.
     */
    private int status = 0;

    private ScheduledExecutorService cycleExecutor;
    private ExecutorService eventExecutor;

    /**
     * Services in registration order; indexes from getCcmIndex match those used by getCcmService
     * and removeCcmService and shift when a service is removed.
     */
    private List<CcmService> ccmList = Collections
            .synchronizedList(new ArrayList<CcmService>());
    private List<UdpServer> servers = Collections
            .synchronizedList(new ArrayList<UdpServer>());
    /**
     * Handlers added here take effect at the next start(), which creates one UdpServer per
     * handler.
     */
    private List<IUecsProtocolHandler> protocols = Collections
            .synchronizedList(new ArrayList<IUecsProtocolHandler>());

    /**
     * Attaching the node lets the service send packets and read the node's IP address.
     */
    public void addCcmService(CcmService ccm) {
        if (ccm != null) {
            ccm.setNode(this);
            ccmList.add(ccm);
        }
    }

    public void addProtocol(IUecsProtocolHandler protocol) {
        if (protocol != null)
            protocols.add(protocol);
    }

    /**
     * Each service is detached before the list is dropped so it no longer sends through this node.
     */
    public void clearCcmServices() {
        for (CcmService sv : ccmList) {
            sv.setNode(null);
        }
        ccmList.clear();
    }

    public int countCcm() {
        return ccmList.size();
    }

    /**
     * eventExecutor exists only from start() until stop() sets it to null.
     */
    void executeTask(Runnable task) {
        eventExecutor.execute(task);
    }

    public InetAddress getBroadcastAddress() {
        return broadcastAddress;
    }

    public int getCcmIndex(CcmService ccm) {
        return ccmList.indexOf(ccm);
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing.
     */
    public CcmService getCcmService(int index) {
        if (index >= 0 && index <= ccmList.size() - 1) {
            return ccmList.get(index);
        } else {
            return null;
        }
    }

    public NodeConfig getConfig() {
        return config;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getUecsID() {
        return uecsID;
    }

    public String getUecsVersion() {
        return uecsVersion;
    }

    public String getVender() {
        return vender;
    }

    public int getStatus() {
        return status;
    }

    /**
     * getMode returns null when the masked bits match no ActionMode.
     */
    public ActionMode getActionMode() {
        int modeBits = status & UecsConstants.STATUS_AREA_MODE;
        return ActionMode.getMode(modeBits);
    }

    /**
     * Replaces the mode area: current mode bits are subtracted and the new ones added, leaving
     * other flags intact; e.g. with rcA set and mode WEB, 0x10000 is removed and 0x20000 added.
     */
    public void setActionMode(ActionMode mode) {
        int modeBits = status & UecsConstants.STATUS_AREA_MODE;
        status -= modeBits;
        status += mode.getBits();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Returns a copy, so callers can iterate or modify it without touching the registered list.
     */
    public List<CcmService> listCcmService() {
        return new ArrayList<CcmService>(ccmList);
    }

    /**
     * The removed service is detached from this node; an out-of-range index throws from the list.
     */
    public CcmService removeCcmService(int index) {
        CcmService sv = ccmList.remove(index);
        if (sv != null) {
            sv.setNode(null);
        }
        return sv;
    }

    /**
     * Needs the send socket that start() opens; I/O failures are rethrown as NodeRuntimeException.
     */
    public void sendPacket(InetAddress address, int port, byte[] data) {
        try {
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    address, port);
            sendSocket.send(packet);
        } catch (IOException e) {
            throw new NodeRuntimeException(e);
        }
    }

    public void setBroadcastAddress(InetAddress broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
    }

    /**
     * The MAC address is read from the network interface that owns ipAddress; a null address
     * clears it.
     */
    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;

        if (ipAddress == null) {
            macAddress = null;
        } else {
            try {
                NetworkInterface nic = NetworkInterface
                        .getByInetAddress(ipAddress);
                if (nic != null) {
                    macAddress = nic.getHardwareAddress();
                }
            } catch (SocketException e) {
                throw new NodeRuntimeException(e);
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUecsID(String uecsID) {
        this.uecsID = uecsID;
    }

    /**
     * Also copies the version into the Ccm of every service registered at the time of the call.
     */
    public void setUecsVersion(String uecsVersion) {
        this.uecsVersion = uecsVersion;
        for (CcmService sv : ccmList) {
            sv.getCcm().setUecsVersion(uecsVersion);
        }
    }

    public void clearStatus() {
        status = 0;
    }

    /**
     * Flags are ORed in, so repeating a flag has no further effect and different flags accumulate.
     */
    public synchronized void onStatus(int status) {
        this.status |= status;
    }

    /**
     * Clears only the given bits, leaving all others.
     */
    public synchronized void offStatus(int status) {
        if ((this.status & status) > 0)
            this.status &= ~status;
    }

    /**
     * Status is reset and all services dropped before any key is read, so services must be added
     * again after each setup.
     */
    public void setup(NodeConfig config) {
        this.config = config;
        if (isActive()) {
            throw new NodeRuntimeException("node is active.");
        }

        clearStatus();
        clearCcmServices();

        setUecsVersion(
                config.getString("uecs_version", "1.00-E10"));
        setUecsID(config.getString("uecs_id", ""));
        setName(config.getString("name", ""));
        setVender(config.getString("vender", ""));

        try {
            // Without an "ip" key, interfaces are scanned for a non-loopback IPv4 address: the
            // first one starting with 192.168. ends the scan, otherwise the last other candidate
            // seen is used, and getLocalHost is the final fallback.
            String ip = config.getString("ip", "");
            InetAddress iadr = null;
            if (ip.length() > 0) {
                iadr = InetAddress.getByName(ip);
            } else {

                /* 192.168.が優先 */
                InetAddress tmp_adr = null;
                Enumeration<NetworkInterface> nics = NetworkInterface
                        .getNetworkInterfaces();
                while (nics.hasMoreElements() && iadr == null) {
                    NetworkInterface nic = nics.nextElement();
                    Enumeration<InetAddress> adds = nic.getInetAddresses();
                    while (adds.hasMoreElements()) {
                        InetAddress adr = adds.nextElement();
                        if (adr instanceof Inet4Address
                                && !adr.isLoopbackAddress()) {
                            tmp_adr = adr;

                            if (adr.getHostAddress().startsWith("192.168.")) {
                                iadr = adr;
                                break;
                            }
                        }
                    }
                }

                if (iadr == null && tmp_adr != null) {
                    iadr = tmp_adr;
                }
            }

            // A failure here is ignored and leaves the address null, which setIpAddress treats as
            // clearing the MAC address.
            if (iadr == null) {
                try {
                    iadr = InetAddress.getLocalHost();
                } catch (Exception e) {

                }

            }
            setIpAddress(iadr);

            String bc = config.getString("broadcast", "");
            if (bc.length() != 0) {
                InetAddress badr = InetAddress.getByName(bc);
                setBroadcastAddress(badr);
            } else {
                setBroadcastAddress(
                        InetAddress.getByAddress(new byte[] { -1, -1, -1, -1 }));
            }
        } catch (Exception e) {
            // Any resolution or lookup failure flags an init failure and aborts setup.
            onStatus(UecsConstants.ALERT_INIT_FAILED);
            throw new NodeRuntimeException(e);
        }
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public synchronized void start() {
        if (isActive)
            return;

        clearStatus();
        try {

            // The pool exists before any server starts, so the first received packet can already
            // be dispatched.
            eventExecutor = Executors.newCachedThreadPool();

            // Bound to an ephemeral port with broadcast enabled, and shared by every send from
            // this node.
            sendSocket = new DatagramSocket();
            sendSocket.setBroadcast(true);
            for (IUecsProtocolHandler protocol : protocols) {
                UdpServer server = new UdpServer(protocol);
                server.start();
                servers.add(server);
            }

            cycleExecutor = Executors.newSingleThreadScheduledExecutor();
            int count = 0;
            for (CcmService ccmsv : ccmList) {
                // onStart runs for every service, including those that are not scheduled.
                ccmsv.onStart(this);

                long time = ccmsv.getCcm().getLevel().getCycleTime();
                if (time > 0) {
                    // Start times are staggered by delay_time per scheduled service, then repeat
                    // every cycle time in ms; with the default 50 ms the first scheduled service
                    // starts at 0, the second at 50, the third at 100, and unscheduled services do
                    // not advance count.
                    cycleExecutor.scheduleAtFixedRate(new CycleTask(ccmsv),
                            config.getLong(DELAY_TIME, DEFAULT_DELAY) * count++,
                            time, TimeUnit.MILLISECONDS);
                }
            }
            // Set last, so a failure above leaves the node inactive.
            isActive = true;

        } catch (Exception e) {
            onStatus(UecsConstants.ALERT_INIT_FAILED);
            throw new NodeRuntimeException(e);
        }

    }

    /**
     * Services are told to stop while the send socket is still open; sending and scheduling then
     * stop before the receivers close.
     */
    public synchronized void stop() {
        if (!isActive) {
            return;
        }

        try {
            for (CcmService ccmsv : ccmList) {
                ccmsv.onStop(this);
            }
            if (sendSocket != null && !sendSocket.isClosed()) {
                sendSocket.close();
                sendSocket = null;
            }

            // shutdown() cancels periodic tasks by default for scheduled executors, so no further
            // cycle tick starts.
            cycleExecutor.shutdown();
            cycleExecutor = null;

            for (UdpServer sv : servers) {
                sv.stop();
            }
            servers.clear();
            isActive = false;

            // shutdown() still lets already queued receive tasks run.
            eventExecutor.shutdown();
            eventExecutor = null;
        } catch (Exception e) {
            throw new NodeRuntimeException(e);
        }

    }
}
