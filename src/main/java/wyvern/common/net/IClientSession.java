package wyvern.common.net;

/**
 * Interface for a client session. Classes implementing this interface handles input and output of game data
 * to and from a client device, via a specific network interface.
 *
 */
public interface IClientSession {
   /**
    * Stops listening on this session for input from the client, then closes the session and all IO streams.
    */
	void shutDown();

	/**
	 * Immediately stops all input and calls {@link #shutDown()}.
	 */
	void dismantle();

	/**
	 * Indicates whether this ClientSession is being bridged to a Telnet client, instead of a native Wyvern client.
	 *
	 * @return true if the session is bridged to a Telnet client.
	 */
	boolean isTelnet();

	/**
	 * Indicates whether this session has been terminated.
	 *
	 * @return true if input and output streams are no longer active
	 */
	boolean isShutDown();

	/**
	 * Begin listening for requests from the client, until it disconnects.
	 */
    void startReadingCommands();

	/**
	 * Gets the type of remote client, which contains information about its capabilities.
	 *
	 * @return An object that implements RemoteClient, representing the client device.
	 */
	RemoteClient getRemoteClient();

	/**
	 * Returns this session's identifier as a string. Nothing here fixes its format, so callers
	 * should only compare it with other values returned by getUUID().
	 */
	String getUUID();
}
