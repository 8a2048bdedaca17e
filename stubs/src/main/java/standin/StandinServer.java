// The stand-in server: the in-memory host behind org.bukkit.Bukkit (players, world, plug-ins, commands, time, output).
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import com.gmail.filoghost.holographicdisplays.api.Hologram;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server {
    /** The server that org.bukkit.Bukkit answers for: the newest one. */
    public static StandinServer current;

    public final File dir;
    public final World world;
    public final Set<String> ops = new HashSet<>();
    public final List<Hologram> holograms = new ArrayList<>();
    public int hologramsMade;
    final StringBuilder output = new StringBuilder();
    final Map<String, CraftPlayer> online = new LinkedHashMap<>();
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final Map<UUID, String> known = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** The newest plug-in's class loader: each plug-in sees the classes of those loaded before it. */
    private ClassLoader pluginClasses = getClass().getClassLoader();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private boolean stopped;

    final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { say("[console] ", message); }
        public String getName() { return "CONSOLE"; }
        public boolean isOp() { return true; }
        public boolean hasPermission(String node) { return true; }
    };

    /** A server in the folder dir, without the outside plug-ins named in leftOut ("Vault", "HolographicDisplays", "BountifulAPI"). */
    public StandinServer(File dir, Set<String> leftOut) {
        current = this;
        this.dir = dir;
        world = new World(new File(dir, "world"));
        world.getWorldFolder().mkdirs();
        Enchantment.stopAcceptingRegistrations();
        for (String name : List.of("Vault", "HolographicDisplays", "BountifulAPI")) {
            if (!leftOut.contains(name)) pluginManager.addPlugin(() -> name);
        }
        if (!leftOut.contains("Vault")) servicesManager.register(Economy.class, new Bank());
    }

    /** Prints one output line (colour codes stripped) and keeps it for Console.run. */
    public static synchronized void out(String line) {
        line = ChatColor.stripColor(line).stripTrailing();
        System.out.println(line);
        current.output.append(line).append('\n');
    }

    /** Prints each line of the text with the prefix. */
    public static void say(String prefix, String text) {
        for (String line : String.valueOf(text).split("\n", -1)) out(prefix + line);
    }

    public static void error(String where, Throwable e) {
        out("(error) " + where + ": " + e);
        e.printStackTrace();
    }

    /** Loads a plug-in from its jar or classes folder (plugin.yml, main class, commands), then calls onLoad and onEnable. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        // Each plug-in's loader sees only the classes of plug-ins loaded before it, while Bukkit's
        // plug-in loaders can also find classes of plug-ins loaded later.
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, pluginClasses);
        pluginClasses = loader;
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, loader, new File(dir, "plugins/" + description.getName()));
        description.getCommands().forEach((name, info) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(), command);
            Object aliases = info == null ? null : info.get("aliases");
            for (Object alias : aliases instanceof List<?> l ? l : aliases == null ? List.of() : List.of(aliases)) commands.put(alias.toString().toLowerCase(), command);
        });
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        // onLoad and onEnable run back to back for each plug-in in argument order, where Bukkit
        // calls onLoad on every plug-in first, sorted by dependencies, and enables them
        // afterwards.
        plugin.onLoad();
        plugin.onEnable();
        return plugin;
    }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public Set<String> permissions(String name) { return permissions.computeIfAbsent(name.toLowerCase(), k -> new HashSet<>()); }

    public boolean isStopped() { return stopped; }

    /** One tick: the players age, the due tasks run, changed holograms are shown. */
    public void tick() {
        for (CraftPlayer p : online.values()) p.setTicksLived(p.getTicksLived() + 1);
        scheduler.tick();
        for (Hologram h : holograms) h.show();
    }

    /** Disables the plug-ins (once) and ends the server. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            try {
                plugins.get(i).onDisable();
            } catch (Throwable e) {
                error("disabling " + plugins.get(i).getName(), e);
            }
        }
        pluginManager.unregisterAll();
        scheduler.cancelAll();
        out("(shutdown)");
    }

    public void join(String name) {
        if (online.containsKey(name.toLowerCase())) return;
        CraftPlayer p = new CraftPlayer(this, name);
        PlayerLoginEvent login = new PlayerLoginEvent(p);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            say("(login refused) " + name + ": ", login.getKickMessage());
            return;
        }
        online.put(name.toLowerCase(), p);
        known.put(p.getUniqueId(), name);
        PlayerJoinEvent join = new PlayerJoinEvent(p, name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null) broadcastMessage(join.getJoinMessage());
    }

    public void quit(CraftPlayer p, String message) {
        if (online.get(p.getName().toLowerCase()) != p) return;
        PlayerQuitEvent quit = new PlayerQuitEvent(p, message);
        pluginManager.callEvent(quit);
        online.remove(p.getName().toLowerCase());
        if (quit.getQuitMessage() != null) broadcastMessage(quit.getQuitMessage());
    }

    public void kick(CraftPlayer p, String reason) {
        PlayerKickEvent kick = new PlayerKickEvent(p, reason, p.getName() + " left the game");
        pluginManager.callEvent(kick);
        say("(kick) " + p.getName() + ": ", reason);
        // The kick goes ahead even if a listener cancelled PlayerKickEvent, which on Bukkit keeps
        // the player online.
        quit(p, kick.getLeaveMessage());
    }

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public List<World> getWorlds() { return List.of(world); }
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }
    /**
     * A snapshot copy, where Bukkit returns an unmodifiable live view.
     */
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    /**
     * The holder is dropped here, while Bukkit keeps it for the inventory's getHolder.
     */
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(size, title); }
    public void shutdown() { stop(); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (CraftPlayer p : online.values()) {
            if (p.getUniqueId().equals(id)) return p;
        }
        return new OfflinePlayer() {
            public String getName() { return known.get(id); }
            public UUID getUniqueId() { return id; }
            public boolean isOnline() { return false; }
        };
    }

    public int broadcastMessage(String message) {
        say("[broadcast] ", message);
        return online.size();
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // Calls the executor directly: no permission check from plugin.yml and no usage message
        // when it returns false, both of which Bukkit's PluginCommand does.
        command.getExecutor().onCommand(sender, command, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
