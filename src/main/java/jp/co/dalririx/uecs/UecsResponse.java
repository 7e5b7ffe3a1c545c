/*
 * A reply slot that protocol handlers fill with a destination and payload. SearchProtocolHandler
 * also reads it back to send an earlier reply before overwriting it.
 */
package jp.co.dalririx.uecs;

import java.net.InetAddress;

/**
 * 受信したパケットへの応答です。宛先とデータが設定されたときに送信されます。
 */
public class UecsResponse {

    private InetAddress address;
    private int port;
    private byte[] data;

    public InetAddress getAddress() {
        return address;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The port is not checked, so an unset port of 0 still counts as valid.
     */
    public boolean isValid() {
        return address != null && data != null;
    }
}
