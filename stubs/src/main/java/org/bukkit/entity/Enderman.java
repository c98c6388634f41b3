package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for an Enderman (health 40). */
public class Enderman extends LivingEntity {
    public Enderman(Location location) {
        super(location, 40);
    }
}
