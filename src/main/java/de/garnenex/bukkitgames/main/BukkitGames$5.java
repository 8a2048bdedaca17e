package de.garnenex.bukkitgames.main;

import de.garnenex.bukkitgames.enums.KitAccessType;
import de.garnenex.bukkitgames.game.Kit;
import de.garnenex.bukkitgames.game.KitStatistics;

import java.util.Iterator;
import java.util.Map;

final class BukkitGames$5 extends KitStatistics.CountingStatistic {
   private BukkitGames games;

   BukkitGames$5(BukkitGames games, String name) {
      super(name);
   }

   // Number of kits that are free to use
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
            // Only the kit values are read, never the keys; each FREE kit adds one.
            if(((Kit)(entry = (Map.Entry)iterator.next()).getValue()).getAccessType() == KitAccessType.FREE) {
               ++count;
            }
         }

         return count;
      }
   }
}
