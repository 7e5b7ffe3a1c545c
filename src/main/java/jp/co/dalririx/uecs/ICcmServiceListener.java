/*
 * Callbacks from CcmService when its value changes or expires.
 */
package jp.co.dalririx.uecs;

public interface ICcmServiceListener {
    public void valueChanged(CcmService sv, Ccm update);

    public void expired(CcmService sv, Ccm update);
}
