/*
 * Stand-in for the base class of a plug-in. Its config is plugins/NAME/config.yml over the
 * config.yml in its jar.
 */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.Configuration;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Configuration config;

    /** Called by the server that loads the plug-in, before it is enabled. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Configuration getConfig() {
        if (config == null) {
            config = new Configuration(new File(dataFolder, "config.yml"), getClass().getClassLoader().getResourceAsStream("config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        getConfig().save();
    }
}
