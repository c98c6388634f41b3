/* Stand-in for an entity with health. */
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    private final int maxHealth;
    private int health;

    public LivingEntity(Location location, int maxHealth) {
        super(location);
        this.maxHealth = maxHealth;
        health = maxHealth;
    }

    public int getHealth() {
        return health;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    /**
     * No 0-to-max check; Bukkit throws outside that range.
     */
    public void setHealth(int health) {
        this.health = health;
    }
}
