// Stand-in for the Bukkit API type org.bukkit.ChatColor (only the members the plug-in calls).
package org.bukkit;

/**
 * Here stripColor removes § with any next character and alternate codes keep their case, whereas
 * Bukkit strips only valid codes and lowercases them.
 */
public enum ChatColor {
    DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), MAGIC('k'), BOLD('l'), ITALIC('o'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    public static String stripColor(String text) { return text == null ? null : text.replaceAll("\u00a7.", ""); }

    public static String translateAlternateColorCodes(char alt, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(alt)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
