/*
 * Keeps the per-player state for one BukkitGames round and links a server player, found again by
 * name on each use, to a row of the bg_players table. The constructor creates or refreshes that
 * row; getPlayerId and getBalance then load and cache its id and money, and the money methods keep
 * the cache in step with each Vault or SQL write. Kit access goes through checkKitAccess and a
 * PlayerAccessKitEvent, which the shop, the selector, setKit and giveKitItems all rely on.
 * Purchases run as a delayed task guarded by paymentPending, die records deaths, and updateCompass
 * steers the tracking compass.
 */
package de.garnenex.bukkitgames.game;

import com.connorlinfoot.bountifulapi.BountifulAPI;

import de.garnenex.bukkitgames.api.PlayerAccessKitEvent;
import de.garnenex.bukkitgames.api.PlayerBuyKitEvent;
import de.garnenex.bukkitgames.util.ChatMessage;
import de.garnenex.bukkitgames.util.ParticleEffect;
import de.garnenex.bukkitgames.enums.CompassMode;
import de.garnenex.bukkitgames.enums.FeastState;
import de.garnenex.bukkitgames.enums.GameState;
import de.garnenex.bukkitgames.enums.KitAccessType;
import de.garnenex.bukkitgames.enums.Message;
import de.garnenex.bukkitgames.main.BukkitGames;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.minecraft.server.v1_10_R1.IChatBaseComponent;
import net.minecraft.server.v1_10_R1.PacketPlayOutChat;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.SkullType;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Objective;

/**
 * Each instance is bound to one player through playerName, and nearly every method looks the
 * Player up again with Bukkit.getPlayerExact and uses the result at once. Methods that touch the
 * player therefore expect that player to be online when they are called. Two gamers are compared
 * by identity, as isWinner does, not by name.
 */
public final class Gamer {

    /**
     * Basic variables
     */
    private Integer playerId;
    /**
     * Key for every Bukkit.getPlayerExact lookup in this class. It is also the name other gamers
     * store in their teammate lists and show in the tributes menu. It is set once, in the
     * constructor.
     */
    private String playerName;
    /**
     * Starts false. setAlive(true) takes the player out of play and into spectator or gamemaker
     * mode, and isGamemaker and openTributesMenu both require the flag to be true, so true here
     * means "out of play".
     */
    private Boolean alive;
    /**
     * Set only through setSpectator. It is independent of alive, and setting it to false changes
     * nothing on the player.
     */
    private Boolean spectator;
    /**
     * Null until setKit accepts a kit. A non-null value has passed canAccessKit(kit, true) at the
     * moment it was set, because setKit checks this before storing.
     */
    private Kit kit;
    /**
     * -1 means "not loaded yet". getBalance fills it from Vault or SQL. addMoney, removeMoney and
     * setMoney then adjust it alongside their write, so it is not read again. Example: a cached 50
     * followed by addMoney(10) gives 60 with no new query.
     */
    private int balance;
    /**
     * Built on the first openKitSelector call and cleared and refilled on later calls. It is reset
     * to null when there are no kits, so the next open builds it again.
     */
    private Menu kitMenu;
    /**
     * Built on the first openKitShop call and refilled on each later open. stopTasks destroys both
     * this menu and kitMenu.
     */
    private Menu buyMenu;
    /**
     * Built on the first openTributesMenu call and cleared before each refill. stopTasks does not
     * destroy it.
     */
    private Menu tributesMenu;

    /**
     * Lists
     */
    private ArrayList<String> teammates = new ArrayList<String>();
    /**
     * Ability ids that are cooling down right now. setCooldown adds an id and its delayed task
     * removes it, and hasCooldown reads the list.
     */
    private ArrayList<Integer> cooldownIds = new ArrayList<Integer>();
    /**
     * Ownership cache keyed by the lower-case kit name. A purchase stores true, and hasBoughtKit
     * stores the answer of a bg_buys lookup. A kit therefore costs at most one successful query
     * for each Gamer.
     */
    private HashMap<String, Boolean> boughtKits = new HashMap<String, Boolean>();

    /**
     * Compass and state variables
     */
    private CompassMode compassMode;
    /**
     * isGamemaker does not read this field; it works out the status from alive and isAdmin. The
     * field is read only by getGamemaker.
     */
    private Boolean gamemaker;
    /**
     * Three states shared by requestKitPurchase, cancelPayment, openKitShop and two scheduled
     * tasks. Null means no purchase is pending, false means a purchase is pending and will go
     * ahead, and true means the pending purchase was cancelled.
     */
    public Boolean paymentPending;
    /**
     * The spinning compass timer. It is non-null while running, and stopCompassTracking cancels it
     * and clears it.
     */
    private BukkitTask compassTask;
    /**
     * Cycles 0, 1, 2, 3 inside the spinning timer to pick which of four offset targets comes next.
     * It carries over between timer runs.
     */
    private int compassStep;

    /**
     * Player data
     */
    private String uuidString;
    /**
     * Textual IP of the player's socket address. It is null when getAddress returns null, and it
     * is only written to bg_players when at most 45 characters long.
     */
    private String hostName;

    /**
     * Ability manager
     */
    private ArrayList<Integer> abilityIds = new ArrayList<Integer>();

