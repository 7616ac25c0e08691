package com.weltetra.manager;

import com.weltetra.WelteTraPlugin;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Manages loading and accessing configuration files.
 */
public class ConfigManager {

    private final WelteTraPlugin plugin;
    private FileConfiguration ranksConfig;
    private File ranksFile;

    /**
     * Creates a new ConfigManager.
     *
     * @param plugin The plugin instance
     */
    public ConfigManager(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads all configuration files.
     */
    public void loadConfigurations() {
        // Load ranks config
        loadRanksConfig();

        // Validate configurations
        validateMainConfig();
    }

    /**
     * Loads the ranks.yml configuration file.
     */
    private void loadRanksConfig() {
        // The file is resolved against the plugin data folder on every load, so a reload picks up
        // a file that was replaced on disk.
        ranksFile = new File(plugin.getDataFolder(), "ranks.yml");

        // Create default ranks.yml if it doesn't exist
        if (!ranksFile.exists()) {
            // The bundled ranks.yml is copied only when the file is absent; passing false keeps an
            // edited file from being overwritten.
            plugin.saveResource("ranks.yml", false);
        }

        // For an unreadable or malformed file, Bukkit logs the error and returns an empty
        // configuration, which then falls into the missing-section branch below.
        ranksConfig = YamlConfiguration.loadConfiguration(ranksFile);

        // Verify ranks section exists
        if (!ranksConfig.contains("ranks")) {
            plugin.getLogger().warning("ranks.yml is missing 'ranks' section - creating default");
            // Writes the two built-in ranks into the loaded config and saves it to disk, keeping
            // any other top-level keys already present.
            createDefaultRanksConfig();
        }
    }

    /**
     * Validates the main config.yml settings.
     */
    private void validateMainConfig() {
        // Only missing keys are filled, and config.yml is saved on every load, so values a server
        // owner set are kept.
        FileConfiguration config = plugin.getConfig();

        // Set defaults if missing
        if (!config.contains("database.type")) {
            config.set("database.type", "sqlite");
        }

        if (!config.contains("gui.menu-title")) {
            config.set("gui.menu-title", "<gradient:gold:yellow>My Ranks</gradient>");
        }

        // Save the config
        plugin.saveConfig();
    }

    /**
     * Creates a default ranks.yml configuration.
     */
    private void createDefaultRanksConfig() {
        // Default member rank
        ranksConfig.set("ranks.default.weight", 1);
        ranksConfig.set("ranks.default.display_name", "<gray>Member");
        ranksConfig.set("ranks.default.prefix", "<gray>[Member] ");
        ranksConfig.set("ranks.default.suffix", "");
        ranksConfig.set("ranks.default.gui_icon", "LEATHER_HELMET");
        ranksConfig.set("ranks.default.permissions", List.of("essentials.spawn"));

        // VIP rank
        ranksConfig.set("ranks.vip.weight", 10);
        ranksConfig.set("ranks.vip.display_name", "<gold>VIP");
        ranksConfig.set("ranks.vip.prefix", "<gradient:yellow:gold>[VIP] ");
        ranksConfig.set("ranks.vip.suffix", "");
        ranksConfig.set("ranks.vip.gui_icon", "GOLD_INGOT");
        ranksConfig.set("ranks.vip.permissions", List.of("essentials.fly", "weltetra.chat.color"));

        saveRanksConfig();
    }

    /**
     * Saves the ranks.yml configuration.
     */
    public void saveRanksConfig() {
        try {
            ranksConfig.save(ranksFile);
        } catch (IOException e) {
            // A failed write is only logged: the in-memory ranksConfig keeps the changes and
            // callers get no error.
            plugin.getLogger().log(Level.SEVERE, "Could not save ranks.yml", e);
        }
    }

    /**
     * Reloads all configurations.
     */
    public void reload() {
        // Only the files are reloaded. Rank definitions are rebuilt separately by
        // RankManager.reload, and the main-config defaults are not reapplied.
        plugin.reloadConfig();
        loadRanksConfig();
    }

    /**
     * Gets the ranks configuration.
     *
     * @return The ranks configuration
     */
    @NotNull
    public FileConfiguration getRanksConfig() {
        return ranksConfig;
    }

    /**
     * Gets the main plugin configuration.
     *
     * @return The main configuration
     */
    @NotNull
    public FileConfiguration getMainConfig() {
        return plugin.getConfig();
    }
}
