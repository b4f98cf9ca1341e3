// Stand-in for WorldEdit's com.sk89q.worldedit.extent.clipboard.Clipboard: a box of materials
// (index x + z*width + y*width*length) and the offset added to the paste position.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.math.BlockVector3;
import org.bukkit.Material;

/**
 * A class built straight from a flat material array here, where WorldEdit's Clipboard is an
 * interface implemented by classes such as BlockArrayClipboard.
 */
public class Clipboard {
    private final int width, height, length;
    private final BlockVector3 offset;
    private final Material[] blocks;

    public Clipboard(int width, int height, int length, BlockVector3 offset, Material[] blocks) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.offset = offset;
        this.blocks = blocks;
    }

    public void paste(EditSession session, BlockVector3 to, boolean ignoreAir) {
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    Material type = blocks[x + z * width + y * width * length];
                    if (ignoreAir && type == Material.AIR) continue;
                    session.setBlock(to.getX() + offset.getX() + x, to.getY() + offset.getY() + y,
                            to.getZ() + offset.getZ() + z, type);
                }
            }
        }
    }
}
