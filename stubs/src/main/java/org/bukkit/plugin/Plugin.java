// Stand-in of the Paper API for WelteTra.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/** A plugin; see {@link org.bukkit.plugin.java.JavaPlugin}. */
public interface Plugin {
    /** The name in plugin.yml. */
    String getName();

    /** The plugin.yml. */
    PluginDescriptionFile getDescription();

    /** The folder for the plugin's files. */
    File getDataFolder();

    /** config.yml, with the bundled one as defaults. */
    FileConfiguration getConfig();

    /** The server. */
    Server getServer();

    /** The plugin's logger. */
    Logger getLogger();

    /** True while enabled. */
    boolean isEnabled();

    /** Called when enabled. */
    void onEnable();

    /** Called when disabled. */
    void onDisable();
}
