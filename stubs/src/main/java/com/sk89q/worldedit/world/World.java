// Stand-in for WorldEdit's com.sk89q.worldedit.world.World: a wrapper of a Bukkit world.
package com.sk89q.worldedit.world;

public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getBukkitWorld() { return world; }
}
