// Stand-in for the Minecraft server type net.minecraft.server.v1_10_R1.EntityPlayer (only the members the plug-in calls).
package net.minecraft.server.v1_10_R1;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(CraftPlayer player) { playerConnection = new PlayerConnection(player); }
}
