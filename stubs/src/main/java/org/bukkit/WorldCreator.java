// Stand-in for Bukkit's org.bukkit.WorldCreator: createWorld makes an empty void world of that name, whatever generator is named.
package org.bukkit;

import standin.Server;

public class WorldCreator {
    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public WorldCreator generator(String generator) { return this; }
    public WorldCreator environment(World.Environment environment) { return this; }

    public World createWorld() {
        return Server.current.createWorld(name);
    }
}
