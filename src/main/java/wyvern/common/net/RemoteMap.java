package wyvern.common.net;

import java.util.List;

import wyvern.rpc.client.AmbientLight;
import wyvern.rpc.client.Light;
import wyvern.rpc.client.ObjectRecord;
import wyvern.rpc.client.PartialScreenUpdate;
import wyvern.rpc.client.TerrainRecord;

public interface RemoteMap
{
   /**
    * Called when the server needs to send the whole map view.
    *
    * @param newMap A 2d array of TerrainRecord needed to draw the tile face.
    */
   void sendZippedScreen(final RPCDataSource server,
                         TerrainRecord[][] newMap,
                         List<ObjectRecord> newObjs,
                         List<Light> newLights,
                         AmbientLight overlay);

   /**
    * Sends only part of the screen. sendZippedScreen sends the whole map view together with its
    * objects, lights and ambient overlay.
    */
   void sendPartialScreen(final RPCDataSource server, PartialScreenUpdate psu);
}
