// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: a node whose child keys can be listed.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
