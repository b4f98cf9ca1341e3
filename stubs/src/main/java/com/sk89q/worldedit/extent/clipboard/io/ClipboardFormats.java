// Stand-in for WorldEdit's com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats: knows only .schem.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private static final ClipboardFormat SPONGE = new ClipboardFormat();

    private ClipboardFormats() {}

    /**
     * Matches on the file name only, while WorldEdit probes each format against the file's
     * contents.
     */
    public static ClipboardFormat findByFile(File file) {
        return file.getName().endsWith(".schem") ? SPONGE : null;
    }
}
