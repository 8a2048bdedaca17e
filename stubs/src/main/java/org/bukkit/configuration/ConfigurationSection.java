// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection (only the members the plug-in calls).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Keys become strings (YAML reads "1:" as a number); nested maps become sections. */
    public ConfigurationSection(Map<?, ?> values) {
        values.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map<?, ?> m ? new ConfigurationSection(m) : v));
    }

    /**
     * Ignores deep and gives only top-level keys; Bukkit lists nested paths when deep is true.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) l.forEach(v -> list.add(String.valueOf(v)));
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        // A non-numeric entry throws NumberFormatException here; Bukkit skips it.
        if (get(path) instanceof List<?> l) l.forEach(v -> list.add(v instanceof Number n ? n.intValue() : Integer.valueOf(v.toString())));
        return list;
    }
}
