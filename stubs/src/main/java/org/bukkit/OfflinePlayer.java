// Stand-in for Bukkit's org.bukkit.OfflinePlayer: a player the server knows, online or not.
package org.bukkit;

public interface OfflinePlayer {
    String getName();
}
