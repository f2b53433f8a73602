package fm.websync;

/**
 * The kind of connection a message arrived over.
 */
public enum ConnectionType
{
	/**
	 * Client marks every delivery it hands on as LongPolling.
	 */
	LongPolling,
	WebSocket
}
