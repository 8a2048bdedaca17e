// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.PacketPlayOutChat (only the members the plug-in calls).
package net.minecraft.server.v1_10_R1;

public class PacketPlayOutChat implements Packet {
    final IChatBaseComponent chat;

    public PacketPlayOutChat(IChatBaseComponent chat) { this.chat = chat; }
}
