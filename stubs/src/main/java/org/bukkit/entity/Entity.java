/* Stand-in for an entity in a world, numbered by the server. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    protected Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public int getEntityId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Removes at once; Bukkit only marks the entity for removal.
     */
    public void remove() {
        getWorld().removeEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id;
    }
}
