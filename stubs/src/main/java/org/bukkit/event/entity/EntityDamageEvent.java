package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** Stand-in: an entity is about to take damage. */
public class EntityDamageEvent extends EntityEvent {
    public EntityDamageEvent(Entity entity) {
        super(entity);
    }
}
