// Stand-in for WorldEdit's com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat (Sponge schematic v2 only).
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.InputStream;

public class ClipboardFormat {
    ClipboardFormat() {}

    public ClipboardReader getReader(InputStream in) {
        return new ClipboardReader(in);
    }
}
