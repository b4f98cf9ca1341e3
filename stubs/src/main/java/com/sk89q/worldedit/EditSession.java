// Stand-in for WorldEdit's com.sk89q.worldedit.EditSession: sets blocks straight into the world
// (skipping heights outside it), so close() has nothing left to flush.
package com.sk89q.worldedit;

import org.bukkit.Material;
import org.bukkit.World;

public class EditSession implements AutoCloseable {
    private final World world;

    EditSession(World world) {
        this.world = world;
    }

    public void setBlock(int x, int y, int z, Material type) {
        if (y >= world.getMinHeight() && y < world.getMaxHeight()) world.getBlockAt(x, y, z).setType(type);
    }

    @Override
    public void close() {}
}
