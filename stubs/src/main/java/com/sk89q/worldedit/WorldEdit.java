// Stand-in for WorldEdit's com.sk89q.worldedit.WorldEdit: the singleton that opens edit sessions.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    private WorldEdit() {}

    public static WorldEdit getInstance() { return INSTANCE; }

    public EditSession newEditSession(World world) {
        return new EditSession(world.getBukkitWorld());
    }
}
