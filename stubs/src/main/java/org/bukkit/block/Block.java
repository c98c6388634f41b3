/* Stand-in for one block of a world. */
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
    private final int x, y, z;
    private Material type;

    public Block(int x, int y, int z, Material type) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    /**
     * Only stores the type; Bukkit's setType also updates the world with physics.
     */
    public void setType(Material type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z + " " + type;
    }
}
