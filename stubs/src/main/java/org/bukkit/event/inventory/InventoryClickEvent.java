// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot of the open view.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot, hotbarButton;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.shift = shift;
        this.hotbarButton = hotbarButton;
    }

    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    public boolean isShiftClick() { return shift; }
    public int getHotbarButton() { return hotbarButton; }
    public ItemStack getCursor() { return getWhoClicked().cursor; }

    /** An empty slot of the view gives AIR; null is only for a click outside the view. */
    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) return null;
        ItemStack item = clicked.getItem(getSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
