/*
 * Bukkit plugin entry point that keeps the End dragon fight to one attempt per player. onEnable
 * loads the config with defaults copied, schedules a periodic save, and registers three listeners.
 * Each listener holds this instance and reads its shared fields: config, permissions, econ and
 * pdfile. It then hooks a Vault permission provider, which is required, and an economy provider,
 * which is optional. Finally it records the name of an END-environment world under
 * "enderWorldName", which every listener uses to locate the ender world. onDisable saves the
 * config.
 */
package com.velnoren.EnderOnlyOnce;

import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EnderOnlyOnce extends JavaPlugin
{
	/**
	 * Vault permission service that the listeners use for every has/playerAdd/playerRemove call;
	 * missing it disables the plugin.
	 */
	public Permission permissions = null;
	/**
	 * Stays null when no economy provider is registered; the pay subcommand checks for null before
	 * using it.
	 */
	public Economy econ = null;
	public Configuration config;
	Logger log;
	PluginDescriptionFile pdfile;
	boolean endFound;

	/**
	 * Looks up the registered Vault Permission provider; returns false when there is no
	 * registration or its provider is null.
	 */
	private boolean setupPermissions()
	{
		RegisteredServiceProvider<Permission> rsp;
		rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if(rsp == null)
			return false;
		permissions = rsp.getProvider();
		return permissions != null;
	}

	/**
	 * Same lookup for Economy; a false result is not treated as an error by onEnable.
	 */
	private boolean setupEconomy()
	{
		RegisteredServiceProvider<Economy> rsp;
		rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if(rsp == null)
			return false;
		econ = rsp.getProvider();
		return econ != null;
	}

	@Override
	public void onDisable()
	{
		Logger log = Logger.getLogger("Minecraft");
		log.info("[" + pdfile.getName() + "] Saving Configuration File");
		this.saveConfig();
		log.info("[" + pdfile.getName() + "] Sucessfully Disabled!");
	}

	@Override
	public void onEnable()
	{

		// Bukkit stuff
		PluginManager pm = this.getServer().getPluginManager();

		log = Logger.getLogger("Minecraft");
		pdfile = this.getDescription();
		this.config = this.getConfig();
		// With copyDefaults on, keys that exist only in the default config are written out on the
		// next saveConfig.
		this.config.options().copyDefaults(true);

		try
		{
			// The first save runs after 400 ticks and then every 6000 ticks; at 20 ticks per
			// second that is 20 seconds, then every 5 minutes.
			Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable()
			{
				public void run()
				{
					EnderOnlyOnce.this.saveConfig();
				}
			}, 400L, 6000L);
			log.info("[" + pdfile.getName() + "] Started automatical configuration saving!");
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}

		// Register Listeners
		EnderOnlyOnceCommandListener commandListener = new EnderOnlyOnceCommandListener(this);
		EnderOnlyOncePlayerListener playerListener = new EnderOnlyOncePlayerListener(this);
		EnderOnlyOnceEntityListener entityListener = new EnderOnlyOnceEntityListener(this);

		pm.registerEvents(playerListener, this);
		pm.registerEvents(commandListener, this);
		pm.registerEvents(entityListener, this);

		// Set-Up Vault
		if( !pm.isPluginEnabled("Vault") )
		{
			log.warning("[" + pdfile.getName() + "] Vault not found! Disabling plugin...");
			pm.disablePlugin(this);
		}
		else if(!setupPermissions())
		{
			log.warning("[" + pdfile.getName() + "] No Vault permission provider found! Disabling plugin...");
			pm.disablePlugin(this);
		}
		else
		{
			log.info("[" + pdfile.getName() + "] Hooked with " + permissions.getName() + "!");
			if(setupEconomy())
				log.info("[" + pdfile.getName() + "] Hooked with " + econ.getName() + "!");
		}

		// Try to find theEnder dimension
		endFound = false;
		// Every END world is checked, so with several of them the last one listed is the one left
		// in "enderWorldName"; a case-insensitive name match skips the rewrite and save.
		for(World w : this.getServer().getWorlds())
			if(w.getEnvironment().equals(World.Environment.THE_END))
			{
				endFound = true;
				if(!w.getName().equalsIgnoreCase(config.getString("enderWorldName")))
				{
					config.set("enderWorldName", w.getName());
					log.info("[" + pdfile.getName() + "] Ender Dimension Found. Name: " + w.getName());
					this.saveConfig();
				}
			}

		if(!endFound)
		{
			log.warning("[" + pdfile.getName() + "] Ender Dimension NOT Found. Disabling Plugin... ");
			pm.disablePlugin(this);
		}

		log.info("[" + pdfile.getName() + "] Version: " + pdfile.getVersion() + " Sucessfully Enabled!");
	}
}
