/* Stand-in for the EnderDragon (health 200); hits aimed at it land on its part. */
package org.bukkit.entity;

import org.bukkit.Location;

public class EnderDragon extends LivingEntity {
    private final EnderDragonPart part = new EnderDragonPart(this);

    public EnderDragon(Location location) {
        super(location, 200);
    }

    public EnderDragonPart getPart() {
        return part;
    }
}
