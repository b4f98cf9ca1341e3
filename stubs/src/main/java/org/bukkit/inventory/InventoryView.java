// Stand-in for Bukkit's org.bukkit.inventory.InventoryView: an open inventory above the player's own.
// Raw slots: the top inventory's first, then the player's 9 to 35, then the hotbar 0 to 8.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public String getTitle() { return top.getTitle(); }
    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) return null;
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int k = rawSlot - top.getSize();
        return k < 27 ? k + 9 : k - 27;
    }
}
