/* Stand-in for the part of a dragon that players hit; it is not listed among a world's entities. */
package org.bukkit.entity;

public class EnderDragonPart extends Entity {
    private final EnderDragon parent;

    public EnderDragonPart(EnderDragon parent) {
        super(parent.getLocation());
        this.parent = parent;
    }

    public EnderDragon getParent() {
        return parent;
    }
}
