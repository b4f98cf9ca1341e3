// Stand-in for Bukkit's org.bukkit.inventory.Inventory: numbered slots of item stacks (64 at most a stack).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public String getTitle() { return title; }

    /** The held stacks themselves, so a change to one reaches the inventory. */
    public ItemStack[] getContents() { return items.clone(); }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int amount = stacks[n].getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] == null || items[i].isSimilar(stacks[n])) {
                    if (items[i] == null) {
                        items[i] = stacks[n].clone();
                        items[i].setAmount(0);
                    }
                    int moved = Math.min(amount, 64 - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stacks[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }

    /** Removes every stack like the given one, amount included. */
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (item.isSimilar(items[i]) && items[i].getAmount() == item.getAmount()) items[i] = null;
        }
    }
}
