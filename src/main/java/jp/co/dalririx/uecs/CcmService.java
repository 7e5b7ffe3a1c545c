/*
 * Binds a local Ccm to a node. Value updates stamp the time, clear expiration, broadcast at once
 * for acknowledged sender levels and notify listeners, while accepted remote values and periodic
 * checkExpiration calls drive the expired event. The node attaches itself through setNode when the
 * service is added and detaches it on removal or clear; without an active node, updates only
 * change the value and time.
 */
package jp.co.dalririx.uecs;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.dalririx.uecs.protocol.DataCcm;
import jp.co.dalririx.uecs.protocol.RequestCcm;

public class CcmService {
    /**
     * Last CCM accepted from the network; null until setAcceptCcm is called.
     */
    private Ccm rccm;
    private Ccm ccm;
    /**
     * Long.MIN_VALUE means never updated, which checkExpiration treats as not expirable.
     */
    private long updateTime = Long.MIN_VALUE;

    /**
     * Copy-on-write set: duplicates are ignored and listeners can be added or removed while
     * notifications run.
     */
    private Set<ICcmServiceListener> listeners = new CopyOnWriteArraySet<ICcmServiceListener>();
    private AbstractUecsNode node;
    private String name;

    private boolean isExpired;

    private boolean isEnable = true;

    public CcmService(Ccm value) {
        ccm = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean addListener(ICcmServiceListener listener) {
        return listeners.add(listener);
    }

    public Ccm getAcceptCcm() {
        return rccm;
    }

    public Ccm getCcm() {
        return ccm;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    protected void onStart(AbstractUecsNode node) throws Exception {
    }

    protected void onStop(AbstractUecsNode node) throws Exception {
    }

    public boolean removeListener(ICcmServiceListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Only a receiver of a category 'B' level, attached to a node, broadcasts a request CCM
     * carrying this CCM's version, type, room, region and order.
     */
    public void requestData() {
        if (node == null) {
            return;
        }

        if (ccm.getLevel() == null || ccm.getLevel().getCategory() != 'B'
                || ccm.getSide() != 'R') {
            return;
        }

        RequestCcm req = new RequestCcm();

        req.setUecsVersion(ccm.getUecsVersion());
        req.setType(ccm.getType());
        req.setRoom(ccm.getRoom());
        req.setRegion(ccm.getRegion());
        req.setOrder(ccm.getOrder());

        node.sendPacket(node.getBroadcastAddress(), req.getPort(),
                req.toXmlBytes());
    }

    /**
     * The remote value passes through its text form, so it is rounded to the remote cast and
     * re-parsed with this CCM's format: remote cast 1 and 3.14 give 3.1.
     */
    public void setAcceptCcm(Ccm rccm) {
        this.rccm = rccm;
        updateValue(rccm.getStringValue());
    }

    void setNode(AbstractUecsNode node) {
        this.node = node;
    }

    public AbstractUecsNode getNode() {
        return node;
    }

    public void updateValue(Number value) {
        ccm.setValue(value);
        update();
    }

    public void updateValue(String value) {
        ccm.setValue(value);
        update();
    }

    /**
     * Records a value with the caller's timestamp without sending or notifying; e.g. a time 5000
     * ms old with an available time of 3000 ms marks it expired.
     */
    public void setValue(long time, Number value) {
        ccm.setValue(value);
        updateTime = time;
        if (ccm.getLevel() != null && System.currentTimeMillis() - time > ccm.getLevel()
                .getAvailableTime()) {
            isExpired = true;
        } else {
            isExpired = false;
        }
    }

    private void update() {
        updateTime = System.currentTimeMillis();
        isExpired = false;

        if (node == null || !node.isActive() || !isEnable()) {
            return;
        }

        // Levels with ack send a sender's value immediately instead of waiting for the next cycle.
        if (ccm.getLevel() != null && ccm.getLevel().isAck()
                && ccm.getSide() == 'S') {
            DataCcm dccm = createDataCcm(ccm);
            node.sendPacket(node.getBroadcastAddress(), dccm.getPort(),
                    dccm.toXmlBytes());
        }

        for (ICcmServiceListener l : listeners) {
            l.valueChanged(this, ccm);
        }
    }

    /**
     * Fires expired once per expiry, only after a remote CCM has been accepted and the last update
     * is older than the level's available time; the next update clears the flag.
     */
    void checkExpiration() {
        if (!isExpired() && getAcceptCcm() != null && updateTime > Long.MIN_VALUE
                && System.currentTimeMillis() - updateTime > ccm.getLevel()
                        .getAvailableTime()) {
            isExpired = true;
            for (ICcmServiceListener l : listeners) {
                l.expired(this, ccm);
            }
        }
    }

    /**
     * Needs an attached node for the IP address.
     */
    DataCcm createDataCcm(Ccm ccm) {
        DataCcm dccm = new DataCcm();
        dccm.setUecsVersion(ccm.getUecsVersion());
        dccm.setType(ccm.getType());
        dccm.setRoom(ccm.getRoom());
        dccm.setRegion(ccm.getRegion());
        dccm.setOrder(ccm.getOrder());
        dccm.setPriority(ccm.getPriority());
        dccm.setIpAddress(node.getIpAddress());
        dccm.setCast(ccm.getCast());
        dccm.setUnit(ccm.getUnit());
        dccm.setValue(ccm.getNumberValue());
        return dccm;
    }
}
