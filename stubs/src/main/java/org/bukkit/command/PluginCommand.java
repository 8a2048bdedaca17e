// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand (only the members the plug-in calls).
package org.bukkit.command;

public class PluginCommand extends Command {
    /**
     * Starts null here; in Bukkit it starts as the owning plug-in.
     */
    private CommandExecutor executor;

    public PluginCommand(String name) { super(name); }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
