package jp.co.dalririx.uecs.protocol;

/**
 * 受信した電文をCCMとして解釈できなかったことを表します。
 */
public class CcmParserException extends Exception {

	private static final long serialVersionUID = 1L;

	private String ccmMessage;

	/**
	 * @param message 理由
	 * @param ccmMessage 受信した電文
	 * @param cause 原因
	 */
	public CcmParserException(String message, String ccmMessage, Throwable cause) {
		super(message, cause);
		// Keeps the raw text so the failing message can be logged. The cause is null when the XML
		// parsed but held no CCM.
		this.ccmMessage = ccmMessage;
	}

	/**
	 * @return 受信した電文
	 */
	public String getCcmMessage() {
		return ccmMessage;
	}
}
