// Stand-in for WorldEdit's com.sk89q.worldedit.math.BlockVector3: an integer block position.
package com.sk89q.worldedit.math;

/**
 * Lacks WorldEdit's value equality, so equals compares identity.
 */
public final class BlockVector3 {
    private final int x, y, z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
