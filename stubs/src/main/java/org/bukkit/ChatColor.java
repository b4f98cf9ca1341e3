// Stand-in for Bukkit's org.bukkit.ChatColor: the colours the plug-in uses; toString gives the § colour code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), GRAY('7'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
