// Stand-in for the Bukkit API type org.bukkit.event.player.AsyncPlayerChatEvent (only the members the plug-in calls).
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    private final String message;
    private final Set<Player> recipients;
    private String format = "<%1$s> %2$s";

    /**
     * The async flag is ignored here, and unlike Bukkit's event this one cannot be cancelled.
     */
    public AsyncPlayerChatEvent(boolean async, Player player, String message, Set<Player> recipients) {
        super(player);
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() { return message; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public Set<Player> getRecipients() { return recipients; }
}
