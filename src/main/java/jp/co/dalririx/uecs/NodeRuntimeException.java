/*
 * Unchecked exception type with four constructors, each passing its message and/or cause straight
 * to RuntimeException.
 */
package jp.co.dalririx.uecs;

public class NodeRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 8193119332601126096L;

	public NodeRuntimeException() {
		super();
	}

	public NodeRuntimeException(String message) {
		super(message);
	}

	public NodeRuntimeException(Throwable cause) {
		super(cause);
	}

	public NodeRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
