/* Stand-in for the block types, with their numeric ids (AIR is 0). */
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), OBSIDIAN(49);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
