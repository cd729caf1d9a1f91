package wyvern.client

import wyvern.rpc.client.Charm
import wyvern.rpc.client.InvResend
import wyvern.rpc.client.Rarity

/**
 * The client inventory maintains the raw, internal data source for the client's inventory.
 */
interface ClientInventory {
    /**
     * Entries are addressed by their Short index; modify takes the same fields as add for that
     * index.
     */
    fun add(name: String, itemId: Int, pic: Int, index: Short, x: Int, y: Int, rarity: Rarity, charm: Charm)
    fun remove(index: Short)
    fun removeAll()
    fun modify(name: String, itemId: Int, pic: Int, index: Short, x: Int, y: Int, rarity: Rarity, charm: Charm)
    fun resend(info: InvResend)
}
