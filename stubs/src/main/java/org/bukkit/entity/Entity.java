// Stand-in for Bukkit's org.bukkit.entity.Entity: something with a location in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    protected Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public void remove() {
        location.getWorld().removeEntity(this);
    }
}
