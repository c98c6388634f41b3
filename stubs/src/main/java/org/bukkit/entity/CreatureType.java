/* Stand-in for the creature types that can be spawned. */
package org.bukkit.entity;

public enum CreatureType {
    ENDER_DRAGON, ENDERMAN
}
