// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.Packet.
package net.minecraft.server.v1_10_R1;

/**
 * No type parameter and no methods here, unlike the server's generic Packet.
 */
public interface Packet {}
