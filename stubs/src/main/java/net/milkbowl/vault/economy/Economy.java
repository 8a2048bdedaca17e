// Stand-in for the Vault type net.milkbowl.vault.economy.Economy (only the members the plug-in calls).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Void here; in Vault this and withdrawPlayer return an EconomyResponse.
 */
public interface Economy {
    boolean hasAccount(OfflinePlayer player);
    boolean createPlayerAccount(OfflinePlayer player);
    double getBalance(OfflinePlayer player);
    void depositPlayer(OfflinePlayer player, double amount);
    void withdrawPlayer(OfflinePlayer player, double amount);
}
