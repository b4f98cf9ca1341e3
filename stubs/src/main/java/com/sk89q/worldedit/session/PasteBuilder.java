// Stand-in for WorldEdit's com.sk89q.worldedit.session.PasteBuilder: builds the paste operation.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class PasteBuilder {
    private final Clipboard clipboard;
    private final EditSession session;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean ignoreAir;

    PasteBuilder(Clipboard clipboard, EditSession session) {
        this.clipboard = clipboard;
        this.session = session;
    }

    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    public PasteBuilder ignoreAirBlocks(boolean ignoreAir) {
        this.ignoreAir = ignoreAir;
        return this;
    }

    public Operation build() {
        BlockVector3 target = to;
        boolean skipAir = ignoreAir;
        return () -> clipboard.paste(session, target, skipAir);
    }
}
