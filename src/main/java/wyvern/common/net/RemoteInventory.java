/*
 * Keeps a client's inventory views up to date. add, remove and modify change single items or a run
 * of items in place, resend replaces a whole list, and info attaches typed lines of detail to
 * items. Every call names its RPCDataSource and the InvDisplay it applies to.
 */
package wyvern.common.net;

import java.util.List;

import wyvern.rpc.client.Charm;
import wyvern.rpc.client.InvDisplay;
import wyvern.rpc.client.Rarity;
import wyvern.rpc.client.TilePosition;

public interface RemoteInventory
{
   void add(final RPCDataSource dataSource, final InvDisplay display, int index, final int quantity, final String invDescription, final int itemId, final short tile, final byte tileX, final byte tileY, final Rarity rarity, final Charm charm);
   /**
    * One call drops the contiguous run that starts at startIndex and spans length items.
    */
   void remove(final RPCDataSource dataSource, final InvDisplay display, final int startIndex, final short length);
   void modify(final RPCDataSource dataSource, final InvDisplay display, final int changedIndex, final int stackSize, final String invDescription, final int itemId, final short tile, final byte tileX, final byte tileY, final Rarity rarity, final Charm charm);

   /**
    * Unlike add and modify, which carry one item's fields, resend carries the whole list as
    * per-field lists together with an item count.
    */
   void resend(final RPCDataSource aSource, final InvDisplay aDisplay, final int itemCount, final String invName, final List<String> names, final List<Integer> stacks, final List<Integer> itemIds, final List<TilePosition> tiles, final List<Rarity> rarities, final List<Charm> charms);
   void info(final RPCDataSource aSource, final InvDisplay aDisplay, final int anIndex, final int length, final String theType, final List<String> theInfo);
}
