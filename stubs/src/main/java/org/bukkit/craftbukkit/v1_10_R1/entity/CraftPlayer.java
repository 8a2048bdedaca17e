// Stand-in for the CraftBukkit type org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer: the stand-in server's player.
package org.bukkit.craftbukkit.v1_10_R1.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import standin.StandinServer;

public class CraftPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    private final EntityPlayer handle = new EntityPlayer(this);
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27, "Ender Chest");
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private Location location, bedSpawn;
    private double health = 20;
    private int food = 20, ticksLived;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight, flying, dead;
    private String listName;
    private Scoreboard scoreboard;
    private InventoryView open;
    private Player killer;
    private EntityDamageEvent lastDamage;
    /** Counts teleports, so a move can tell whether a handler teleported the player. */
    public int teleports;

    public CraftPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
        id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        listName = name;
        location = server.world.getSpawnLocation();
        scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    public EntityPlayer getHandle() { return handle; }

    public String getName() { return name; }
    public String getDisplayName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isOnline() { return server.getPlayerExact(name) == this; }
    public boolean isOp() { return server.ops.contains(name.toLowerCase()); }
    public boolean hasPermission(String node) { return isOp() || server.permissions(name).contains(node); }
    public void sendMessage(String message) { StandinServer.say("[" + name + "] ", message); }
    /**
     * A fixed loopback address and port here, not the client's own.
     */
    public InetSocketAddress getAddress() { return new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000); }
    public void kickPlayer(String reason) { server.kick(this, reason); }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public EntityType getType() { return EntityType.PLAYER; }
    public boolean eject() { return false; }
    public boolean isInsideVehicle() { return false; }
    public Entity getVehicle() { return null; }
    public int getTicksLived() { return ticksLived; }
    public void setTicksLived(int ticks) { ticksLived = ticks; }
    /**
     * Ignored here, so the player never burns.
     */
    public void setFireTicks(int ticks) {}

    /** Moves the player without a teleport (a walk). */
    public void setLocation(Location location) { this.location = location.clone(); }

    public boolean teleport(Location to) {
        location = to.clone();
        teleports++;
        StandinServer.out("(teleport) " + name + " -> " + to);
        return true;
    }

    public boolean teleport(Entity destination) { return teleport(destination.getLocation()); }

    public double getHealth() { return health; }
    /**
     * No range check and no death at zero here; Bukkit rejects values outside zero to the maximum
     * and kills the player at zero.
     */
    public void setHealth(double health) { this.health = health; }
    public void resetMaxHealth() {}
    public boolean isDead() { return dead; }
    public Player getKiller() { return killer; }
    public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    public void damage(double amount) { hurt(amount, null); }

    /** Damage from the killer (or none); at no health the player dies. Creative and spectator players take none. */
    public void hurt(double amount, Player killer) {
        if (dead || gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        this.killer = killer;
        lastDamage = new EntityDamageEvent(this, killer == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK);
        health = Math.max(0, health - amount);
        if (health > 0) return;
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : inventory) {
            if (s != null) drops.add(s);
        }
        for (ItemStack s : inventory.getArmorContents()) {
            if (s != null) drops.add(s);
        }
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, killer == null ? name + " died" : name + " was slain by " + killer.getName());
        server.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null) server.broadcastMessage(event.getDeathMessage());
        if (killer != null) {
            for (Objective o : killer.getScoreboard().getObjectives()) {
                if (o.getCriteria().equals("playerKillCount")) o.getScore(killer.getName()).setScore(o.getScore(killer.getName()).getScore() + 1);
            }
        }
        // Items always drop and the inventory is always cleared here; the server keeps them when
        // the death event asks to keep the inventory.
        for (ItemStack s : drops) getWorld().dropItem(location, s);
        inventory.clear();
        inventory.setArmorContents(null);
    }

    /** Comes back at the world spawn, at full health (the client's respawn request). */
    public void respawn() {
        // No PlayerRespawnEvent is called and the bed spawn is ignored; the server calls the event
        // and prefers a valid bed spawn.
        if (!dead) return;
        dead = false;
        health = 20;
        food = 20;
        effects.clear();
        location = server.world.getSpawnLocation();
        StandinServer.out("(respawn) " + name);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        // Replaces any effect of the same type and returns true; Bukkit's one-argument call
        // returns false and keeps the old effect when one of that type is active.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public ItemStack getItemInHand() { return inventory.getItemInHand(); }
    public InventoryView getOpenInventory() { return open != null ? open : new InventoryView(this, inventory); }
    /**
     * Bukkit calls InventoryCloseEvent here; this stub calls none, and openInventory below calls
     * no InventoryOpenEvent.
     */
    public void closeInventory() { open = null; }
    public void updateInventory() {}

    public InventoryView openInventory(Inventory inventory) {
        StandinServer.out("(open) " + name + ": " + inventory.getTitle());
        return open = new InventoryView(this, inventory);
    }

    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public String getPlayerListName() { return listName; }
    public void setPlayerListName(String name) { listName = name; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public Location getBedSpawnLocation() { return bedSpawn == null ? null : bedSpawn.clone(); }
    public void setBedSpawnLocation(Location location, boolean force) { bedSpawn = location == null ? null : location.clone(); }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int level) { food = level; }

    public void playSound(Location location, Sound sound, float volume, float pitch) { StandinServer.out("(sound) " + name + " " + sound); }
    public void playEffect(Location location, Effect effect, int data) { StandinServer.out("(effect) " + name + " " + effect); }

    // Shown nowhere on the console: accepted and dropped.
    public void setCompassTarget(Location location) {}
    public void setExhaustion(float value) {}
    public void setSaturation(float value) {}
    public void setExp(float exp) {}
    public void setLevel(int level) {}
    public void setTotalExperience(int exp) {}
    public void resetPlayerTime() {}
    public void resetPlayerWeather() {}
}
