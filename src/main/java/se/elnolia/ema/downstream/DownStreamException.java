package se.elnolia.ema.downstream;

/**
 * <p>
 * The class models the generic adaptation error(s) raised by java links towards
 * SOG.
 * </p>
 * 
 */
public class DownStreamException extends Exception {

	/**
	 * Creates a new instance of this class. The string content of message
	 * parameter is used to build up the <code>java.lang.Exception</code> part
	 * of this class object.
	 * 
	 * @param message
	 *            The textual description of the error.
	 */
	public DownStreamException(String message) {
		// Only the message is kept; no cause is chained, so any detail must go into the text.
		super(message);
	}

}
