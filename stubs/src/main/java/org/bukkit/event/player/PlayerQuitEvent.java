package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in: a player leaves; it is still online while this runs. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
