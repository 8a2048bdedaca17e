// The stand-in server's console: what players' clients and the server console do, one line at a time.
package standin;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Skull;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public class Console {
    private final StandinServer server;

    public Console(StandinServer server) { this.server = server; }

    /** Handles one line, lets time pass (one tick, or the seconds of "wait") and returns what was printed meanwhile. */
    public String run(String line) {
        server.output.setLength(0);
        String[] w = line.trim().split(" +");
        try {
            if (!w[0].isEmpty()) handle(w, line.trim());
        } catch (Exception e) {
            StandinServer.error(line.trim(), e);
        }
        return server.output.toString();
    }

    private void handle(String[] w, String line) {
        switch (w[0]) {
            case "stop" -> {
                server.stop();
                return;
            }
            case "wait" -> {
                // The ticks run back to back with no real delay, unlike a live server's 20 ticks
                // per second, so "wait 1.5" runs 30 ticks at once.
                for (long i = Math.round(Double.parseDouble(w[1]) * 20); i > 0 && !server.isStopped(); i--) server.tick();
                return;
            }
            case "join" -> server.join(w[1]);
            case "op" -> server.ops.add(w[1].toLowerCase());
            case "perm" -> server.permissions(w[1]).add(w[2]);
            case "block" -> showBlock(server.world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            case "quit", "cmd", "say", "hold", "use", "click", "move", "break", "place", "hurt", "hunger", "drop", "pickup", "portal", "touch", "show" -> {
                CraftPlayer p = player(w[1]);
                if (p != null) act(p, w, line);
            }
            default -> server.dispatchCommand(server.console, line);
        }
        server.tick();
    }

    private CraftPlayer player(String name) {
        CraftPlayer p = server.online.get(name.toLowerCase());
        if (p == null) StandinServer.out("(no such player) " + name);
        return p;
    }

    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    private Block block(String[] w, int i) {
        return server.world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private void act(CraftPlayer p, String[] w, String line) {
        String rest = line.split(" +", 3).length > 2 ? line.split(" +", 3)[2] : "";
        switch (w[0]) {
            case "quit" -> server.quit(p, p.getName() + " left the game");
            case "cmd" -> server.dispatchCommand(p, rest);
            case "say" -> {
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, rest, new LinkedHashSet<>(server.online.values()));
                // The chat is still delivered when a listener cancelled the event, which Bukkit
                // would not send; only the format, message and recipients set by listeners are
                // honoured.
                call(e);
                for (Player r : e.getRecipients()) StandinServer.say("[" + r.getName() + "] ", String.format(e.getFormat(), p.getDisplayName(), e.getMessage()));
            }
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "use" -> call(new PlayerInteractEvent(p, Action.valueOf(w[2].toUpperCase() + "_CLICK_" + (w.length > 3 ? "BLOCK" : "AIR")), w.length > 3 ? block(w, 3) : null));
            // Only fires the event: no item moves to the cursor or between slots, as it would
            // after a real click that is not cancelled.
            case "click" -> call(new InventoryClickEvent(p.getOpenInventory(), Integer.parseInt(w[2])));
            case "move" -> {
                Location from = p.getLocation();
                Location to = new Location(from.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), from.getYaw(), from.getPitch());
                int teleports = p.teleports;
                call(new PlayerMoveEvent(p, from, to));
                // A cancelled move still lands on the typed spot, and a to changed by a listener
                // is ignored, where Bukkit sends the player back to from or on to the event's to.
                // The location is left alone only when a listener changed p.teleports during the
                // event.
                if (p.teleports == teleports) p.setLocation(to);
            }
            case "break" -> {
                Block b = block(w, 2);
                if (call(new BlockBreakEvent(b, p))) b.setType(Material.AIR);
            }
            case "place" -> {
                Block b = block(w, 2);
                if (call(new BlockPlaceEvent(b, p))) b.setType(Material.valueOf(w[5]));
            }
            case "hurt" -> {
                CraftPlayer killer = w.length > 3 ? player(w[3]) : null;
                if (w.length < 4 || killer != null) p.hurt(Double.parseDouble(w[2]), killer);
            }
            case "hunger" -> {
                FoodLevelChangeEvent e = new FoodLevelChangeEvent(p, p.getFoodLevel() - 1);
                if (call(e)) p.setFoodLevel(e.getFoodLevel());
            }
            case "drop" -> {
                ItemStack held = p.getItemInHand();
                if (held.getType() != Material.AIR && call(new PlayerDropItemEvent(p))) {
                    p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
                    p.getWorld().dropItem(p.getLocation(), held);
                }
            }
            case "pickup" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[2]));
                if (call(new PlayerPickupItemEvent(p))) p.getInventory().addItem(item);
            }
            // Only fires the event; the player is never moved to another world, as Bukkit does
            // after a portal event that is not cancelled.
            case "portal" -> call(new PlayerPortalEvent(p, w[2].equals("end") ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL));
            case "touch" -> {
                CraftPlayer other = player(w[2]);
                if (other != null) call(new PlayerInteractEntityEvent(p));
            }
            default -> show(p);
        }
    }

    /** Game mode, health, place, flight, list name, held slot, inventory and armour, the open inventory, the sidebar. */
    private void show(CraftPlayer p) {
        String n = "(show) " + p.getName();
        StandinServer.out(n + ": mode " + p.getGameMode() + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + ", at " + p.getLocation()
            + ", allow flight " + p.getAllowFlight() + ", flying " + p.isFlying() + ", list name " + p.getPlayerListName()
            + ", held slot " + p.getInventory().getHeldItemSlot() + (p.isDead() ? ", dead" : ""));
        items(n + " slot ", p.getInventory());
        String[] armor = {"boots", "leggings", "chestplate", "helmet"};
        ItemStack[] worn = p.getInventory().getArmorContents();
        for (int i = 0; i < 4; i++) {
            if (worn[i] != null) StandinServer.out(n + " " + armor[i] + ": " + item(worn[i]));
        }
        InventoryView view = p.getOpenInventory();
        if (view.getTopInventory() != p.getInventory()) {
            StandinServer.out(n + " open: " + view.getTitle());
            items(n + " open slot ", view.getTopInventory());
        }
        Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            StandinServer.out(n + " sidebar: " + sidebar.getDisplayName());
            sidebar.scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> StandinServer.out(n + " sidebar line: " + e.getKey() + " = " + e.getValue()));
        }
    }

    /** A block, with a chest's contents or a skull's type, owner and rotation. */
    private void showBlock(Block b) {
        String n = "(block) " + b.getX() + " " + b.getY() + " " + b.getZ();
        BlockState state = b.getState();
        if (state instanceof Skull s) StandinServer.out(n + ": SKULL, " + s.getSkullType() + ", owner " + s.getOwner() + ", facing " + s.getRotation());
        else StandinServer.out(n + ": " + b.getType());
        if (state instanceof Chest c) items(n + " slot ", c.getInventory());
    }

    private static void items(String prefix, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null) StandinServer.out(prefix + i + ": " + item(inventory.getItem(i)));
        }
    }

    /** MATERIAL x AMOUNT "name" [lore | lore] (owner NAME) {Enchantment level, ...} */
    private static String item(ItemStack s) {
        ItemMeta m = s.getItemMeta();
        return s.getType() + " x " + s.getAmount() + (m.hasDisplayName() ? " \"" + m.getDisplayName() + "\"" : "")
            + (m.hasLore() ? " [" + String.join(" | ", m.getLore()) + "]" : "")
            + (m instanceof SkullMeta sm && sm.getOwner() != null ? " (owner " + sm.getOwner() + ")" : "")
            + (s.getEnchantments().isEmpty() ? "" : s.getEnchantments().entrySet().stream()
                .map(e -> e.getKey().getName() + " " + e.getValue()).collect(Collectors.joining(", ", " {", "}")));
    }
}
