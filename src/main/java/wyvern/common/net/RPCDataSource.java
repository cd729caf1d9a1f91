package wyvern.common.net;

/**
 * The source of an update that the server sends to a client, such as the map or the container
 * whose inventory is shown. It is handed to a {@link RemoteMap} or {@link RemoteInventory} along with the update.
 */
public interface RPCDataSource
{
}
