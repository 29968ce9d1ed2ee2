package se.elnolia.ema.downstream;

/**
 * <p>
 * The interface helps the SOG external interfaces in managing the downstream
 * connection to server applications.<br>
 * All java link implementations should implement this interface in order to be
 * invoked properly at runtime.
 * </p>
 * 
 */
public interface DownStreamConnection {
	/**
	 * Implements the logic for initializing/activating the connection to the
	 * server application.
	 * 
	 * @throws DownStreamException
	 *             (or any of its subclasses), which encapsulates the error that
	 *             has occurred.
	 */
	public void connect() throws DownStreamException;

	/**
	 * Implements the logic for deactivating the connection to the server
	 * application and freeing any resource put in place by connect().
	 * 
	 * @throws DownStreamException
	 *             (or any of its subclasses), which encapsulates the error that
	 *             has occurred.
	 */
	public void disconnect() throws DownStreamException;

	/**
	 * When the connection is initiated, the java link methods should initialize
	 * the parameters used to build up the connection to the server application.
	 * 
	 * @param args
	 *            The arguments list.
	 * @throws DownStreamException
	 *             (or any of its subclasses), which encapsulates the error that
	 *             has occurred.
	 */
	public void setConfiguration(String[] args) throws DownStreamException;

	/**
	 * Implements the logic for sending the client messages to the server.<br>
	 * It must return or throw one of <code>DownStreamException</code> (or any
	 * of its subclasses) that basically encapsulates the errors which may occur
	 * during the method execution. In case of success, a <code>String</code>
	 * containing the content of server response must be returned.
	 * 
	 * @param req
	 *            The string containing client input for sending to server.
	 * @return String The string containing the response from server.
	 */
	public String sendMessage(String req) throws DownStreamException;

}
