/*
 * Handles the "/eoo" command family by intercepting any chat command whose text starts with "/eoo"
 * and cancelling it before normal command handling. The message is split into words and dispatched
 * on the second word, and each subcommand is gated by a Vault permission. Several subcommands read
 * or flip the config flags "isDragonDeath" and "regenFlag". The entity listener sets both flags
 * when a dragon dies, and the player listener's regeneration clears them.
 */
package com.velnoren.EnderOnlyOnce;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class EnderOnlyOnceCommandListener implements Listener
{
	private EnderOnlyOnce Plugin;

	public EnderOnlyOnceCommandListener(EnderOnlyOnce instance)
	{
		Plugin = instance;
	}

	/**
	 * Kept as fields across calls; status resets countDragon each time, but dragonHealth keeps its
	 * last value and is only shown when a dragon was counted.
	 */
	public int countDragon = 0;
	public int dragonHealth = 0;

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e)
	{
		if(e.getMessage().startsWith("/eoo"))
		{
			e.setCancelled(true);
			// A limit of 3 gives at most three parts. "/eoo" alone shows version and helpMSG1,
			// "/eoo status" dispatches, and "/eoo pay me now" yields three parts and gets the
			// error message.
			String[] part = e.getMessage().split(" ", 3);

			if(part.length == 1)
			{
				e.getPlayer().sendMessage(Plugin.pdfile.getName() + " Version: " + Plugin.pdfile.getVersion());
				e.getPlayer().sendMessage(Plugin.config.getString("helpMSG1"));
			}
			else if(part.length == 2)
			{
				// The admin help is tested before the user help further down, so a player holding
				// eoo.admin.help sees only the admin page. A failed permission check falls through
				// to later branches, and if none matches, nothing is sent.
				if(part[1].equalsIgnoreCase("help") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.help")))
				{
					e.getPlayer().sendMessage("----------------EnderOnlyOnce Help Page---------------");
					e.getPlayer().sendMessage("/eoo resetdeath - Reset Death Counter (Manual respawn)");
					e.getPlayer().sendMessage("/eoo newdragon - Spawn a new EnderDragon");
					e.getPlayer().sendMessage("/eoo status - Giving a status report about EnderDragon");
					e.getPlayer().sendMessage("/eoo forceregen - Force ender regeneration");
					e.getPlayer().sendMessage("/eoo cancelregen - Cancel next regenration task");
					e.getPlayer().sendMessage("/eoo regenstatus - Get regeneration status");
				}
				else if(part[1].equalsIgnoreCase("resetdeath") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.resetdeath")))
				{
					if(Plugin.config.getBoolean("isDragonDeath"))
					{
						Plugin.config.set("isDragonDeath", false);
						e.getPlayer().sendMessage("Dragon death resetted! You can able to respawn EnderDragon Manually");
					}
					else
					{
						e.getPlayer().sendMessage("EnderDragon is still alive!");
					}
				}
				else if(part[1].equalsIgnoreCase("newdragon") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.newdragon")))
				{
					// Every EnderDragon in the ender world is removed before one new dragon is
					// spawned at (0, 120, 0). Both flags are then cleared, so no regeneration is
					// pending and entry is no longer refused because of a dead dragon.
					for(Entity ent : Bukkit.getServer().getWorld(Plugin.config.getString("enderWorldName")).getEntities())
						if(ent instanceof EnderDragon)
							ent.remove();

					Location edSpawnLoc = new Location(Bukkit.getServer().getWorld(Plugin.config.getString("enderWorldName")), 0, 120, 0);
					Bukkit.getServer().getWorld(Plugin.config.getString("enderWorldName")).spawnCreature(edSpawnLoc, CreatureType.ENDER_DRAGON);
					Plugin.config.set("regenFlag", false);
					Plugin.config.set("isDragonDeath", false);
					e.getPlayer().sendMessage("Spawned a brand new EnderDragon!");
				}
				else if(part[1].equalsIgnoreCase("forceregen") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.forceregen")))
				{
					// Only sets the flag; the regeneration itself runs in the player listener when
					// a player quits and the online count is at or below regenPlayerLimit.
					if(!Plugin.config.getBoolean("regenFlag"))
					{
						Plugin.config.set("regenFlag", true);
						e.getPlayer().sendMessage("Forced next regeneration task!");
					}
					else
					{
						e.getPlayer().sendMessage("Currently there is a regeneration process");
					}
				}
				else if(part[1].equalsIgnoreCase("cancelregen") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.cancelregen")))
				{
					if(Plugin.config.getBoolean("regenFlag"))
					{
						Plugin.config.set("regenFlag", false);
						e.getPlayer().sendMessage("Cancelled next regeneration task!");
					}
					else
					{
						e.getPlayer().sendMessage("There is currently no regeneration task!");
					}
				}
				else if(part[1].equalsIgnoreCase("regenstatus") && (Plugin.permissions.has(e.getPlayer(), "eoo.admin.regenstatus")))
				{
					if(Plugin.config.getBoolean("regenFlag"))
					{
						e.getPlayer().sendMessage("Regeneration task is up!");
					}
					else
					{
						e.getPlayer().sendMessage("There is currently no regeneration task!");
					}
				}
				else if(part[1].equalsIgnoreCase("help") && (Plugin.permissions.has(e.getPlayer(), "eoo.user.help")))
				{
					e.getPlayer().sendMessage(Plugin.config.getString("helpMSG2"));
					e.getPlayer().sendMessage(Plugin.config.getString("helpStatus"));
					e.getPlayer().sendMessage(Plugin.config.getString("helpPay"));
				}
				else if(part[1].equalsIgnoreCase("status") && ((Plugin.permissions.has(e.getPlayer(), "eoo.user.status")) || Plugin.permissions.has(e.getPlayer(), "eoo.admin.status")))
				{
					countDragon = 0;
					for(Entity ent : Bukkit.getServer().getWorld(Plugin.config.getString("enderWorldName")).getEntities())
						if(ent instanceof EnderDragon)
						{
							countDragon++;
							// Uses integer arithmetic, so the percentage is truncated, for example
							// 133 * 100 / 200 = 66. With several dragons, the last one iterated is
							// the one reported.
							dragonHealth = ((EnderDragon) ent).getHealth() * 100 / ((EnderDragon) ent).getMaxHealth();
						}

					if(countDragon >= 1)
					{
						e.getPlayer().sendMessage(Plugin.config.getString("status1") + dragonHealth + "%");
					}
					else
					{
						e.getPlayer().sendMessage(Plugin.config.getString("status2"));
					}
				}
				else if(part[1].equalsIgnoreCase("pay") && Plugin.econ != null && (Plugin.permissions.has(e.getPlayer(), "eoo.user.pay")))
				{
					if(!Plugin.permissions.has(e.getPlayer(), "eoo.disableender"))
					{
						e.getPlayer().sendMessage(Plugin.config.getString("pay1"));
					}
					else
					{
						if(Plugin.econ.getBalance(e.getPlayer().getName()) >= Plugin.config.getDouble("enderPayCoast"))
						{
							Plugin.permissions.playerRemove("", e.getPlayer().getName(), "eoo.disableender");
							Plugin.econ.withdrawPlayer(e.getPlayer().getName(), Plugin.config.getDouble("enderPayCoast"));
							e.getPlayer().sendMessage(Plugin.config.getString("pay2"));
						}
						else
						{
							e.getPlayer().sendMessage(Plugin.config.getString("pay3"));
						}
					}
				}
			}
			else
			{
				// Reached only when the message has three or more words.
				e.getPlayer().sendMessage("You dont have enought permission or you using wrong syntax!");
			}
		}
	}
}
