package de.garnenex.bukkitgames.main;

import de.garnenex.bukkitgames.enums.GameState;

final class BukkitGames$3 implements Runnable {
   private BukkitGames games;

   BukkitGames$3(BukkitGames games) {
      this.games = games;
   }

   @Override
   public final void run() {
      // The state is checked when the task runs, so the game starts only if still in pregame.
      if(BukkitGames.getInstance() != null && BukkitGames.getInstance().getGameState() != null && BukkitGames.getInstance().getGameState() == GameState.PREGAME) {
         this.games.startGame();
      }

   }
}
