// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfiguration (only the members the plug-in calls): a YAML file read with SnakeYAML.
package org.bukkit.configuration.file;

import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration(Map<?, ?> values) { super(values); }
}
