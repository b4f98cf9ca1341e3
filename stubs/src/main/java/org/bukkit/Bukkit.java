// Stand-in for Bukkit's org.bukkit.Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Server;

public final class Bukkit {
    private Bukkit() { }

    public static PluginManager getPluginManager() { return Server.current.pluginManager; }
    public static BukkitScheduler getScheduler() { return Server.current.scheduler; }
    public static Collection<Player> getOnlinePlayers() { return Server.current.onlinePlayers(); }
    public static World getWorld(String name) { return Server.current.worlds.get(name); }
    public static List<World> getWorlds() { return List.copyOf(Server.current.worlds.values()); }
    public static WorldBorder createWorldBorder() { return new WorldBorder(); }

    /**
     * Only an exact, case-insensitive name matches here, while Bukkit's getPlayer also accepts a
     * unique name prefix.
     */
    public static Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public static Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return Server.current.players.values().stream().filter(p -> p.getUniqueId().equals(id))
                .findFirst().map(p -> (OfflinePlayer) p).orElse(() -> null);
    }

    /**
     * Ignores the owner, which Bukkit keeps as the inventory's holder.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }
}
