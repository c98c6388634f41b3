/* Stand-in for an Enderman (health 40). */
package org.bukkit.entity;

import org.bukkit.Location;

public class Enderman extends LivingEntity {
    public Enderman(Location location) {
        super(location, 40);
    }
}
