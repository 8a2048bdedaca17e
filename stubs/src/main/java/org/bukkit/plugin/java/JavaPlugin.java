// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (only the members the plug-in calls).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;
import standin.StandinServer;

public abstract class JavaPlugin implements Plugin {
    private StandinServer server;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in server after it created the main class, before onLoad. */
    public final void init(StandinServer server, PluginDescriptionFile description, URLClassLoader loader, File dataFolder) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                if (isLoggable(r)) StandinServer.out("[" + getName() + "] " + r.getLevel() + " " + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown()));
            }

            public void flush() {}

            public void close() {}
        });
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return server; }
    public PluginCommand getCommand(String name) { return server.getCommand(name); }

    /** Copies config.yml out of the plug-in's jar or classes folder unless the data folder has one. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When the data folder has a config.yml, only its values are read, where Bukkit also takes the
     * jar's config.yml as defaults for missing keys. Any read or parse failure gives an empty
     * configuration here.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream in = file.exists() ? new FileInputStream(file) : loader.findResource("config.yml").openStream()) {
                Map<?, ?> values = new Yaml().load(in);
                config = new FileConfiguration(values == null ? Map.of() : values);
            } catch (Exception e) {
                config = new FileConfiguration(Map.of());
            }
        }
        return config;
    }
}
