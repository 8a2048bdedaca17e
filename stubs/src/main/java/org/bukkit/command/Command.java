// Stand-in for the Bukkit API type org.bukkit.command.Command (only the members the plug-in calls).
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
