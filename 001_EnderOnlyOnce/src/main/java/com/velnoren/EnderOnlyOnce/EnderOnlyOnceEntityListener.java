/*
 * Enforces the one-kill rule through damage and death events. When any EnderDragon dies, the death
 * handler sets "isDragonDeath" and "regenFlag" and grants eoo.disableender to each player in the
 * configured ender world. The damage handler then uses that node to stop those players hurting
 * dragon parts, by melee or by player-fired arrows, and to shield them from dragon attacks.
 */
package com.velnoren.EnderOnlyOnce;

import java.util.List;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.EnderDragonPart;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class EnderOnlyOnceEntityListener implements Listener
{
	private EnderOnlyOnce Plugin;

	public EnderOnlyOnceEntityListener(EnderOnlyOnce instance)
	{
		Plugin = instance;
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDeath(EntityDeathEvent e)
	{
		// EnderDragon died
		if(e.getEntity() instanceof EnderDragon)
		{
			// The player list comes from the configured ender world, not from the world where the
			// dragon died.
			List<Player> players = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName")).getPlayers();

			Plugin.config.set("isDragonDeath", true);
			Plugin.config.set("regenFlag", true);

			for(Player player : players)
			{
				Plugin.permissions.playerAdd("", player.getName(), "eoo.disableender");
				player.sendMessage(Plugin.config.getString("winMSG"));
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onEntityDamage(EntityDamageEvent e)
	{
		if(e instanceof EntityDamageByEntityEvent)
		{
			EntityDamageByEntityEvent event = (EntityDamageByEntityEvent) e;

			// Arrow
			if(event.getEntity() instanceof EnderDragonPart && event.getDamager() instanceof Arrow && ((Arrow) event.getDamager()).getShooter() instanceof Player)
			{
				Player arrowShooter = (Player) ((Arrow) event.getDamager()).getShooter();

				if(arrowShooter.isOp() || Plugin.permissions.has(arrowShooter, "eoo.allowattack"))
				{
					e.setCancelled(false);
				}
				else
				{
					if(Plugin.permissions.has(arrowShooter, "eoo.disableender"))
						event.setCancelled(true);
				}
			}

			// Player
			if(event.getEntity() instanceof EnderDragonPart && event.getDamager() instanceof Player)
			{
				Player damager = (Player) event.getDamager();

				if(damager.isOp() || Plugin.permissions.has(damager, "eoo.allowattack"))
				{
					e.setCancelled(false);
				}
				else
				{
					if(Plugin.permissions.has(damager, "eoo.disableender"))
						event.setCancelled(true);
				}
			}

			// EnderDragon damaging a player
			if(event.getEntity() instanceof Player && event.getDamager() instanceof EnderDragon)
			{
				Player damagedPlayer = (Player) event.getEntity();
				if(!damagedPlayer.isOp() && !Plugin.permissions.has(damagedPlayer, "eoo.disableender"))
				{
					e.setCancelled(false);
				}
				else
				{
					e.setCancelled(true);
				}
			}
		}
	}
}
