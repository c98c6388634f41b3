package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

/** Stand-in: a mob's health reached 0. */
public class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
