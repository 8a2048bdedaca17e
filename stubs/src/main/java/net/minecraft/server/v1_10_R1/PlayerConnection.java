// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.PlayerConnection (only the members the plug-in calls).
package net.minecraft.server.v1_10_R1;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;

public class PlayerConnection {
    private final CraftPlayer player;

    PlayerConnection(CraftPlayer player) { this.player = player; }

    /** A chat packet is shown to the player as "[NAME] plain text (hover: ...) (click: ACTION VALUE)". */
    public void sendPacket(Packet packet) {
        // Drops every packet but chat; the server sends all of them to the client.
        if (packet instanceof PacketPlayOutChat chat) player.sendMessage(chat.chat.toString());
    }

    /** The client's respawn request. */
    public void a(PacketPlayInClientCommand packet) {
        if (packet.command == PacketPlayInClientCommand.EnumClientCommand.PERFORM_RESPAWN) player.respawn();
    }
}
