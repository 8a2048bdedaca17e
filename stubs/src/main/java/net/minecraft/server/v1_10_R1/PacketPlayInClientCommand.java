// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.PacketPlayInClientCommand (only the members the plug-in calls).
package net.minecraft.server.v1_10_R1;

public class PacketPlayInClientCommand implements Packet {
    /**
     * Only respawn exists here; the server's enum has more commands.
     */
    public enum EnumClientCommand { PERFORM_RESPAWN }

    final EnumClientCommand command;

    public PacketPlayInClientCommand(EnumClientCommand command) { this.command = command; }
}
