// Stand-in for Bukkit's org.bukkit.entity.Player: a player acted by the stand-in server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import standin.Server;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private GameMode gameMode = GameMode.SURVIVAL;
    private WorldBorder border;
    private InventoryView view;
    // Stand-in state, set by the server: operator, online, the item on the cursor.
    public boolean op;
    public boolean online;
    public ItemStack cursor;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public boolean isOnline() { return online; }
    /**
     * Every permission follows the op flag here, while Bukkit also applies plugin.yml defaults and
     * permission attachments.
     */
    public boolean hasPermission(String permission) { return op; }
    public WorldBorder getWorldBorder() { return border; }
    public void setWorldBorder(WorldBorder border) { this.border = border; }
    public InventoryView getOpenInventory() { return view; }

    public void sendMessage(String message) {
        Server.current.print("[" + name + "] " + Server.strip(message));
    }

    /**
     * Always succeeds and fires no teleport event, while Bukkit's teleport can be cancelled by a
     * listener.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top);
        return view;
    }

    public void closeInventory() {
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
        view = null;
    }
}