    /**
     * Constructor: create new gamer
     * @param player of the gamer
     */
    public Gamer(Player player) {
        // With a null player the object keeps only its field initialisers. playerName and
        // uuidString stay null, so later lookups through this Gamer find no player.
        if (player == null) {
            BukkitGames.getPluginLogger().warning("Can not initialize new gamer with NULL as player.");
            return;
        }
        BukkitGames.getPluginLogger().fine("Initializing new gamer: " + player.getName());
        playerName = player.getName();
        // Starts at -1 ("not loaded"). Both branches below then replace it: 0 for a new row, or
        // the value read by getBalance.
        balance = -1;
        compassStep = 0;
        alive = false;
        spectator = false;
        gamemaker = false;
        compassMode = CompassMode.PLAYER;
        // No purchase is pending for a fresh gamer, so openKitShop and cancelPayment see the idle
        // state.
        paymentPending = null;
        // The UUID is stored without dashes and used as the key of bg_players. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000. It must
        // be set before getPlayerId below, which queries by it.
        uuidString = Bukkit.getPlayerExact(playerName).getUniqueId().toString().replace("-", "");
        // A player without a socket address gets no IP address, and then no IP is written.
        hostName = (Bukkit.getPlayerExact(playerName).getAddress() == null) ? null : Bukkit.getPlayerExact(playerName).getAddress().getAddress().getHostAddress();
        // A null id means no bg_players row matches this UUID yet, or the query failed. Either way
        // a new row with balance 0 is inserted.
        if (getPlayerId() == null) {
            // Addresses longer than 45 characters are never stored; the row is then inserted
            // without the IP column.
            if (hostName != null && hostName.length() <= 45) {
                // The insert is asynchronous, so playerId stays null here. getPlayerId does not
                // cache a null result and queries again on each call, so it picks up the new id
                // once the insert has finished.
                BukkitGames.getSqlDatabase().executeAsync("INSERT INTO `bg_players` (`UUID`, `NAME`, `BALANCE`, `IP`) VALUES (?, ?, ?, ?);", uuidString, Bukkit.getPlayerExact(playerName).getName(), 0, hostName);
            }
            else {
                BukkitGames.getSqlDatabase().executeAsync("INSERT INTO `bg_players` (`UUID`, `NAME`, `BALANCE`) VALUES (?, ?, ?);", uuidString, Bukkit.getPlayerExact(playerName).getName(), 0);
            }
            // A new row starts with BALANCE 0, so the cache is set to match and no read is needed.
            balance = 0;
        }
        else {
            try {
                // The row is matched by ID and only the NAME column changes, so a player who
                // renamed keeps the same row and balance.
                BukkitGames.getSqlDatabase().executeAsync("UPDATE `bg_players` SET `NAME` = ? WHERE `ID` = ?;",
                        getCurrentName(), getPlayerId());
                // For a missing or over-long address only the name is refreshed and the stored
                // IP stays as it was.
                if (hostName != null && hostName.length() <= 45) {
                    BukkitGames.getSqlDatabase().executeAsync("UPDATE `bg_players` SET `IP` = ? WHERE `ID` = ?;", hostName, getPlayerId());
                }
            }
            catch (Exception e) {
                BukkitGames.getPluginLogger().warning("Error while setting NAME or IP for " + playerName);
                e.printStackTrace();
            }
            // balance is still -1 at this point, so getBalance does the real read from Vault or
            // SQL and caches the result.
            balance = getBalance();
        }
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("DISABLE_SCOREBOARD")) {
            // Every gamer gets the single scoreboard object owned by the game, unless
            // DISABLE_SCOREBOARD is true.
            player.setScoreboard(BukkitGames.getGame().getScoreboard());
        }
    }

    /**
     * @return the hostName
     */
    private String getHostName() {
        return hostName;
    }

    /**
     * Starts an ability cooldown
     * @param id of the ability
     * @param seconds cooldown time in seconds
     */
    public final void setCooldown(final Integer id, final Integer seconds) {
        // A null id or duration does nothing. No cooldown starts and nothing is sent.
        if (id == null || seconds == null) {
            return;
        }
        // A cooldown already running is neither restarted nor extended. A second call during the
        // cooldown is ignored, so the first end time stays.
        if (!hasCooldown(id)) {
            cooldownIds.add(id);
            // The action bar is used only when BountifulAPI is enabled and the game knows the
            // ability id.
            if (BukkitGames.getPlugin().isBountifulEnabled() && BukkitGames.getGame().getAbility(id) != null) {
                BountifulAPI.sendActionBar(Bukkit.getPlayerExact(playerName), ChatColor.LIGHT_PURPLE + "Your ability \"" + BukkitGames.getGame().getAbility(id).name + "\" is on cooldown...");
            }
            // The name is copied into a final local so the delayed task can look the player up
            // again when it ends. It skips the message if that player is offline by then.
            final String playerName = this.playerName;
            new BukkitRunnable() {
                @Override
                public void run() {
                    // id is an Integer, so remove(Object) removes the value, not the element at
                    // that index.
                    if (cooldownIds.contains(id)) {
                        cooldownIds.remove(id);
                    }
                    if (BukkitGames.getPlugin().isBountifulEnabled() && BukkitGames.getGame().getAbility(id) != null && Bukkit.getPlayerExact(playerName) != null) {
                        BountifulAPI.sendActionBar(Bukkit.getPlayerExact(playerName), ChatColor.LIGHT_PURPLE + "" + ChatColor.ITALIC + "Cooldown ended.");
                    }
                }
            }.runTaskLater(BukkitGames.getPlugin(), seconds * 20);
        }
    }

    /**
     * Add money to this player
     * @param moneyAmount money to add
     */
    public final void addMoney(final Integer moneyAmount) {
        // A null amount leaves both the store and the cache unchanged.
        if (moneyAmount == null) {
            return;
        }
        // A player id is required even on the Vault path. Without one, nothing is deposited or
        // written.
        if (getPlayerId() == null) {
            BukkitGames.getPluginLogger().warning("PlayerID is NULL! Is there something wrong with the SQL connection?");
            return;
        }
        // With Vault the money goes to the economy plugin; otherwise the SQL update adds to the
        // stored column, not overwriting it. Either way the cache moves by the same amount.
        if (BukkitGames.getPlugin().isVaultEnabled()) {
            Economy economy = BukkitGames.getPlugin().getEconomy();
            economy.depositPlayer(Bukkit.getPlayerExact(playerName), moneyAmount);
            balance += moneyAmount;
        }
        else {
            BukkitGames.getSqlDatabase().executeAsync("UPDATE `bg_players` SET `BALANCE` = `BALANCE` + ? WHERE `ID` = ? ;", moneyAmount, getPlayerId());
            balance += moneyAmount;
        }
        // In the pregame the hotbar items are rebuilt so the money item shows the new cached
        // balance.
        if (BukkitGames.getGame().getState() == GameState.PREGAME) {
            giveFunctionalItems();
        }
    }

    /**
     * Adds a teammate to the teammate list
     * @param player which will be the teammate from now on
     */
    public final void addTeammate(Player player) {
        if (player == null) {
            return;
        }
        String name = player.getName();
        // The player's own name is never added; the name comparison ignores case.
        if (name.equalsIgnoreCase(playerName)) {
            return;
        }
        // No duplicate check is made. Adding the same player twice stores the name twice, and
        // removeTeammate removes one copy per call.
        teammates.add(player.getName());
    }

    /**
     * Tries to buy a kit
     * @param kit which should be bought
     * @return true if the kit is owned or was bought, false if it could not
     *         be bought, null if the kit is null
     */
    public final Boolean buyKit(Kit kit) {
        // A null kit gives null, not false.
        if (kit == null) {
            return null;
        }
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            // With purchases disabled nothing can be bought, even a kit stored in bg_buys.
            return false;
        }
        if (hasBoughtKit(kit)) {
            // A kit that is already owned returns true and charges nothing.
            return true;
        }
        // getBalance loads the balance if needed. Example: balance 80 and price 100 gives false
        // before any event is fired.
        if (getBalance() < kit.getPrice()) {
            return false;
        }
        // Other plugins can cancel the PlayerBuyKitEvent. Money moves only after the event comes
        // back not cancelled.
        PlayerBuyKitEvent event = new PlayerBuyKitEvent(Bukkit.getPlayerExact(playerName), kit);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            // removeMoney updates the store and the cache, and in the pregame it also refreshes
            // the money item.
            removeMoney(kit.getPrice());
            // Only with PERMANENT_KIT_PURCHASES is the purchase written to bg_buys, using NOW()
            // for MySQL or datetime('now') for SQLite. Without it, ownership lasts only as long as
            // this Gamer's boughtKits map.
            if ((boolean) BukkitGames.getPlugin().getSettings().get("PERMANENT_KIT_PURCHASES")) {
                String now = (BukkitGames.getSqlDatabase().mysql) ? "NOW()" : "datetime('now')";
                BukkitGames.getSqlDatabase().executeAsync("INSERT INTO `bg_buys` (`REF_PLAYER`, `KIT`, `BUYTIME`) VALUES (?, ?, " + now + ");", getPlayerId(), kit.getName().toLowerCase());
            }
            sendMessage(ChatColor.GREEN + Message.YOU_BOUGHT_KIT.format(kit.getName(), kit.getPrice().toString()));
            // Ownership is cached under the lower-case name, the same key hasBoughtKit uses. A
            // later buyKit or access check sees it without a query.
            boughtKits.put(kit.getName().toLowerCase(), true);
            return true;
        }
        sendMessage(ChatColor.RED + Message.PAYMENT_CANCELLED.format());
        BukkitGames.getPluginLogger().fine("PlayerBuyKitEvent cancelled for '" + playerName + "' with kit '" + kit.getName() + "'.");
        return false;
    }

    /**
     * Request kit payment
     *
     * @param kit to be bought
     */
    public final void requestKitPurchase(final Kit kit) {
        if (kit == null) {
            return;
        }
        // false marks a pending purchase that has not been cancelled. While the value is non-null,
        // openKitShop refuses to open and cancelPayment can act.
        paymentPending = false;
        // Request payment confirmation
        sendJsonMessage(new ChatMessage("Kit " + kit.getName() + " will be bought in 5 seconds. ")
                .color(ChatColor.DARK_AQUA)
                .then("[Click here]").command("/bg cancelpayment").color(ChatColor.AQUA)
                .then(" to cancel.").color(ChatColor.DARK_AQUA).toJson());
        // Schedule payment
        Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getPlugin(), new Runnable() {
            // Runs 100 ticks (5 s) after the request. It buys only if paymentPending is still
            // false, then resets the flag to null either way. Example: request at 0 s and cancel
            // at 2 s make the flag true, so at 5 s nothing is bought.
            @Override
            public void run() {
                if (paymentPending != null) {
                    if (!getPaymentPending()) {
                        if (buyKit(kit)) {
                            // setKit runs its own access check with usingMoney true. That check
                            // passes here because buyKit has just cached the kit as bought.
                            setKit(kit);
                        }
                    }
                }
                paymentPending = null; // Remove pending
            }
        }, 5 * 20);
    }

    /**
     * Can be called by other command to cancel payment
     * @return false if no payment is pending, true otherwise
     */
    public final Boolean cancelPayment() {
        // Returns false when there is nothing to cancel and leaves the null state as it is.
        if (paymentPending == null) {
            return false;
        }
        // true tells the purchase task to skip the purchase when it fires.
        paymentPending = true;
        // Reset this cancellation after 6 seconds (120 ticks)
        Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getPlugin(), new Runnable() {
            // With one request active, its task fires at most 5 s after the request and clears the
            // flag to null before this reset runs 6 s after the cancel. The reset then finds null
            // and does nothing.
            @Override
            public void run() {
                if (paymentPending != null && getPaymentPending()) {
                    paymentPending = false;
                }
            }
        }, 6 * 20);
        return true;
    }

    /**
     * Check if user can access a specific kit
     * @param kit which access should be checked
     * @param usingMoney if the gamer has bought money it counts
     * @return access
     */
    public final Boolean canAccessKit(Kit kit, Boolean usingMoney) {
        // Either argument null gives null, and no event is fired.
        if (kit == null || usingMoney == null) {
            return null;
        }
        Player playerExact = Bukkit.getPlayerExact(playerName);
        // The computed answer goes into a PlayerAccessKitEvent. Listeners may change it, and the
        // event's final value is returned, so the result can differ from checkKitAccess.
        Boolean allowed = checkKitAccess(kit, usingMoney);
        PlayerAccessKitEvent event = new PlayerAccessKitEvent(playerExact, kit, allowed);
        Bukkit.getPluginManager().callEvent(event);
        return event.isAllowed();
    }

    /**
     * Checks the kit access for a player
     * @param kit the kit to check access for
     * @param usingMoney if not, then will check kit purchases
     * @return true on access allow, false on deny, null on error
     */
    private Boolean checkKitAccess(Kit kit, Boolean usingMoney) {
        if (kit == null || usingMoney == null) {
            return null;
        }

        // If user is winner
        if ((boolean) BukkitGames.getPlugin().getSettings().get("WINNER_REWARD_ALL_KITS")) {
            if (BukkitGames.getPlugin().getLastWinner() != null) {
                if (BukkitGames.getPlugin().getLastWinner().equals(getUniqueId())) {
                    return true; // Allow to use all kits
                }
            }
        }

        // Let's check the kit access
        switch (kit.getAccessType()) {
            case FREE:
                return true;

            case BUY:
                // A permission or a stored purchase grants a BUY kit whatever the balance.
                if (hasKitPermission(kit) || hasBoughtKit(kit)) {
                    return true;
                }
                if ((boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
                    // usingMoney true counts an affordable kit as accessible. Example: balance 120
                    // and price 100 gives true with usingMoney true, but false with usingMoney
                    // false, which is how the selector lists only owned kits.
                    if (getBalance() >= kit.getPrice() && usingMoney) {
                        return true;
                    }
                }
                return false;

            case PERMISSION:
                // PERMISSION kits depend only on hasKitPermission, which admins and operators also
                // pass.
                return (hasKitPermission(kit));

            default:
                // Any other access type is allowed.
                return true;

        }
    }

    /**
     * Cleans the teammates list
     */
    private void clearTeammates() {
        teammates.clear();
    }

    /**
     * Stops the menus and the compass task of the gamer
     */
    public final void stopTasks() {
        // The kit and buy menus are destroyed, not just cleared. The compass timer is cancelled
        // here but compassTask keeps its value, unlike in stopCompassTracking.
        if (buyMenu != null) {
            buyMenu.destroy();
        }
        if (kitMenu != null) {
            kitMenu.destroy();
        }
        if (compassTask != null) {
            compassTask.cancel();
        }
    }

    /**
     * Makes this player die
     *
     * @param death_reason reason of his death (TimedOutException)
     * @param killer the name of the killer
     * @param gkiller
     *            killer as gamer
     */
    public final void die(final String death_reason, final String killer, final Gamer gkiller) {
        // Checks for game end, writes asynchronously and removes the gamer from the game.
        die(death_reason, killer, gkiller, true, true, true);
    }

    /**
     * Makes this player die
     *
     * @param death_reason
     *            reason of his death (TimedOutException)
     * @param killer
     *            the name of the killer
     * @param gkiller
     *            killer as gamer
     * @param removeGamer
     *            if gamer should be removed
     */
    public final void die(final String death_reason, final String killer, final Gamer gkiller, final Boolean removeGamer) {
        // Same as the full form, with checkend and async both true.
        die(death_reason, killer, gkiller, true, true, removeGamer);
    }

    /**
     * Makes this player die
     *
     * @param death_reason
     *            reason of his death (TimedOutException)
     * @param killer
     *            the name of the killer
     * @param gkiller
     *            killer as gamer
     * @param checkend
     *            check if game is over
     * @param async
     *            use asynch sql query
     * @param removeGamer
     *            remove gamer from the livinggamers var
     */
    public final void die(final String death_reason, final String killer, final Gamer gkiller, final Boolean checkend, final Boolean async, final Boolean removeGamer) {
        // The current time expression depends on the database: NOW() for MySQL, datetime('now')
        // for SQLite.
        String now = (BukkitGames.getSqlDatabase().mysql) ? "NOW()" : "datetime('now')";
        try {
            // async false sends the same UPDATE through the blocking execute. The async flag also
            // decides below whether the dropped skull is finished.
            if (async) {
                BukkitGames.getSqlDatabase()
                        .executeAsync("UPDATE `bg_plays` SET `DEATHTIME` = " + now
                                        + ", `DEATH_REASON` = ?, `REF_KILLER` = ?, `KILLER` = ? "
                                        + "WHERE `REF_PLAYER` = ? AND `REF_GAME` = ?;", death_reason,
                                (gkiller != null && gkiller.getPlayerId() != null) ? gkiller.getPlayerId() : 0,
                                killer, this.getPlayerId(), (BukkitGames.getGame() == null) ? null : BukkitGames.getGame().getGameId());
            }
            else {
                BukkitGames.getSqlDatabase()
                        .execute("UPDATE `bg_plays` SET `DEATHTIME` = " + now
                                        + ", `DEATH_REASON` = ?, `REF_KILLER` = ?, `KILLER` = ? "
                                        + "WHERE `REF_PLAYER` = ? AND `REF_GAME` = ?;", death_reason,
                                (gkiller != null && gkiller.getPlayerId() != null) ? gkiller.getPlayerId() : 0,
                                killer, this.getPlayerId(), (BukkitGames.getGame() == null) ? null : BukkitGames.getGame().getGameId());
            }
        } catch (Exception e) {
            BukkitGames.getPluginLogger().warning("Could not send query for death of player to SQL database!");
            e.printStackTrace();
        }
        // Add money to killer
        if (gkiller != null && (boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            gkiller.addMoney((int) BukkitGames.getPlugin().getSettings().get("MONEY_FOR_KILL"));
            gkiller.sendMessage(ChatColor.GREEN + Message.YOU_EARNED_MONEY.format((BukkitGames.getPlugin().getSettings().get("MONEY_FOR_KILL").toString())));
        }
        // Unassign from killer
        for (Gamer gamer : BukkitGames.getGame().getAliveGamers()) {
            if (gamer.isTeammate(Bukkit.getPlayerExact(playerName))) {
                gamer.sendMessage(ChatColor.DARK_RED + Message.TEAM_MEMBER_DIED.format(playerName));
                gamer.removeTeammate(Bukkit.getPlayerExact(playerName));
            }
        }
        clearTeammates();
        // With removeGamer false the gamer stays in the game's list, and the death is still
        // recorded.
        if (removeGamer) {
            BukkitGames.getGame().removeGamer(Bukkit.getPlayerExact(playerName).getName());
        }
        BukkitGames.getGame().recordDeath(playerName);
        // Drop skull
        if ((boolean) BukkitGames.getPlugin().getSettings().get("TRIBUTES_DROP_SKULL")) {
            World world = Bukkit.getWorlds().get(0);
            final FallingBlock fblock = world.spawnFallingBlock(LocationFinder.find(Bukkit.getPlayerExact(playerName).getLocation()).add(0, 1, 0),
                    Material.SKULL, (byte) 1);
            final OfflinePlayer skullOwner = Bukkit.getOfflinePlayer(getUniqueId());
            // Only on the async path is the landed block finished, 100 ticks later. If a skull
            // block sits where the falling block is, it becomes this player's head facing
            // north-north-east, with a smoke burst. On the sync path only the falling block is
            // spawned.
            if (async) {
                Bukkit.getScheduler().scheduleSyncDelayedTask(BukkitGames.getPlugin(), new Runnable() {
                    @Override
                    public void run() {
                        if (fblock != null) {
                            Block block = fblock.getLocation().getBlock();
                            if (block != null) {
                                if (block.getType() == Material.SKULL) {
                                    Skull skull = (Skull) block.getState();
                                    skull.setSkullType(SkullType.PLAYER);
                                    skull.setRotation(BlockFace.NORTH_NORTH_EAST);
                                    skull.setOwningPlayer(skullOwner);
                                    skull.update(true);
                                    ParticleEffect.display(ParticleEffect.SMOKE_LARGE, block.getLocation(), 1, 1, 1, 0, 100);
                                }
                            }
                        }
                    }
                }, 5 * 20);
            }
        }
        // Displays are updated before checkGameEnd, so any end-of-game handling sees the new
        // counts.
        BukkitGames.getGame().updateDisplays();
        if (checkend) {
            BukkitGames.getGame().checkGameEnd();
        }
        // Play sounds for all players
        for (Gamer gamer : BukkitGames.getGame().getGamers()) {
            if (gamer != null) {
                if (Bukkit.getPlayerExact(gamer.playerName) != null) {
                    Player player = Bukkit.getPlayerExact(gamer.playerName);
                    player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_THUNDER, 1, 1);
                }
            }
        }
    }

    /**
     * die runs first so the death row, removal and game-end check happen while the player is still
     * in play. setAlive(true) then moves them into spectator or gamemaker mode and checks the game
     * end again.
     */
    public final void handleDeath(String deathReason, String killer, Gamer gkiller, Boolean checkend, Boolean async, Boolean removeGamer) { die(deathReason, killer, gkiller, checkend, async, removeGamer); setAlive(true); }

    /**
     * @return returns all abilities of this gamer
     */
    private ItemLore[] getAbilities() {
        // Turns the own ability ids into ItemLore entries through the game, skipping ids the game
        // does not know.
        ArrayList<ItemLore> abilities = new ArrayList<ItemLore>();
        for (Integer i : getOwnAbilityIds()) {
            ItemLore ability = BukkitGames.getGame().getAbility(i);
            if (ability != null) {
                abilities.add(ability);
            }
        }
        return abilities.toArray(new ItemLore[abilities.size()]);
    }

    /**
     * @return ownAbilityIds
     */
    private Integer[] getOwnAbilityIds() {
        // Returns a copy as an array, so callers can iterate without touching abilityIds.
        return abilityIds.toArray(new Integer[abilityIds.size()]);
    }

    /**
     * Add ability to this player
     * @param id the perk ID to add
     */
    private void addAbilityId(Integer id) {
        // No duplicate check; the same id can be held twice.
        abilityIds.add(id);
    }

    /**
     * Sets the ability IDs of this gamer
     * @param ids the ability IDs to set
     */
    public final void setAbilityIds(ArrayList<Integer> ids) {
        // Stores the given list itself, so later changes the caller makes to it change this
        // gamer's abilities.
        abilityIds = ids;
    }

    /**
     * Remove an ability of this player
     * @param id the ability id to remove
     */
    private void removeAbilityId(Integer id) {
        // Removes one occurrence by value, because id is an Integer.
        if (abilityIds.contains(id)) {
            abilityIds.remove(id);
        }
    }

    /**
     * Returns all abilities from this gamer
     * @return gamer's abilities
     */
    private ItemLore[] getAllAbilities() {
        // Kit abilities come first, then the gamer's own. An ability in both appears twice.
        ArrayList<ItemLore> abilities = new ArrayList<ItemLore>();
        if (kit != null) {
            for (ItemLore ability: kit.getAbilities()) {
                abilities.add(ability);
            }
        }
        if (getAbilities().length != 0) {
            for (ItemLore ability : getAbilities()) {
                abilities.add(ability);
            }
        }
        return abilities.toArray(new ItemLore[abilities.size()]);
    }

    /**
     * @param abilityID the ability to search for
     * @return if the gamer has the specific ability
     */
    public final Boolean hasAbility(Integer abilityID) {
        // The kit is checked first, then the own ids. Integers are compared with equals, so equal
        // values match even as separate Integer objects.
        if (kit != null) {
            if (kit.hasAbility(abilityID)) {
                return true;
            }
        }
        for (Integer b : abilityIds) {
            if (b.equals(abilityID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return all ability-IDs the gamer owns
     */
    public final Integer[] getAllAbilityIds() {
        // Kit ids come first, then own ids. Duplicates are kept.
        ArrayList<Integer> abilities = new ArrayList<Integer>();
        if (kit != null) {
            for (Integer ability: kit.getAbilityIds()) {
                abilities.add(ability);
            }
        }
        if (getOwnAbilityIds().length != 0) {
            for (Integer ability : getOwnAbilityIds()) {
                abilities.add(ability);
            }
        }
        return abilities.toArray(new Integer[abilities.size()]);
    }

    /**
     * Gets- or reads the balance of the specific gamer
     *
     * @return money of gamer
     */
    public final Integer getBalance() {
        // Any value other than -1 is returned from the cache without touching Vault or SQL.
        if (balance != -1) {
            return balance;
        }
        if (getPlayerId() == null) {
            BukkitGames.getPluginLogger().warning("PlayerID is NULL! Is there something wrong with the SQL connection?");
            // -1 doubles as the error result and leaves the cache unloaded, so the next call tries
            // again.
            return -1;
        }
        if (BukkitGames.getPlugin().isVaultEnabled()) {
            Economy economy = BukkitGames.getPlugin().getEconomy();
            // Vault's balance is cut to an int, so 12.9 becomes 12.
            balance = (int) economy.getBalance(Bukkit.getPlayerExact(playerName));
            return balance;
        }
        else {
            // Use the BukkitGames SQL database to get money
            ResultSet rs = BukkitGames.getSqlDatabase().query("SELECT `BALANCE` FROM `bg_players` WHERE `ID` = ?;", getPlayerId());
            try {
                if (rs == null) {
                    BukkitGames.getPluginLogger().warning("getBalance() query returned NULL! Is SQL up?");
                    return -1;
                }
                rs.next();
                balance = rs.getInt(1);
                rs.close();
            } catch (SQLException e) {
                // A SQL error gives -1 without logging, and the cache stays unloaded.
                return -1;
            }
            return balance;
        }
    }

    /**
     * @return the mode of the compass
     */
    public final CompassMode getCompassMode() {
        return compassMode;
    }

    /**
     * @return the selected kit
     */
    public final Kit getKit() {
        return kit;
    }

    /**
     * Faster player getter
     * @return player
     */
    public final Player getPlayer() {
        return Bukkit.getPlayerExact(playerName);
    }

    /**
     * We get the ID in the SQL server
     *
     * @return the playerId
     */
    public final Integer getPlayerId() {
        // Only a found id is cached. Null is queried again on every call, which lets the id appear
        // once the constructor's async insert finishes.
        if (playerId == null) {
            ResultSet rs = BukkitGames.getSqlDatabase().query("SELECT `ID` FROM `bg_players` WHERE `UUID` = ?;", uuidString);
            try {
                if (rs == null) {
                    // A null result set from the database helper means the query could not run.
                    // The id stays null.
                    BukkitGames.getPluginLogger().warning("PlayerId query for \"" + getUniqueId() + "\" (" + getCurrentName() + ") returned NULL! Is SQL up?");
                    playerId = null;
                }
                else {
                    if (rs.next()) {
                        // Takes the ID of the first matching row. No row leaves the id null.
                        playerId = rs.getInt(1);
                    }
                    else {
                        playerId = null;
                    }
                    rs.close();
                }
            } catch (SQLException e) {
                playerId = null;
                e.printStackTrace();
            } catch (Exception e) {
                playerId = null;
                e.printStackTrace();
            }
            if (playerId != null) {
                BukkitGames.getPluginLogger().fine("BukkitGames ID of \"" + getUniqueId() + "\" (" + getCurrentName() + ") is: " + playerId);
            }
        }
        return playerId;
    }

    /**
     * @return the usual name of the player
     */
    public final String getName() {
        // Returns the stored name, which works offline, unlike getCurrentName and getUniqueId.
        return playerName;
    }

    /**
     * Get current name of player
     *
     * @return player name
     */
    public final String getCurrentName() {
        // Looks the online player up by the stored name and returns the name the server reports.
        // The player must be online.
        return Bukkit.getPlayerExact(playerName).getName();
    }

    /**
     * @return uuid player string
     */
    private String getUuidString() {
        return uuidString;
    }

    /**
     * @return the uniqueId of this player
     */
    public final UUID getUniqueId() {
        // Read from the online player each time, not from uuidString.
        return Bukkit.getPlayerExact(playerName).getUniqueId();
    }

    /**
     * @return the team of the gamer as an arraylist of strings
     */
    public final ArrayList<String> getTeammates() {
        // Returns the live list, so changes the caller makes affect this gamer's teammates.
        return teammates;
    }

    /**
     * Gives all things the player needs
     */
    public final void giveKitItems() {
        // resetPlayer empties inventory and armor first, so the kit is given to a clean player.
        resetPlayer();
        if ((Boolean) BukkitGames.getPlugin().getSettings().get("COMPASS")) {
            ItemStack compass = new ItemStack(Material.COMPASS, 1);
            ArrayList<String> lore = new ArrayList<String>();
            lore.add(ChatColor.AQUA + Message.COMPASS_CHANGE_MODE.format());
            lore.add(ChatColor.AQUA + Message.COMPASS_UPDATE.format());
            ItemMeta meta = compass.getItemMeta();
            meta.setLore(lore);
            meta.setDisplayName(ChatColor.GREEN + Message.COMPASS_NAME.format());
            compass.setItemMeta(meta);
            // The glow enchantment is what updateCompass looks for when renaming the tracking
            // compass, so an unenchanted compass is not updated.
            compass.addEnchantment(BukkitGames.getGame().getGlowEnchantment(), 1);
            Bukkit.getPlayerExact(playerName).getInventory().addItem(compass);
        }
        // With no kit chosen and RANDOM_KIT_IF_NONE on, one kit is picked from those usable
        // without money: free, permitted, bought, or all kits for the last winner. With the
        // setting off the player keeps only the compass.
        if (kit == null) {
            if ((boolean) BukkitGames.getPlugin().getSettings().get("RANDOM_KIT_IF_NONE")) {
                // Search for kits and get one
                ArrayList<Kit> kits = new ArrayList<Kit>();
                for (Map.Entry<String, Kit> entry : BukkitGames.getGame().getKits().entrySet()) {
                    Kit k = entry.getValue();
                    if (canAccessKit(k, false)) {
                        kits.add(k);
                    }
                }
                // No usable kit means the player gets just the compass.
                if (kits.size() <= 0) {
                    // No kit found
                    Bukkit.getPlayerExact(playerName).updateInventory();
                    return;
                }
                // Picks uniformly among the candidates. setKit checks access again with usingMoney
                // true, and passing kits pass it again.
                setKit(kits.get(new Random().nextInt(kits.size())));
            }
            else {
                Bukkit.getPlayerExact(playerName).updateInventory();
                return;
            }
        }
        // A kit chosen earlier is checked again. If access was lost, for example through a changed
        // permission, no kit items are given.
        if (!canAccessKit(kit, true)) {
            Bukkit.getPlayerExact(playerName).updateInventory();
            return;
        }
        // Each armor piece goes to its slot when that slot is empty or air; anything else goes
        // into the inventory. Example: a kit with two iron helmets wears the first and stores the
        // second.
        for (ItemStack stack : kit.getItems()) {
            // Auto equip into free armor slots, everything else goes into the inventory
            if (stack.getType() == Material.LEATHER_BOOTS || stack.getType() == Material.CHAINMAIL_BOOTS
             || stack.getType() == Material.IRON_BOOTS || stack.getType() == Material.DIAMOND_BOOTS
             || stack.getType() == Material.GOLD_BOOTS) {
                if (Bukkit.getPlayerExact(playerName).getInventory().getBoots() == null) {
                    Bukkit.getPlayerExact(playerName).getInventory().setBoots(stack);
                    continue;
                }
                else if (Bukkit.getPlayerExact(playerName).getInventory().getBoots().getType() == Material.AIR) {
                    Bukkit.getPlayerExact(playerName).getInventory().setBoots(stack);
                    continue;
                }
            }
            if (stack.getType() == Material.LEATHER_LEGGINGS || stack.getType() == Material.CHAINMAIL_LEGGINGS
                  || stack.getType() == Material.IRON_LEGGINGS || stack.getType() == Material.DIAMOND_LEGGINGS
                  || stack.getType() == Material.GOLD_LEGGINGS) {
                if (Bukkit.getPlayerExact(playerName).getInventory().getLeggings() == null) {
                    Bukkit.getPlayerExact(playerName).getInventory().setLeggings(stack);
                    continue;
                }
                else if (Bukkit.getPlayerExact(playerName).getInventory().getLeggings().getType() == Material.AIR) {
                    Bukkit.getPlayerExact(playerName).getInventory().setLeggings(stack);
                    continue;
                }
            }
            if (stack.getType() == Material.LEATHER_CHESTPLATE || stack.getType() == Material.CHAINMAIL_CHESTPLATE
                  || stack.getType() == Material.IRON_CHESTPLATE || stack.getType() == Material.DIAMOND_CHESTPLATE
                  || stack.getType() == Material.GOLD_CHESTPLATE) {
                if (Bukkit.getPlayerExact(playerName).getInventory().getChestplate() == null) {
                    Bukkit.getPlayerExact(playerName).getInventory().setChestplate(stack);
                    continue;
                }
                else if (Bukkit.getPlayerExact(playerName).getInventory().getChestplate().getType() == Material.AIR) {
                    Bukkit.getPlayerExact(playerName).getInventory().setChestplate(stack);
                    continue;
                }
            }
            if (stack.getType() == Material.LEATHER_HELMET || stack.getType() == Material.CHAINMAIL_HELMET
                  || stack.getType() == Material.IRON_HELMET || stack.getType() == Material.DIAMOND_HELMET
                  || stack.getType() == Material.GOLD_HELMET) {
                if (Bukkit.getPlayerExact(playerName).getInventory().getHelmet() == null) {
                    Bukkit.getPlayerExact(playerName).getInventory().setHelmet(stack);
                    continue;
                }
                else if (Bukkit.getPlayerExact(playerName).getInventory().getHelmet().getType() == Material.AIR) {
                    Bukkit.getPlayerExact(playerName).getInventory().setHelmet(stack);
                    continue;
                }
            }
            Bukkit.getPlayerExact(playerName).getInventory().addItem(stack);
        }
        // Sends the final inventory to the client once, after all items are placed.
        Bukkit.getPlayerExact(playerName).updateInventory();
    }

    /**
     *
     * @param kit to check if player has bought
     * @return true, false
     */
    private Boolean hasBoughtKit(Kit kit) {
        // A null kit gives null, not false.
        if (kit == null) {
            return null;
        }
        // With purchases disabled this is false, even when bg_buys has a row.
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            return false;
        }
        // A cached answer, true or false, is returned without a query.
        if (boughtKits.containsKey(kit.getName().toLowerCase())) {
            return boughtKits.get(kit.getName().toLowerCase());
        }
        try {
            ResultSet set = BukkitGames.getSqlDatabase()
                    .query("SELECT `ID` FROM `bg_buys` WHERE `REF_PLAYER` = ? AND `KIT` = ? ;", getPlayerId(), kit.getName().toLowerCase());
            // A null result set gives false without caching, so the next call queries again.
            if (set == null) {
                return false;
            }
            // Any row in bg_buys for this player id and lower-case kit name counts as owned, and
            // the answer is cached either way.
            if (set.next()) {
                boughtKits.put(kit.getName().toLowerCase(), true);
                set.close();
                return true;
            }
            else {
                boughtKits.put(kit.getName().toLowerCase(), false);
                set.close();
                return false;
            }
        } catch (SQLException e) {
            // A SQL error gives false and caches nothing.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check for cooldown of a specific id
     *
     * @param id which to be searched
     * @return true means cooldown, false
     */
    public final Boolean hasCooldown(Integer id) {
        // A null id gives null, not false.
        if (id == null) {
            return null;
        }
        return cooldownIds.contains(id);
    }

    /**
     * Checks if gamer has permission for a specific kit
     *
     * @param kit which access we are checking
     * @return true for permission, false for missing
     */
    private Boolean hasKitPermission(Kit kit) {
        if (kit == null) {
            return false;
        }
        // Accepts bg.kit.<lower-case kit name>, bg.kit.*, or an admin. Example: kit Archer needs
        // bg.kit.archer.
        if (Bukkit.getPlayerExact(playerName).hasPermission("bg.kit." + kit.getName().toLowerCase())
                || Bukkit.getPlayerExact(playerName).hasPermission("bg.kit.*") || isAdmin()) {
            return true;
        }
        return false;
    }

    /**
     * Check for user's permission to use a specific command
     *
     * @param cmdName which to test
     * @return true for allowed, false
     */
    public final Boolean canUseCommand(String cmdName) {
        // With ENABLE_COMMAND_PERMISSIONS off every command is allowed. Otherwise
        // bg.cmd.<lower-case name>, bg.cmd.*, admins and moderators pass.
        if ((boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_COMMAND_PERMISSIONS")) {
            if (Bukkit.getPlayerExact(playerName).hasPermission("bg.cmd." + cmdName.toLowerCase())
                    || Bukkit.getPlayerExact(playerName).hasPermission("bg.cmd.*") || isAdmin() || isModerator()) {
                return true;
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Tells if gamer has bg.admin permission
     *
     * @return true for admin, false for non
     */
    public final Boolean isAdmin() {
        // An operator counts as admin even without bg.admin.
        if (!Bukkit.getPlayerExact(playerName).hasPermission("bg.admin")) {
            if (!Bukkit.getPlayerExact(playerName).isOp()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return if this player is a gamemaker
     */
    public final Boolean isGamemaker() {
        // Needs alive to be true, meaning out of play, as well as admin rights. An admin still in
        // play is not a gamemaker.
        if (alive && isAdmin()) {
            return true;
        }
        return false;
    }

    /**
     * @return gamemaker status
     */
    private Boolean getGamemaker() {
        return gamemaker;
    }

    /**
     * Checks for bg.moderator permission
     *
     * @return true for moderator, false for non
     */
    public final Boolean isModerator() {
        return Bukkit.getPlayerExact(playerName).hasPermission("bg.moderator");
    }

    /**
     * @return pending payment status
     */
    private Boolean getPaymentPending() {
        return paymentPending;
    }

    /**
     * @return true once the player is out of play (dead, spectating or a gamemaker)
     */
    public final Boolean isAlive() {
        return alive;
    }

    /**
     * Checks if a specific player is a teammate
     * @param player to be compared with his teammates
     * @return result
     */
    public final Boolean isTeammate(Player player) {
        // Compares the exact name, case included, and needs a non-null player.
        return teammates.contains(player.getName());
    }

    /**
     * @return true if the player is spectator
     */
    public final Boolean isSpectator() {
        return spectator;
    }

    /**
     * True only while the running state is WINNER and this exact object is the game's winner.
     */
    public final Boolean isWinner() { return BukkitGames.getGame().getRunningState() == de.garnenex.bukkitgames.enums.RunningState.WINNER && this == BukkitGames.getGame().getWinner(); }

    /**
     * Opens a buying inventory for the player's needs
     */
    public final void openKitShop() {
        // Any open view is closed first, even when the shop then refuses to open.
        if (Bukkit.getPlayerExact(playerName).getOpenInventory() != null) {
            Bukkit.getPlayerExact(playerName).getOpenInventory().close();
        }
        // The shop works only in the pregame. Other states return without a message.
        if (BukkitGames.getGame().getState() != GameState.PREGAME) {
            return;
        }
        // With purchases disabled the call does nothing and sends no message.
        if ((boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            // A pending purchase blocks the shop until its task resets paymentPending to null.
            if (paymentPending != null) {
                sendMessage(ChatColor.RED + Message.SHOP_CLOSED.format());
                return;
            }
            // At a countdown of 10 or less the shop is closed. Example: 10 refuses and 11 opens.
            if (BukkitGames.getGame().getCountdown() != null && BukkitGames.getGame().getCountdown() <= 10) {
                sendMessage(ChatColor.RED + Message.SHOP_CLOSED.format());
                return;
            }
            if (BukkitGames.getGame().getKits().size() <= 0) {
                sendMessage(ChatColor.RED + Message.NO_KITS_AVAILABLE.format());
                return;
            }
            // The click handler is built once with the menu and reused by every later open.
            if (buyMenu == null) {
                buyMenu = new Menu(Message.BUY_KITS.format(), Bukkit.getPlayerExact(playerName).getName(), new Menu.ClickHandler() {
                    @Override
                    public void onClick(Menu.ClickEvent event) {
                        event.setCancelled(true);
                        event.setCloseOnClick(false);
                        // The permission info item is recognised by its exact coloured display
                        // name.
                        if (event.getItemName().equalsIgnoreCase(ChatColor.AQUA + Message.KITS_NEEDING_PERMISSION.format())) {
                            getPlayer().sendMessage(ChatColor.GREEN + Message.KITS_NEEDING_PERMISSION_GET.format());
                            return;
                        }
                        // The kit is found from the first word of the uncoloured item name.
                        // Example: "Archer (100 credits)" looks up Archer.
                        Kit kit = BukkitGames.getGame().getKit(ChatColor.stripColor(event.getItemName()).split(" ")[0]);
                        if (kit == null) {
                            return;
                        }
                        // An accessible kit starts the 5-second purchase. Otherwise the shortfall
                        // is price minus balance, e.g. price 100 and balance 70 gives 30.
                        if (canAccessKit(kit, true)) {
                            requestKitPurchase(kit);
                        }
                        else {
                            getPlayer().sendMessage(ChatColor.RED
                                    + Message.YOU_NEED_MORE_MONEY_TO_BUY.format(Integer.valueOf(kit.getPrice() - getBalance()).toString(), kit.getName()));
                        }
                    }
                }, BukkitGames.getPlugin());
            }
            else {
                buyMenu.clear();
            }
            // Permission kits the player lacks are collected for the info item. BUY kits not yet
            // permitted or owned are split by canAccessKit with money, which mostly means
            // affordability.
            ArrayList<Kit> canBuy = new ArrayList<Kit>();
            ArrayList<Kit> canNotBuy = new ArrayList<Kit>();
            ArrayList<Kit> missingPermissionKits = new ArrayList<Kit>();
            for (Map.Entry<String, Kit> entry : BukkitGames.getGame().getKits().entrySet()) {
                Kit kit = entry.getValue();
                // Get permission kits to show them in the end
                if (kit.getAccessType() == KitAccessType.PERMISSION) {
                    if (!hasKitPermission(kit)) {
                        missingPermissionKits.add(kit);
                    }
                }
                // Add if kits can be bought
                if (kit.getAccessType() == KitAccessType.BUY) {
                    if (!hasKitPermission(kit) && !hasBoughtKit(kit)) {
                        if (canAccessKit(kit, true)) {
                            canBuy.add(kit);
                        }
                        else {
                            canNotBuy.add(kit);
                        }
                    }
                }
            }
            for (Kit kit : canBuy) {
                // The icon is cloned so the glow is added to this copy only, not to the kit's own
                // icon.
                ItemStack i = kit.getIcon().clone();
                i.addEnchantment(BukkitGames.getGame().getGlowEnchantment(), 1);
                buyMenu.addItem(i, kit.getDisplayName() + ChatColor.GREEN + " (" + kit.getPrice().toString() + " credits)", kit.getLore());
            }
            for (Kit kit : canNotBuy) {
                buyMenu.addItem(kit.getIcon(), kit.getDisplayName() + ChatColor.RED + " (" + kit.getPrice().toString() + " credits)", kit.getLore());
            }
            // The torch item lists permission kits the player lacks, and only when SHOW_OTHER_KITS
            // is on.
            if (missingPermissionKits.size() > 0 && (boolean) BukkitGames.getPlugin().getSettings().get("SHOW_OTHER_KITS")) {
                ArrayList<String> lore = new ArrayList<String>();
                lore.add("");
                for (Kit kit : missingPermissionKits) {
                    lore.add(ChatColor.DARK_AQUA + "* " + kit.getName());
                }
                lore.add("");
                lore.addAll(ItemLore.wrapText(ChatColor.GREEN.toString(), Message.KITS_NEEDING_PERMISSION_GET.format()));
                buyMenu.addItem(new ItemStack(Material.REDSTONE_TORCH_ON, 1), ChatColor.AQUA + Message.KITS_NEEDING_PERMISSION.format(), lore);
            }
            // The torch counts as an item, so the shop can open with nothing to buy in it.
            if (buyMenu.getItemCount() == 0) {
                sendMessage(ChatColor.RED + Message.NOTHING_TO_BUY.format());
                return;
            }
            buyMenu.open(Bukkit.getPlayerExact(playerName));
        }
    }

    /**
     * Opens a kit selector for the player
     */
    public final void openKitSelector() {
        if (Bukkit.getPlayerExact(playerName).getOpenInventory() != null) {
            Bukkit.getPlayerExact(playerName).getOpenInventory().close();
        }
        if (BukkitGames.getGame().getState() != GameState.PREGAME) {
            return;
        }
        // With no kits the menu is dropped, so it is built again when kits exist.
        if (BukkitGames.getGame().getKits().size() == 0) {
            sendMessage(ChatColor.RED + Message.NO_KITS_AVAILABLE.format());
            kitMenu = null;
            return;
        }
        if (kitMenu == null) {
            kitMenu = new Menu(Message.CHOOSE_KIT.format(), Bukkit.getPlayerExact(playerName).getName(), new Menu.ClickHandler() {
                @Override
                public void onClick(Menu.ClickEvent event) {
                    event.setCancelled(true);
                    event.setCloseOnClick(false);
                    if (event.getItemName().equalsIgnoreCase(ChatColor.AQUA + Message.KITS_NEEDING_PERMISSION.format())) {
                        getPlayer().sendMessage(ChatColor.GREEN + Message.KITS_NEEDING_PERMISSION_GET.format());
                        return;
                    }
                    // Uses the same first-word lookup as the shop. setKit then checks access with
                    // money.
                    Kit kit = BukkitGames.getGame().getKit(ChatColor.stripColor(event.getItemName()).split(" ")[0]);
                    if (kit == null) {
                        return;
                    }
                    setKit(kit);
                }
            }, BukkitGames.getPlugin());
        }
        else {
            kitMenu.clear();
        }
        ArrayList<Kit> missingPermissionKits = new ArrayList<Kit>();
        for (Map.Entry<String, Kit> entry : BukkitGames.getGame().getKits().entrySet()) {
            Kit kit = entry.getValue();
            if (kit.getAccessType() == KitAccessType.PERMISSION) {
                if (!hasKitPermission(kit)) {
                    missingPermissionKits.add(kit);
                }
            }
            // Only kits usable without money are listed: free, permitted, bought, or all for the
            // last winner.
            if (canAccessKit(kit, false)) {
                kitMenu.addItem(kit.getIcon(), kit.getDisplayName(), kit.getLore());
            }
        }
        // The torch item appears here only when purchases are disabled, since otherwise the shop
        // shows it.
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")
                && missingPermissionKits.size() > 0 && (boolean) BukkitGames.getPlugin().getSettings().get("SHOW_OTHER_KITS")) {
            ArrayList<String> lore = new ArrayList<String>();
            lore.add("");
            for (Kit kit : missingPermissionKits) {
                lore.add(ChatColor.DARK_AQUA + "* " + kit.getName());
            }
            lore.add("");
            lore.addAll(ItemLore.wrapText(ChatColor.GREEN.toString(), Message.KITS_NEEDING_PERMISSION_GET.format()));
            kitMenu.addItem(new ItemStack(Material.REDSTONE_TORCH_ON, 1), ChatColor.AQUA + Message.KITS_NEEDING_PERMISSION.format(), lore);
        }
        kitMenu.open(Bukkit.getPlayerExact(playerName));
    }

    /**
     * Opens the tribute selector for this gamer
     */
    public final void openTributesMenu() {
        if (Bukkit.getPlayerExact(playerName).getOpenInventory() != null) {
            Bukkit.getPlayerExact(playerName).getOpenInventory().close();
        }
        // Only an out-of-play gamer can open this menu.
        if (!alive) {
            return;
        }
        if (tributesMenu == null) {
            tributesMenu = new Menu(Message.ALIVE_TRIBUTES.format(), Bukkit.getPlayerExact(playerName).getName(), new Menu.ClickHandler() {
                @Override
                public void onClick(Menu.ClickEvent event) {
                    event.setCancelled(true);
                    event.setCloseOnClick(false);
                    // The target is found by the uncoloured item name. Teleporting also requires
                    // this gamer to still be out of play.
                    Gamer target = BukkitGames.getGame().getGamer(ChatColor.stripColor(event.getItemName()));
                    if (target == null) {
                        return;
                    }
                    if (isAlive()) {
                        getPlayer().teleport(target.getPlayer());
                    }
                }
            }, BukkitGames.getPlugin());
        }
        else {
            tributesMenu.clear();
        }
        for (final Gamer tpGamer : BukkitGames.getGame().getAliveGamers()) {
            if (tpGamer != null) {
                Boolean found = false;
                // Entries are matched by name, so a gamer listed twice in the alive list gets one
                // item.
                for (String s : this.tributesMenu.getItemNames()) {
                    if (ChatColor.stripColor(s).equalsIgnoreCase(Bukkit.getPlayerExact(tpGamer.playerName).getName())) {
                        found = true;
                    }
                }
                if (found) {
                    continue;
                }
                int kills;
                // Kills come from the BG_KILLS objective. A null score is shown as 0.
                Objective objective = BukkitGames.getGame().getScoreboard().getObjective("BG_KILLS");
                if (objective.getScore(Bukkit.getPlayerExact(tpGamer.playerName).getName()) == null) {
                    kills = 0;
                } else {
                    kills = BukkitGames.getGame().getScoreboard().getObjective("BG_KILLS")
                            .getScore(Bukkit.getPlayerExact(tpGamer.playerName).getName()).getScore();
                }
                ItemStack skullItem = new ItemStack(Material.SKULL_ITEM, 1);
                SkullMeta m = (SkullMeta) skullItem.getItemMeta();
                m.setOwner(tpGamer.playerName);
                m.setLore(null);
                skullItem.setItemMeta(m);
                // The lore shows the target's kit name, or the NONE message when they have no kit.
                tributesMenu.addItem(skullItem, ChatColor.RESET + "" + ChatColor.DARK_AQUA + Bukkit.getPlayerExact(tpGamer.playerName).getName(),
                        new String[] {
                                ChatColor.RESET + "" + ChatColor.BLUE + "Kit: " + ChatColor.AQUA + ((tpGamer.kit != null) ? tpGamer.kit.getName() : Message.NONE.format()),
                                ChatColor.BLUE + Message.KILLS.format() + ": " + ChatColor.AQUA + kills });
            }
        }
        tributesMenu.open(Bukkit.getPlayerExact(playerName));
    }

    /**
     * Removes money from this player
     *
     * @param moneyAmount
     *            money to remove
     */
    public final void removeMoney(Integer moneyAmount) {
        // A null amount does nothing.
        if (moneyAmount == null) {
            return;
        }
        if (getPlayerId() == null) {
            BukkitGames.getPluginLogger().warning("PlayerID is NULL! Is there something wrong with the SQL connection?");
            return;
        }
        // Mirrors addMoney. This method checks no lower limit; buyKit compares the balance with
        // the price before calling it.
        if (BukkitGames.getPlugin().isVaultEnabled()) {
            Economy economy = BukkitGames.getPlugin().getEconomy();
            economy.withdrawPlayer(Bukkit.getPlayerExact(playerName), moneyAmount);
            balance -= moneyAmount;
        }
        else {
            BukkitGames.getSqlDatabase().executeAsync("UPDATE `bg_players` SET `BALANCE` = `BALANCE` - ? WHERE `ID` = ? ;",
                    moneyAmount, getPlayerId());
            balance -= moneyAmount;
        }
        // In the pregame the money item is refreshed to show the lower balance.
        if (BukkitGames.getGame().getState() == GameState.PREGAME) {
            giveFunctionalItems();
        }
    }

    /**
     * Removes a teammate from the players list
     * @param player which should be removed
     */
    public final void removeTeammate(Player player) {
        if (player == null) {
            return;
        }
        // Removes one occurrence of the name.
        if (isTeammate(player)) {
            teammates.remove(player.getName());
        }
    }

    /**
     * Resets basic player data
     */
    @SuppressWarnings("deprecation")
    public final void resetPlayer() {
        // Restores a clean survival state: health, food, fire, experience, flight, weather, time,
        // vehicle, both inventories, armor and potion effects.
        Bukkit.getPlayerExact(playerName).closeInventory();
        Bukkit.getPlayerExact(playerName).setHealth(20);
        Bukkit.getPlayerExact(playerName).getEnderChest().clear();
        Bukkit.getPlayerExact(playerName).setFireTicks(0);
        Bukkit.getPlayerExact(playerName).setExp(0);
        Bukkit.getPlayerExact(playerName).setLevel(0);
        Bukkit.getPlayerExact(playerName).setTotalExperience(0);
        Bukkit.getPlayerExact(playerName).setGameMode(GameMode.SURVIVAL);
        if (Bukkit.getPlayerExact(playerName).isInsideVehicle()) {
            Bukkit.getPlayerExact(playerName).getVehicle().eject();
        }
        Bukkit.getPlayerExact(playerName).setFoodLevel(20);
        Bukkit.getPlayerExact(playerName).setExhaustion(20);
        Bukkit.getPlayerExact(playerName).setSaturation(20);
        Bukkit.getPlayerExact(playerName).resetMaxHealth();
        Bukkit.getPlayerExact(playerName).resetPlayerTime();
        Bukkit.getPlayerExact(playerName).resetPlayerWeather();
        Bukkit.getPlayerExact(playerName).setAllowFlight(false);
        Bukkit.getPlayerExact(playerName).setFlying(false);
        Bukkit.getPlayerExact(playerName).getInventory().clear();
        Bukkit.getPlayerExact(playerName).getInventory().setHelmet(null);
        Bukkit.getPlayerExact(playerName).getInventory().setChestplate(null);
        Bukkit.getPlayerExact(playerName).getInventory().setLeggings(null);
        Bukkit.getPlayerExact(playerName).getInventory().setBoots(null);
        // Each active effect is removed by its type.
        for (PotionEffect potionEffect : Bukkit.getPlayerExact(playerName).getActivePotionEffects()) {
            Bukkit.getPlayerExact(playerName).removePotionEffect(potionEffect.getType());
        }
    }

    /**
     * Sends any string as a message in JSON format
     *
     * @param jsonMessage
     *            JSON string
     */
    public final void sendJsonMessage(String jsonMessage) {
        // A null string does nothing.
        if (jsonMessage == null) {
            return;
        }
        ((CraftPlayer) Bukkit.getPlayerExact(playerName)).getHandle().playerConnection.sendPacket(
                new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(jsonMessage)));
    }

    /**
     * @param message which should be sent to the player
     */
    public final void sendMessage(String message) {
        if (message == null) {
            return;
        }
        // Sends plain text through Bukkit. A null message is ignored above.
        Bukkit.getPlayerExact(playerName).sendMessage(message);
    }

    /**
     * @param moneyAmount to be set
     */
    public final void setMoney(Integer moneyAmount) {
        // Sets an absolute amount. With Vault the plugin's setEconomyBalance is used; otherwise
        // the SQL column is overwritten. The cache takes the same value.
        if (moneyAmount == null) {
            return;
        }
        if (getPlayerId() == null) {
            BukkitGames.getPluginLogger().warning("PlayerID is NULL! Is there something wrong with the SQL connection?");
            return;
        }
        if (BukkitGames.getPlugin().isVaultEnabled()) {
            BukkitGames.getPlugin().setEconomyBalance(Bukkit.getPlayerExact(playerName), moneyAmount);
            balance = moneyAmount;
        }
        else {
            BukkitGames.getSqlDatabase().executeAsync("UPDATE `bg_players` SET `BALANCE` = ? WHERE `ID` = ?;",
                    moneyAmount, getPlayerId());
            balance = moneyAmount;
        }
        if (BukkitGames.getGame().getState() == GameState.PREGAME) {
            giveFunctionalItems();
        }
    }

    /**
     * Sets a new mode for the compass
     * @param mode to set
     */
    public final void setCompassMode(CompassMode mode) {
        compassMode = mode;
    }

    /**
     * Gives special utility items
     */
    public final void giveFunctionalItems() {
        // Needs ENABLE_FUNCTIONAL_ITEMS and at least one kit, otherwise the hotbar is left as it
        // is.
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_FUNCTIONAL_ITEMS")) {
            return;
        }
        if (BukkitGames.getGame().getKits().size() <= 0) {
            return;
        }
        // The material comes from the ITEM_SELECT_KIT_MENU setting. An unknown name logs a warning
        // and falls back to BOOK, as EMERALD and PAPER do for the next two items.
        Material selectKitMaterial = Material.getMaterial((String) BukkitGames.getPlugin().getSettings().get("ITEM_SELECT_KIT_MENU"));
        if (selectKitMaterial == null) {
            // Fallback
            BukkitGames.getPluginLogger().warning("The material '" + BukkitGames.getPlugin().getSettings().get("ITEM_SELECT_KIT_MENU") + "' is not a valid material. Using fallback.");
            selectKitMaterial = Material.BOOK;
        }
        ItemStack selectKitItem = new ItemStack(selectKitMaterial, 1);
        ItemMeta selectKitMeta = selectKitItem.getItemMeta();
        selectKitMeta.setDisplayName(ChatColor.GREEN + Message.KIT_MENU_SELECT_TITLE.format());
        selectKitMeta.setLore(Arrays.asList(ChatColor.AQUA + Message.RIGHT_CLICK_TO_OPEN.format()));
        selectKitItem.setItemMeta(selectKitMeta);
        selectKitItem.addEnchantment(BukkitGames.getGame().getGlowEnchantment(), 1);
        Material buyKitMaterial = Material.getMaterial((String) BukkitGames.getPlugin().getSettings().get("ITEM_BUY_KIT_MENU"));
        if (buyKitMaterial == null) {
            // Fallback
            BukkitGames.getPluginLogger().warning("The material '" + BukkitGames.getPlugin().getSettings().get("ITEM_BUY_KIT_MENU") + "' is not a valid material. Using fallback.");
            buyKitMaterial = Material.EMERALD;
        }
        ItemStack buyKitItem = new ItemStack(buyKitMaterial, 1);
        ItemMeta buyKitMeta = buyKitItem.getItemMeta();
        buyKitMeta.setDisplayName(ChatColor.GREEN + Message.KIT_MENU_BUY_TITLE.format());
        buyKitMeta.setLore(Arrays.asList(ChatColor.AQUA + Message.RIGHT_CLICK_TO_OPEN.format()));
        buyKitItem.setItemMeta(buyKitMeta);
        buyKitItem.addEnchantment(BukkitGames.getGame().getGlowEnchantment(), 1);
        Material moneyShowMaterial = Material.getMaterial((String) BukkitGames.getPlugin().getSettings().get("ITEM_VIEW_MONEY"));
        if (moneyShowMaterial == null) {
            // Fallback
            BukkitGames.getPluginLogger().warning("The material '" + BukkitGames.getPlugin().getSettings().get("ITEM_VIEW_MONEY") + "' is not a valid material. Using fallback.");
            moneyShowMaterial = Material.PAPER;
        }
        ItemStack moneyShowItem = new ItemStack(moneyShowMaterial, 1);
        ItemMeta moneyMeta = moneyShowItem.getItemMeta();
        // Shows getBalance, so it reflects the cached value after each money change.
        moneyMeta.setDisplayName(ChatColor.DARK_AQUA + Message.YOUR_CURRENT_MONEY.format(ChatColor.BOLD + getBalance().toString()) + ChatColor.RESET + "" + ChatColor.DARK_AQUA);
        moneyMeta.setLore(Arrays.asList(
                ChatColor.AQUA + Message.MONEY_FOR_KILLING.format(Integer.valueOf((int) BukkitGames.getPlugin().getSettings().get("MONEY_FOR_KILL")).toString())
                , ChatColor.AQUA + Message.MONEY_FOR_WINNING.format(Integer.valueOf((int) BukkitGames.getPlugin().getSettings().get("MONEY_FOR_WIN")).toString())
                ));
        moneyShowItem.setItemMeta(moneyMeta);
        Player player = Bukkit.getPlayerExact(playerName);
        // Slot 0 gets the selector. Slots 1 and 7 hold the buy and money items only when purchases
        // are enabled. Slots 2, 4, 5, 6 and 8 are cleared, and slot 3 is left as it is.
        player.getInventory().setItem(0, selectKitItem);
        if ((boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            player.getInventory().setItem(1, buyKitItem);
        }
        else {
            player.getInventory().setItem(1, null);
        }
        player.getInventory().setItem(2, null);
        player.getInventory().setItem(4, null);
        player.getInventory().setItem(5, null);
        player.getInventory().setItem(6, null);
        if ((boolean) BukkitGames.getPlugin().getSettings().get("ENABLE_KIT_PURCHASES")) {
            player.getInventory().setItem(7, moneyShowItem);
        }
        else {
            player.getInventory().setItem(7, null);
        }
        player.getInventory().setItem(8, null);
        player.updateInventory();
    }

    /**
     * Sets the kit for this gamer
     * @param kit to set
     */
    public final void setKit(Kit kit) {
        // A null kit clears the choice without an access check.
        if (kit == null) {
            this.kit = kit;
            return;
        }
        // An inaccessible kit is only logged, and the previous kit stays.
        if (canAccessKit(kit, true)) {
            this.kit = kit;
            Bukkit.getPlayerExact(playerName).sendMessage(ChatColor.GREEN + Message.KIT_CHOOSE.format(kit.getName()));
        }
        else {
            BukkitGames.getPluginLogger().warning("Can not set kit to '" + kit.getName() + "' for player '" + playerName + "' cause he can't access it.");
        }
    }

    /**
     * Set alive status of this player
     *
     * @param set boolean: true for out of play
     */
    public final void setAlive(Boolean set) {
        // alive must be set before isGamemaker below, because isGamemaker reads it.
        alive = set;
        if (set) {
            // The spinning compass is stopped and compassTask cleared before the player leaves
            // play.
            stopCompassTracking();
            resetPlayer();
            // The list name is grey and cut to its first 13 characters.
            Bukkit.getPlayerExact(playerName).setPlayerListName(ChatColor.GRAY + StringUtils.left(playerName, 13));
            // An admin becomes a gamemaker with the tribute name tag in slot 0 and creative mode;
            // everyone else gets spectator mode.
            if (isGamemaker()) {
                ItemStack teleportItem = new ItemStack(Material.NAME_TAG, 1);
                ItemMeta teleportMeta = teleportItem.getItemMeta();
                teleportMeta.setDisplayName(ChatColor.GREEN + Message.ALIVE_TRIBUTES.format());
                teleportMeta.setLore(Arrays.asList(ChatColor.AQUA + Message.RIGHT_CLICK_TO_OPEN.format()));
                teleportItem.setItemMeta(teleportMeta);
                Player player = Bukkit.getPlayerExact(playerName);
                player.getInventory().setItem(0, teleportItem);
                player.getInventory().setItem(1, null);
                player.getInventory().setItem(2, null);
                player.getInventory().setItem(4, null);
                player.getInventory().setItem(5, null);
                player.getInventory().setItem(6, null);
                player.getInventory().setItem(7, null);
                player.getInventory().setItem(8, null);
                player.updateInventory();
                Bukkit.getPlayerExact(playerName).setGameMode(GameMode.CREATIVE);
                sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + Message.NOW_GAMEMAKER.format());
            }
            else {
                Bukkit.getPlayerExact(playerName).setGameMode(GameMode.SPECTATOR);
                sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + Message.NOW_SPECTATOR.format());
            }
            Bukkit.getPlayerExact(playerName).setAllowFlight(true);
            Bukkit.getPlayerExact(playerName).setFlying(true);
            // Removing a player from play can end the round, so the end check runs right away.
            BukkitGames.getGame().checkGameEnd();
            if (BukkitGames.getPlugin().isBountifulEnabled()) {
                // The title uses timing values 10, 100 and 10 and shows the same mode message as
                // the chat line above.
                BountifulAPI.sendTitle(Bukkit.getPlayerExact(playerName), 10, 100, 10, "", ChatColor.YELLOW + ((!isGamemaker()) ? Message.NOW_SPECTATOR.format() : Message.NOW_GAMEMAKER.format()));
            }
        }
        else {
            // Coming back into play resets the player, turns flight off and restores the full list
            // name.
            resetPlayer();
            Bukkit.getPlayerExact(playerName).setAllowFlight(false);
            Bukkit.getPlayerExact(playerName).setFlying(false);
            Bukkit.getPlayerExact(playerName).setPlayerListName(playerName);
        }
    }

    /**
     * Gives this player a tracking item
     */
    @SuppressWarnings("unused")
    private void giveTeleportItem() {
        ItemStack teleportItem = new ItemStack(Material.NAME_TAG, 1);
        ItemMeta teleportMeta = teleportItem.getItemMeta();
        teleportMeta.setDisplayName(ChatColor.GREEN + Message.ALIVE_TRIBUTES.format());
        teleportMeta.setLore(Arrays.asList(ChatColor.AQUA + Message.RIGHT_CLICK_TO_OPEN.format()));
        teleportItem.setItemMeta(teleportMeta);
        Player player = Bukkit.getPlayerExact(playerName);
        player.getInventory().setItem(0, teleportItem);
        player.getInventory().setItem(1, null);
        player.getInventory().setItem(2, null);
        player.getInventory().setItem(4, null);
        player.getInventory().setItem(5, null);
        player.getInventory().setItem(6, null);
        player.getInventory().setItem(7, null);
        player.getInventory().setItem(8, null);
        player.updateInventory();
    }

    /**
     * Set spectator status for this player
     *
     * @param set spectator
     */
    public final void setSpectator(Boolean set) {
        // Only true changes the player. false just stores the flag.
        spectator = set;
        if (set) {
            resetPlayer();
            // The list name is gold and cut to its first 13 characters; adventure mode with flight
            // follows.
            Bukkit.getPlayerExact(playerName).setPlayerListName(ChatColor.GOLD + StringUtils.left(playerName, 13));
            Bukkit.getPlayerExact(playerName).setGameMode(GameMode.ADVENTURE);
            Bukkit.getPlayerExact(playerName).setAllowFlight(true);
            Bukkit.getPlayerExact(playerName).setFlying(true);
        }
    }

    /**
     * Starts tracking compass stuff
     */
    private void startCompassTracking() {
        if (compassTask != null) {
            return;
        }
        // Only one spinning task exists at a time; while one is stored this method does nothing.
        // The timer runs on the main thread from tick 0 every 5 ticks and stops itself once the
        // player is offline or dead.
        compassTask = new BukkitRunnable() {

            @Override
            public void run() {
                // Issue new target
                if (getPlayer() != null && getPlayer().isOnline() && !getPlayer().isDead()) {
                    // Each run points the compass 10 blocks off in +x, +z, -x, then -z, so the
                    // needle turns one full circle every 4 runs, which is 20 ticks.
                    switch (compassStep) {
                    case 0:
                        getPlayer().setCompassTarget(getPlayer().getLocation().add(10, 0, 0));
                        compassStep = 1;
                        break;

                    case 1:
                        getPlayer().setCompassTarget(getPlayer().getLocation().add(0, 0, 10));
                        compassStep = 2;
                        break;

                    case 2:
                        getPlayer().setCompassTarget(getPlayer().getLocation().add(-10, 0, 0));
                        compassStep = 3;
                        break;

                    case 3:
                        getPlayer().setCompassTarget(getPlayer().getLocation().add(0, 0, -10));
                        compassStep = 0;
                        break;

                    default:
                        break;
                    }
                }
                else {
                    // Stopping also clears compassTask, so a later startCompassTracking can start
                    // a new timer.
                    stopCompassTracking();
                }
            }
        }.runTaskTimer(BukkitGames.getPlugin(), 0, 5);
    }

    /**
     * Stops tracking component of compass
     */
    public final void stopCompassTracking() {
        // Clearing the field after cancelling lets startCompassTracking run again.
        if (compassTask != null) {
            compassTask.cancel();
            compassTask = null;
        }
    }

    /**
     * Updates the compass
     *
     * @param sendMessage with update or not
     */
    public final void updateCompass(Boolean sendMessage) {
        // With COMPASS off nothing changes, not even the compass name.
        if (!(boolean) BukkitGames.getPlugin().getSettings().get("COMPASS")) {
            return;
        }
        switch (compassMode) {
        case PLAYER:
            // Search closest tribute
            Gamer nearest = null;
            // Picks the closest living gamer who is neither this player nor a teammate.
            // nearestDistance is null until the first candidate, so that one is always taken, and
            // on a tie the first one found stays.
            Double nearestDistance = null;
            for (Gamer other : BukkitGames.getGame().getAliveGamers()) {
                // Teammates and this player, matched by name, are skipped.
                if (isTeammate(Bukkit.getPlayerExact(other.playerName))) {
                    continue;
                }
                if (Bukkit.getPlayerExact(playerName).getName()
                        .equalsIgnoreCase(Bukkit.getPlayerExact(other.playerName).getName())) {
                    continue;
                }
                // The first candidate is always taken, then a strictly closer one replaces it.
                // Example: distances 30, 12, 12 keep the first gamer at 12.
                if (nearestDistance == null || nearestDistance > Bukkit.getPlayerExact(other.playerName).getLocation()
                        .distance(Bukkit.getPlayerExact(playerName).getLocation())) {
                    nearest = other;
                    nearestDistance = Bukkit.getPlayerExact(playerName).getLocation()
                            .distance(Bukkit.getPlayerExact(other.playerName).getLocation());
                }
            }
            if (nearest != null) {
                // Found player
                for (ItemStack s : Bukkit.getPlayerExact(playerName).getInventory()) {
                    if (s != null) {
                        if (s.getType() == Material.COMPASS
                                && s.containsEnchantment(BukkitGames.getGame().getGlowEnchantment())) {
                            ItemMeta meta = s.getItemMeta();
                            meta.setDisplayName(
                                    ChatColor.GREEN + Message.COMPASS_NAME.format() + ChatColor.RESET + ChatColor.ITALIC + " "
                                            + Message.COMPASS_TRACKING_PLAYER_NAME.format(nearest.playerName));
                            s.setItemMeta(meta);
                        }
                    }
                }
                // A fixed target replaces the spinning timer.
                stopCompassTracking();
                if (sendMessage) {
                    // Pattern #.# prints one decimal at most, e.g. 12.345 becomes 12.3 and 12.0
                    // becomes 12.
                    DecimalFormat df = new DecimalFormat("#.#");
                    sendMessage(
                            ChatColor.DARK_AQUA + Message.TRACKING_PLAYER.format(Bukkit.getPlayerExact(nearest.playerName).getName(), df.format(nearestDistance)));
                }
                // The target is the tribute's position right now. It is not followed until
                // updateCompass runs again.
                Bukkit.getPlayerExact(playerName).setCompassTarget(Bukkit.getPlayerExact(nearest.playerName).getLocation());
            }
            else {
                for (ItemStack s : Bukkit.getPlayerExact(playerName).getInventory()) {
                    if (s != null) {
                        if (s.getType() == Material.COMPASS
                                && s.containsEnchantment(BukkitGames.getGame().getGlowEnchantment())) {
                            ItemMeta meta = s.getItemMeta();
                            meta.setDisplayName(ChatColor.GREEN + Message.COMPASS_NAME.format() + ChatColor.RESET + ChatColor.ITALIC + " "
                                            + Message.COMPASS_TRACKING_PLAYER.format());
                            s.setItemMeta(meta);
                        }
                    }
                }
                // Searching players
                // Start compass tracking with timer
                startCompassTracking();
                if (sendMessage) {
                    sendMessage(ChatColor.DARK_AQUA + Message.NO_PLAYERS_FOUND.format());
                }
                return;
            }
            break;

        case CORNUCOPIA:
            for (ItemStack s : Bukkit.getPlayerExact(playerName).getInventory()) {
                if (s != null) {
                    if (s.getType() == Material.COMPASS && s.containsEnchantment(BukkitGames.getGame().getGlowEnchantment())) {
                        ItemMeta meta = s.getItemMeta();
                        meta.setDisplayName(ChatColor.GREEN + Message.COMPASS_NAME.format() + ChatColor.RESET
                                        + ChatColor.ITALIC + " " + Message.COMPASS_TRACKING_CORNUCOPIA.format());
                        s.setItemMeta(meta);
                    }
                }
            }
            stopCompassTracking();
            if (sendMessage) {
                sendMessage(ChatColor.DARK_AQUA + Message.COMPASS_SET_TO_CORNUCOPIA.format());
            }
            // Points at the game's spawn location, which the mode calls the cornucopia.
            Bukkit.getPlayerExact(playerName).setCompassTarget(Game.getSpawnLocation());
            break;

        case FEAST:
            for (ItemStack s : Bukkit.getPlayerExact(playerName).getInventory()) {
                if (s != null) {
                    if (s.getType() == Material.COMPASS && s.containsEnchantment(BukkitGames.getGame().getGlowEnchantment())) {
                        ItemMeta meta = s.getItemMeta();
                        meta.setDisplayName(ChatColor.GREEN + Message.COMPASS_NAME.format() + ChatColor.RESET
                                + ChatColor.ITALIC + " " + Message.COMPASS_TRACKING_FEAST.format());
                        s.setItemMeta(meta);
                    }
                }
            }
            // While the feast state is NONE or FORCED there is no location to point at, so the
            // compass spins instead.
            if (BukkitGames.getGame().getFeastState() == FeastState.NONE || BukkitGames.getGame().getFeastState() == FeastState.FORCED) {
                // Start compass tracking with timer
                startCompassTracking();
                if (sendMessage) {
                    sendMessage(ChatColor.DARK_AQUA + Message.FEAST_NOT_SPAWNED_YET.format());
                }
                return;
            }
            stopCompassTracking();
            if (sendMessage) {
                sendMessage(ChatColor.DARK_AQUA + Message.COMPASS_SET_TO_FEAST.format());
            }
            // Points at the location of the feast held by the plugin.
            Bukkit.getPlayerExact(playerName).setCompassTarget(BukkitGames.getFeast().getLocation());
            break;

        default:
            break;
        }
    }

    /**
     * Stores this gamer as the winner and checks for the game end
     */
    public final void declareWinner() {
        // Closes this gamer's play row like a death, with DEATH_REASON WINNER, REF_KILLER 0 and
        // KILLER GAME, then asks the game to check for its end.
        String now = (BukkitGames.getSqlDatabase().mysql) ? "NOW()" : "datetime('now')";
        BukkitGames.getSqlDatabase()
                .executeAsync("UPDATE `bg_plays` SET `DEATHTIME` = " + now + ", `DEATH_REASON` = \"WINNER\", REF_KILLER = 0, KILLER = \"GAME\" "
                        + "WHERE `REF_PLAYER` = ? AND REF_GAME = ?;", this.getPlayerId(), BukkitGames.getGame().getGameId());
        BukkitGames.getGame().checkGameEnd();
    }

}
