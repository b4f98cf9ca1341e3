// Stand-in for Bukkit's org.bukkit.event.entity.EntityDamageByEntityEvent: one entity hits another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
    private final Entity damager, entity;

    /**
     * Takes no damage cause or amount, unlike Bukkit's constructor.
     */
    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        this.damager = damager;
        this.entity = entity;
    }

    public Entity getDamager() { return damager; }
    public Entity getEntity() { return entity; }
}
