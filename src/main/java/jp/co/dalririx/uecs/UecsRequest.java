/*
 * Holds a received packet's sender address, port, payload and receive time exactly as passed to
 * the constructor; there are no setters.
 */
package jp.co.dalririx.uecs;

import java.net.InetAddress;

/**
 * 受信したパケットです。
 */
public class UecsRequest {

    private InetAddress address;
    private int port;
    private byte[] data;
    /**
     * AbstractProtocolHandler.handle copies this onto the parsed CCM; the tests pass millisecond
     * wall-clock times.
     */
    private long receivedTime;

    public UecsRequest(InetAddress from, int port, byte[] data,
            long receivedTime) {
        this.address = from;
        this.port = port;
        this.data = data;
        this.receivedTime = receivedTime;
    }

    /** 送信元アドレス */
    public InetAddress getAddress() {
        return address;
    }

    /** 受信したポート */
    public int getPort() {
        return port;
    }

    public byte[] getData() {
        return data;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
