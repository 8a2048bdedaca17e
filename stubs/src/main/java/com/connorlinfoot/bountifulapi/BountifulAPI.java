// Stand-in for the BountifulAPI type com.connorlinfoot.bountifulapi.BountifulAPI (only the members the plug-in calls): shown on the console.
package com.connorlinfoot.bountifulapi;

import org.bukkit.entity.Player;
import standin.StandinServer;

public class BountifulAPI {
    /**
     * Ignores the timings that BountifulAPI sends with the title.
     */
    public static void sendTitle(Player player, Integer fadeIn, Integer stay, Integer fadeOut, String title, String subtitle) {
        StandinServer.out("(title) " + player.getName() + ": " + title + " | " + subtitle);
    }

    public static void sendActionBar(Player player, String message) { StandinServer.out("(actionbar) " + player.getName() + ": " + message); }

    public static void sendTabTitle(Player player, String header, String footer) { StandinServer.out("(tab) " + player.getName() + ": " + header + " | " + footer); }
}
