/*
 * The answer to a node scan, carrying the node's name, vendor, ID, IP and MAC as child elements of
 * a NODE element.
 */
package jp.co.dalririx.uecs.protocol;

import jp.co.dalririx.uecs.CommonUtils;
import jp.co.dalririx.uecs.UecsConstants;

/**
 * NODE: NODESCANへの応答です。
 */
public class NodeScanReplyCcm extends XmlCcm {

	private String name;

	private String vender;

	private String uecsID;

	private byte[] macAddress;

	@Override
	public int getPort() {
		return UecsConstants.SCAN_PORT;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
	}

	public String getUecsID() {
		return uecsID;
	}

	public void setUecsID(String uecsID) {
		this.uecsID = uecsID;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(byte[] macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	protected void appendBody(StringBuilder sb) {
		// String.valueOf turns a null field into the text null, so escape does not fail on it.
		sb.append("<NODE><NAME>").append(escape(String.valueOf(name)))
			.append("</NAME><VENDER>").append(escape(String.valueOf(vender)))
			.append("</VENDER><UECSID>").append(escape(String.valueOf(uecsID)))
			.append("</UECSID>");
		appendIp(sb);
		// MAC is written only when present and non-empty, as uppercase hex without separators; for
		// example, bytes 0x00 0x1A become 001A.
		if (macAddress != null && macAddress.length > 0) {
			sb.append("<MAC>").append(CommonUtils.bytesToHex(macAddress)).append("</MAC>");
		}
		sb.append("</NODE>");
	}
}
