// The stand-in Vault economy: balances in memory, registered as the Economy service while Vault is present.
// Like an economy plug-in, it refuses a negative amount to deposit or withdraw.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;

public class Bank implements Economy {
    private final Map<UUID, Double> accounts = new HashMap<>();

    public boolean hasAccount(OfflinePlayer p) { return accounts.containsKey(p.getUniqueId()); }

    public boolean createPlayerAccount(OfflinePlayer p) { return accounts.putIfAbsent(p.getUniqueId(), 0.0) == null; }

    public double getBalance(OfflinePlayer p) { return accounts.getOrDefault(p.getUniqueId(), 0.0); }

    public void depositPlayer(OfflinePlayer p, double amount) { if (amount >= 0) accounts.merge(p.getUniqueId(), amount, Double::sum); }

    /**
     * Returns no EconomyResponse, unlike Vault's Economy, and lets a balance go below zero.
     */
    public void withdrawPlayer(OfflinePlayer p, double amount) { if (amount >= 0) accounts.merge(p.getUniqueId(), -amount, Double::sum); }
}
