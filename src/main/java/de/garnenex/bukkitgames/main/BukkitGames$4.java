package de.garnenex.bukkitgames.main;

import org.bukkit.scheduler.BukkitRunnable;

final class BukkitGames$4 extends BukkitRunnable {
   private BukkitGames games;

   BukkitGames$4(BukkitGames games) {
      this.games = games;
   }

   /**
    * Forwards to access$000 with the instance captured at construction.
    */
   public final void run() {
      BukkitGames.access$000(this.games);
   }
}
