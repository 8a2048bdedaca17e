package de.garnenex.bukkitgames.main;

import de.garnenex.bukkitgames.enums.KitAccessType;
import de.garnenex.bukkitgames.game.Kit;
import de.garnenex.bukkitgames.game.KitStatistics;

import java.util.Iterator;
import java.util.Map;

final class BukkitGames$6 extends KitStatistics.CountingStatistic {
   private BukkitGames games;

   BukkitGames$6(BukkitGames games, String name) {
      super(name);
   }

   // Number of kits that have to be bought
   @Override
   public final int getValue() {
      // A missing kit map yields 0 rather than failing, as an empty map does.
      if(BukkitGames.getInstance().getKits() == null) {
         return 0;
      } else {
         int count = 0;
         Iterator iterator = BukkitGames.getInstance().getKits().entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry;
            // Only the kit values are read, never the keys; each BUY kit adds one.
            if(((Kit)(entry = (Map.Entry)iterator.next()).getValue()).getAccessType() == KitAccessType.BUY) {
               ++count;
            }
         }

         return count;
      }
   }
}
