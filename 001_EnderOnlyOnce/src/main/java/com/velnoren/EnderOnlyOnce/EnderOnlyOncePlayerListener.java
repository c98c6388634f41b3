/*
 * Controls entry to, movement in, and regeneration of the ender world named in the config. On a
 * world change into it, players are placed on the first two-air-block spot above that world's
 * spawn. Depending on op status, eoo.disableender, allowMultiEnter and isDragonDeath, they either
 * stay or are sent back to the main world's spawn after teleportBackTime seconds. Banned players'
 * moves are cancelled beyond enderWalkRadius. When a quit leaves the online count at or below
 * regenPlayerLimit while regenFlag is set, regenEnder rebuilds the world and clears both flags.
 */
package com.velnoren.EnderOnlyOnce;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EnderOnlyOncePlayerListener implements Listener
{
	private EnderOnlyOnce Plugin;
	Player[] countPlayer;

	public EnderOnlyOncePlayerListener(EnderOnlyOnce instance)
	{
		Plugin = instance;
	}

	/**
	 * Players are moved to the main world's spawn and all entities removed before any chunk is
	 * touched. Autosave is off during the rebuild. Chunks -20 to 19 on both axes are regenerated,
	 * which is 40 × 40 = 1600 chunks, or blocks -320 to 319. The flags are cleared last, so the
	 * next dragon death starts the cycle again.
	 */
	public void regenEnder(World ender)
	{
		ender.setKeepSpawnInMemory(false);

		for(Player p : ender.getPlayers())
		{
			p.sendMessage(Plugin.config.getString("regenKickMSG"));
			p.teleport(Plugin.getServer().getWorld(Plugin.config.getString("mainWorldName")).getSpawnLocation());
		}

		// delete all entitys
		for(Entity e : ender.getEntities())
			e.remove();

		// start the regeneration
		Plugin.getServer().broadcastMessage(Plugin.config.getString("regenStartMSG"));
		ender.setAutoSave(false);

		for(int x = -20; x < 20; x++)
			for(int z = -20; z < 20; z++)
			{
				if(!ender.isChunkLoaded(x, z))
					ender.loadChunk(x, z);
				ender.regenerateChunk(x, z);
				ender.refreshChunk(x, z);
				ender.unloadChunk(x, z);
			}

		ender.setAutoSave(true);

		Plugin.config.set("regenFlag", false);
		Plugin.config.set("isDragonDeath", false);
		Plugin.getServer().broadcastMessage(Plugin.config.getString("regenEndMSG"));
	}

	/**
	 * Scans upward in pos's column from its Y through 125 for the first y where blocks y and y+1
	 * are both AIR, then teleports there keeping x, z, yaw and pitch. For example, with solid
	 * blocks at 60–62 and air at 63 and 64, a start at 60 lands at 63. It returns false without
	 * teleporting when no such y is found.
	 */
	public boolean safeTeleport(Location pos, Player pl)
	{
		World world = pos.getWorld();

		for(int y = (int) pos.getY(); y <= 125; y++)
		{
			if(world.getBlockAt(pos.getBlockX(), y, pos.getBlockZ()).getType() == Material.AIR && world.getBlockAt(pos.getBlockX(), y + 1, pos.getBlockZ()).getType() == Material.AIR)
			{
				Location loc = new Location(pos.getWorld(), pos.getX(), y, pos.getZ(), pos.getYaw(), pos.getPitch());
				pl.teleport(loc);
				return true;
			}
		}

		return false;
	}

	/**
	 * Coordinates are cast with (int), which truncates toward zero, so for x = -3.5 the column is
	 * -3, whereas getBlockX in safeTeleport gives -4.
	 */
	public Location getSafeSpawn(World world)
	{
		Location originalSpawn = world.getSpawnLocation();

		// This is the same scan as safeTeleport, comparing type ids with AIR's. It returns null when
		// no spot is found.
		for(int y = (int) originalSpawn.getY(); y <= 125; y++)
		{
			if(world.getBlockTypeIdAt((int) originalSpawn.getX(), y, (int) originalSpawn.getZ()) == Material.AIR.getId() && world.getBlockTypeIdAt((int) originalSpawn.getX(), y + 1, (int) originalSpawn.getZ()) == Material.AIR.getId())
			{
				return new Location(originalSpawn.getWorld(), originalSpawn.getX(), y, originalSpawn.getZ(), originalSpawn.getYaw(), originalSpawn.getPitch());
			}
		}

		return null;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerQuit(PlayerQuitEvent e)
	{
		Player[] onlinePlayers = Plugin.getServer().getOnlinePlayers();
		World ender = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName"));

		// For example, with regenPlayerLimit 1, regeneration runs when the count read here is 0 or
		// 1 and regenFlag is true.
		if((onlinePlayers.length <= Plugin.config.getInt("regenPlayerLimit")) && Plugin.config.getBoolean("regenFlag"))
			regenEnder(ender);
	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e)
	{
		// The ender world is recognised by a substring test on the world's string form, not by an
		// equality test on its name.
		String toWorld = e.getPlayer().getLocation().getWorld().toString();
		Location enderLocation = e.getPlayer().getWorld().getSpawnLocation();
		Location mainSpawn = Plugin.getServer().getWorld(Plugin.config.getString("mainWorldName")).getSpawnLocation();
		Player player = e.getPlayer();

		if(toWorld.contains(Plugin.config.getString("enderWorldName")))

			if(player.isOp() || Plugin.permissions.has(player, "eoo.admin.infiniteenter"))
			{
				safeTeleport(enderLocation, player);
			}
			else
			{
				if(Plugin.config.getBoolean("allowMultiEnter"))
				{
					safeTeleport(enderLocation, player);
					e.getPlayer().sendMessage(Plugin.config.getString("multiEnterMSG"));
				}
				else
				{
					// Players who already killed the dragon see the ender world briefly and are
					// then returned. The delay is in ticks, so a teleportBackTime of 10 becomes
					// 200 ticks.
					if(Plugin.permissions.has(player, "eoo.disableender") && !Plugin.config.getBoolean("allowMultiEnter"))
					{
						safeTeleport(enderLocation, player);
						player.sendMessage(Plugin.config.getString("playerAlreadyKilledMSG"));
						Plugin.getServer().getScheduler().scheduleSyncDelayedTask(Plugin, new Runnable()
						{
							public void run()
							{
								safeTeleport(mainSpawn, player);
							}
						}, Plugin.config.getLong("teleportBackTime") * 20);
					}
					else
					{
						// Reached by players without eoo.disableender, who are still returned when
						// another player's kill left the dragon dead.
						if(Plugin.config.getBoolean("isDragonDeath"))
						{
							safeTeleport(enderLocation, player);
							player.sendMessage(Plugin.config.getString("dragonAlreadyKilledMSG"));
							Plugin.getServer().getScheduler().scheduleSyncDelayedTask(Plugin, new Runnable()
							{
								public void run()
								{
									safeTeleport(mainSpawn, player);
								}
							}, Plugin.config.getLong("teleportBackTime") * 20);
						}
						else
						{
							if(!Plugin.config.getBoolean("isDragonDeath") && !Plugin.permissions.has(player, "eoo.disableender"))
							{
								safeTeleport(enderLocation, player);
								player.sendMessage(Plugin.config.getString("ftwMSG"));
							}
						}
					}
				}
			}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent e)
	{
		// Runs at HIGHEST priority. For a banned player it cancels any move whose destination is
		// at or beyond enderWalkRadius from the safe spawn, so with a radius of 10 a step to 12
		// blocks away is refused. Nothing is cancelled when getSafeSpawn finds no spot.
		if(e.getPlayer().getLocation().getWorld().toString().contains(Plugin.config.getString("enderWorldName")))
			if(!Plugin.config.getBoolean("allowMultiEnter") && (Plugin.permissions.has(e.getPlayer(), "eoo.disableender")))
			{
				World ender = Plugin.getServer().getWorld(Plugin.config.getString("enderWorldName"));
				Location safeSpawn = getSafeSpawn(ender);

				if(safeSpawn != null && safeSpawn.distance(e.getTo()) >= Plugin.config.getInt("enderWalkRadius"))
					e.setCancelled(true);
			}
	}
}
