/*
 * Sets the plugin up on enable: it loads the config with its defaults, starts a repeating save
 * task, registers the three listeners, hooks Vault's permission service (required) and economy
 * service (optional), and stores the end world's name in the config. The listeners read this
 * object's config, permissions and pdfile fields, so these fields must be filled here before any
 * event arrives. onDisable also reads pdfile, so it relies on onEnable having run first. If Vault,
 * a permission provider or an end world is missing, the plugin disables itself.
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

public class EnderOnlyOnce extends JavaPlugin {
    
    //Vault
    public Permission permissions = null;
    /**
     * Filled only by setupEconomy, and stays null when no economy provider is registered.
     */
    public Economy econ = null;

    //Config
    public Configuration config;
    
    //Global variables
    Logger log;
    PluginDescriptionFile pdfile;
    boolean endFound;
    
    /**
     * Looks up Vault's registered Permission service and returns false when nothing is registered
     * or the registration has no provider; onEnable treats false as fatal.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if(rsp == null) {
            return false;
        }
        permissions = rsp.getProvider();
        if(permissions != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Same lookup for Economy, but here a false result is only skipped, not fatal.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if(rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        if(econ != null) {
            return true;
        }
        return false;
    }

    public void onDisable(){
        //Save config
        Logger log = Logger.getLogger("Minecraft");
        log.info("[" + pdfile.getName() + "] Saving Configuration File");
        saveConfig();
        log.info("[" + pdfile.getName() + "] Sucessfully Disabled!");
    }

    public void onEnable(){
        //Register Events
        PluginManager pm = getServer().getPluginManager();
        log = Logger.getLogger("Minecraft");
        pdfile = this.getDescription();
        
        //Config
        config = getConfig();
        // Makes the next saveConfig write the bundled default keys into the file on disk.
        config.options().copyDefaults(true);
        
        try{
            //Starting scheduler for configuration auto-save
            Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
                @Override
                public void run() {
                    saveConfig();
            }}, 400L, 6000L); //20 Ticks = 1 Seconds * 300 = Every 5 minute
            log.info("[" + pdfile.getName() + "] Started automatical configuration saving!");
        }catch(Exception ex){
            ex.getMessage();
        }
        
        //Events
        EnderOnlyOnceCommandListener commandListener = new EnderOnlyOnceCommandListener(this);
        EnderOnlyOncePlayerListener playerListener = new EnderOnlyOncePlayerListener(this);
        EnderOnlyOnceEntityListener entityListener = new EnderOnlyOnceEntityListener(this);

        pm.registerEvents(playerListener, this);
        pm.registerEvents(commandListener, this);
        pm.registerEvents(entityListener, this);            

        // The listeners call permissions on every check, so the plugin turns itself off when Vault
        // or its permission provider is absent.
        if(!(pm.isPluginEnabled("Vault"))){
            log.warning("[" + pdfile.getName() + "] Vault not found! Disabling plugin...");
            // disablePlugin does not end this method, so the end-world scan and the final log
            // below still run.
            pm.disablePlugin(this);
        } else if(!setupPermissions()) {
            log.warning("[" + pdfile.getName() + "] No Vault permission provider found! Disabling plugin...");
            pm.disablePlugin(this);
        } else {
            log.info("[" + pdfile.getName() + "] Hooked with " + permissions.getName() + "!");
            if(setupEconomy()) {
                log.info("[" + pdfile.getName() + "] Hooked with " + econ.getName() + "!"); 
            }
        }
        
        endFound = false;
        // Every world is checked. With more than one end world, each one whose name differs
        // overwrites the stored name, so the config keeps the last one in iteration order; e.g. a
        // stored name of "world_the_end" and an end world named "end" gives "end", which is saved
        // at once.
        for(World w : this.getServer().getWorlds()){
            if(w.getEnvironment().equals(World.Environment.THE_END)){
                endFound = true;
                // The comparison ignores case, so a stored name that differs only in case is kept
                // and nothing is saved.
                if(!w.getName().equalsIgnoreCase(config.getString("enderWorldName"))){
                    config.set("enderWorldName", w.getName());
                    log.info("[" + pdfile.getName() + "] Ender Dimension Found. Name: " + w.getName());
                    saveConfig();
                }
            }
        }
        
        if(!endFound) {
            log.warning("[" + pdfile.getName() + "] Ender Dimension NOT Found. Disabling Plugin... ");
            pm.disablePlugin(this);
        }
        
        log.info("[" + pdfile.getName() + "] Version: " + pdfile.getVersion() + " Sucessfully Enabled!");
    }
}
