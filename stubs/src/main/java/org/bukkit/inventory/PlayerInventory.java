// Stand-in for Bukkit's org.bukkit.inventory.PlayerInventory: 36 slots, 0 to 8 the hotbar, one of them held.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 36, "Inventario");
    }

    public int getHeldItemSlot() { return heldSlot; }
    /**
     * Any int is kept here; Bukkit rejects a slot outside 0 to 8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }
}
