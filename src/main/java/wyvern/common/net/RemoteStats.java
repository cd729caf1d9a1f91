/*
 * Pushes the player's status values to the client. Several setters pair a value with its cap or
 * maximum. updateAll sends ten values in one call, and startPoison and stopPoison switch a state
 * on and off.
 */
package wyvern.common.net;

public interface RemoteStats
{
   void setHP(int hp);
   void setSP(int sp);
   void setXP(int newXP, int newXPCap);
   void setFood(int newFood, int newMaxFood);
   void sendShoutPoints(int newPoints, int newCap);
   void setGold(long newGold);
   void setQPForLevel(int qp);
   void setLevel(int level, int xplevel);
   void setName(String on);
   void setVipStatus(final short status);
   void setRange(int newRangeValue, String newRangeName);
   void setLoad(int newLoad, int newBulk, int equipBulk, int skillLevel, int skillReq, String loadMessage);
   void startPoison();
   void stopPoison();

   void updateAll(final int hp, final int sp, final int xp, final int food, final int gold, final int xpCap, final int dr, final int a, final int level, final int toglevel);
}
