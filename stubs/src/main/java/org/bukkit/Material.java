// Stand-in for Bukkit's org.bukkit.Material: the blocks and items the plug-in and island.schem use, plus a few to hand out.
package org.bukkit;

public enum Material {
    AIR(false), BEDROCK(true), DIRT(true), GRASS_BLOCK(true), STONE(true), COBBLESTONE(true), OAK_LOG(true),
    OAK_PLANKS(true), SAND(true), BARRIER(true), CHEST(true), GREEN_WOOL(true), RED_WOOL(true),
    PURPLE_STAINED_GLASS_PANE(true), EMERALD(false), DIAMOND(false), GOLD_INGOT(false), IRON_INGOT(false),
    ARROW(false), DIAMOND_SWORD(false), BREAD(false), APPLE(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
