/* Stand-in: a mob's health reached 0. */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

public class EntityDeathEvent extends EntityEvent {
    public EntityDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
