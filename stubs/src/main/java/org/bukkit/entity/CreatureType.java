package org.bukkit.entity;

/** Stand-in for the creature types that can be spawned. */
public enum CreatureType {
    ENDER_DRAGON, ENDERMAN
}
