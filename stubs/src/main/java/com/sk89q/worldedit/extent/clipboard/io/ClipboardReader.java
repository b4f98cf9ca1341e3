// Stand-in for WorldEdit's com.sk89q.worldedit.extent.clipboard.io.ClipboardReader: reads a gzipped
// Sponge schematic v2 (Width/Height/Length, Palette, varint BlockData, optional Offset).
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import org.bukkit.Material;

public class ClipboardReader implements AutoCloseable {
    private final InputStream in;

    ClipboardReader(InputStream in) {
        this.in = in;
    }

    public Clipboard read() throws IOException {
        CompoundBinaryTag root = BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
        int width = root.getShort("Width"), height = root.getShort("Height"), length = root.getShort("Length");
        CompoundBinaryTag paletteTag = root.getCompound("Palette");
        Material[] palette = new Material[paletteTag.size()];
        for (String name : paletteTag.keySet()) {
            // "minecraft:grass_block[snowy=false]" -> GRASS_BLOCK; unknown names throw.
            String bare = name.substring(name.indexOf(':') + 1).split("\\[")[0];
            // Block properties are dropped here, while WorldEdit keeps the full block state of
            // each palette entry.
            palette[paletteTag.getInt(name)] = Material.valueOf(bare.toUpperCase(Locale.ROOT));
        }
        // Block entities, entities and biomes in the file are skipped here, while WorldEdit's
        // reader loads them.
        byte[] data = root.getByteArray("BlockData");
        Material[] blocks = new Material[width * height * length];
        int pos = 0;
        for (int i = 0; i < blocks.length; i++) {
            int value = 0, shift = 0, b;
            do {
                b = data[pos++];
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
            blocks[i] = palette[value];
        }
        int[] off = root.getIntArray("Offset", new int[3]);
        return new Clipboard(width, height, length, BlockVector3.at(off[0], off[1], off[2]), blocks);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
