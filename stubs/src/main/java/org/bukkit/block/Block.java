// Stand-in for Bukkit's org.bukkit.block.Block: one position in a stand-in World.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    /**
     * Applies no physics, unlike Bukkit's setType.
     */
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }
}
