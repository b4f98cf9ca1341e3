// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryType.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, PLAYER }
