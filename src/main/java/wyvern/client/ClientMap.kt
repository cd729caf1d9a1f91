/*
 * Rendering contract for the on-screen map: applies full and partial screen updates, draws terrain
 * grids and objects, flushes graphics, resets, and toggles borders.
 */
package wyvern.client

import wyvern.rpc.client.FullScreenUpdate
import wyvern.rpc.client.ObjectRecord
import wyvern.rpc.client.PartialScreenUpdate
import wyvern.rpc.client.TerrainRecord

/**
 * Rendering code for on-screen map.
 */
interface ClientMap {
    fun fullScreenUpdate(update: FullScreenUpdate)
    fun partialScreenUpdate(update: PartialScreenUpdate)
    fun drawAllTerrain(terrain: List<List<TerrainRecord>>)
    fun drawObjects(objects: List<ObjectRecord>)
    fun flushGraphics()
    fun reset()
    fun toggleBorders()
}
