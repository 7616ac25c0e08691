/*
 * Boots and tears down the rank plugin on a Bukkit-style server. onEnable runs fixed steps in
 * order: configuration, a database adapter chosen from config and initialised synchronously, the
 * rank and player-data managers, the tab-list and name-tag managers, and a permission handler
 * picked by whether LuckPerms is hooked. It then registers listeners, the /rank command,
 * PlaceholderAPI and a once-a-minute expiry sweep. Each step receives objects built by earlier
 * ones, so the order cannot be rearranged freely. If configuration or database setup fails, the
 * plugin disables itself and later fields stay null. onDisable saves player data, closes the
 * database and cleans up name tags, skipping whatever was never created, and the getters hand the
 * shared managers to other classes such as subcommands.
 */
package com.weltetra;

import com.weltetra.command.RankCommand;
import com.weltetra.database.DatabaseAdapter;
import com.weltetra.database.MySQLAdapter;
import com.weltetra.database.SQLiteAdapter;
import com.weltetra.integration.LuckPermsHook;
import com.weltetra.integration.PlaceholderExpansion;
import com.weltetra.listener.ChatListener;
import com.weltetra.listener.GuiListener;
import com.weltetra.listener.PlayerDisplayListener;
import com.weltetra.listener.PlayerJoinListener;
import com.weltetra.manager.ConfigManager;
import com.weltetra.manager.NameTagManager;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.manager.TabListManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.permission.IPermissionHandler;
import com.weltetra.permission.LuckPermsPermissionHandler;
import com.weltetra.permission.StandalonePermissionHandler;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * WelteTra - Minecraft Rank Management Plugin
 *
 * A rank system with permission handling, tab list and name tag display,
 * and LuckPerms integration.
 *
 * @version 1.0.0
 */
public final class WelteTraPlugin extends JavaPlugin {

    /**
     * Each field is assigned once during onEnable and stays null if enabling stops before its
     * step, which is why onDisable checks each one before use.
     */
    private ConfigManager configManager;
    private RankManager rankManager;
    private PlayerDataManager playerDataManager;
    private TabListManager tabListManager;
    private NameTagManager nameTagManager;
    private DatabaseAdapter databaseAdapter;
    private IPermissionHandler permissionHandler;
    private LuckPermsHook luckPermsHook;

    @Override
    public void onEnable() {
        // Wall-clock start; the difference logged below covers every enable step, including the
        // blocking database initialisation.
        long startTime = System.currentTimeMillis();

        logHeader();

        // Configuration must load first because initializeDatabase reads database.type from it;
        // returning right after disablePlugin keeps the remaining steps from running against null
        // managers.
        if (!initializeConfiguration()) {
            disablePlugin("Failed to load configuration files");
            return;
        }

        // The database is needed before the managers, since PlayerDataManager is constructed with
        // the adapter.
        if (!initializeDatabase()) {
            disablePlugin("Failed to connect to database");
            return;
        }

        // Order from here follows dependencies: display managers need the rank and player-data
        // managers, listeners need the permission handler and display managers, and the expiry
        // sweep refreshes through all of them.
        initializeManagers();
        initializeDisplayManagers();
        initializePermissionSystem();
        registerListeners();
        registerCommands();
        registerIntegrations();
        scheduleExpiryCleanup();

        long loadTime = System.currentTimeMillis() - startTime;
        getLogger().info("§a✓ WelteTra enabled successfully in " + loadTime + "ms");
        getLogger().info("§a✓ Permission Mode: " + (luckPermsHook != null && luckPermsHook.isHooked() ? "LuckPerms" : "Standalone"));
    }

    @Override
    public void onDisable() {
        getLogger().info("§eShutting down WelteTra...");

        // Player data is saved, and the save is waited for, before the adapter is closed, so those
        // writes still have an open connection. A failed save is logged by the adapter and does
        // not stop the shutdown.
        if (playerDataManager != null) {
            getLogger().info("§eSaving player data...");
            playerDataManager.shutdown().exceptionally(throwable -> null).join();
        }

        if (databaseAdapter != null) {
            getLogger().info("§eClosing database connections...");
            databaseAdapter.close();
        }

        // Name tags are cleaned up even when the data and database steps were skipped because
        // those objects were never created.
        if (nameTagManager != null) {
            nameTagManager.cleanup();
        }

        getLogger().info("§a✓ WelteTra disabled successfully");
    }

    /**
     * Initializes display managers (Tab list and Nametags).
     */
    private void initializeDisplayManagers() {
        getLogger().info("§eInitializing display managers...");

        // Initialize TabListManager
        tabListManager = new TabListManager(this, playerDataManager, rankManager);

        // Initialize NameTagManager
        nameTagManager = new NameTagManager(this, playerDataManager, rankManager);

        getLogger().info("§a✓ Display managers initialized");
    }

    /**
     * Initializes configuration system.
     */
    private boolean initializeConfiguration() {
        try {
            getLogger().info("§eLoading configuration files...");

            // Copies the bundled config.yml into the data folder only when no file exists there,
            // so edits already made to it are kept.
            saveDefaultConfig();

            configManager = new ConfigManager(this);
            configManager.loadConfigurations();

            getLogger().info("§a✓ Configuration loaded");
            return true;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to load configuration", e);
            return false;
        }
    }

    /**
     * Initializes the database connection.
     */
    private boolean initializeDatabase() {
        try {
            getLogger().info("§eConnecting to database...");

            // A missing key falls back to sqlite and the value is lower-cased, so 'MySQL' selects
            // MySQLAdapter; any other value, such as 'postgres', logs a warning and uses SQLite.
            String databaseType = getConfig().getString("database.type", "sqlite")
                    .toLowerCase();
            DatabaseAdapter adapter;

            switch (databaseType) {
                case "mysql" -> adapter = new MySQLAdapter(this);
                case "sqlite" -> adapter = new SQLiteAdapter(this);
                default -> {
                    getLogger().warning("Unknown database type '" + databaseType + "', defaulting to SQLite");
                    adapter = new SQLiteAdapter(this);
                }
            }

            this.databaseAdapter = adapter;

            CompletableFuture<Void> initialization = databaseAdapter.initialize();

            // join() blocks the enabling thread until the adapter is ready; a failed
            // initialisation surfaces here as a CompletionException, which the catch turns into a
            // false result and a disabled plugin.
            initialization.join();

            getLogger().info("§a✓ Database connected (" + databaseType.toUpperCase() + ")");
            return true;
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to initialize database", e);
            return false;
        }
    }

    /**
     * Initializes core managers.
     */
    private void initializeManagers() {
        getLogger().info("§eInitializing managers...");

        // Ranks are loaded here, before initializePermissionSystem iterates getAllRanks to create
        // a LuckPerms group for each one.
        rankManager = new RankManager(this, configManager);
        rankManager.loadRanks();
        getLogger().info("§a✓ Loaded " + rankManager.getAllRanks().size() + " ranks");

        playerDataManager = new PlayerDataManager(this, databaseAdapter, rankManager);

        getLogger().info("§a✓ Managers initialized");
    }

    /**
     * Initializes permission system (LuckPerms or standalone).
     */
    private void initializePermissionSystem() {
        getLogger().info("§eInitializing permission system...");

        // Check for LuckPerms
        luckPermsHook = new LuckPermsHook(this);

        // The choice is made once per enable, and the chosen handler is what the join listener and
        // callers of getPermissionHandler receive.
        if (luckPermsHook.isHooked()) {
            getLogger().info("§a✓ LuckPerms detected - Using LuckPerms permission handler");
            permissionHandler = new LuckPermsPermissionHandler(this, luckPermsHook, rankManager);
            // The group nodes synced for owned ranks need each rank's group to exist.
            rankManager.getAllRanks().forEach(rank -> luckPermsHook.createGroupIfNotExists(rank.id()));
        } else {
            getLogger().info("§e⚠ LuckPerms not found - Using standalone permission handler");
            permissionHandler = new StandalonePermissionHandler(this, rankManager);
        }
    }

    /**
     * Registers all event listeners.
     */
    private void registerListeners() {
        getLogger().info("§eRegistering event listeners...");

        // The join listener is given the permission handler chosen above, which is why permission
        // setup must come before listener registration.
        Bukkit.getPluginManager().registerEvents(
                new PlayerJoinListener(this, playerDataManager, permissionHandler), this);

        Bukkit.getPluginManager().registerEvents(
                new ChatListener(this, playerDataManager), this);

        Bukkit.getPluginManager().registerEvents(
                new GuiListener(this, playerDataManager), this);

        // Register display listener
        Bukkit.getPluginManager().registerEvents(
                new PlayerDisplayListener(this, playerDataManager, tabListManager, nameTagManager), this);

        getLogger().info("§a✓ Event listeners registered");
    }

    /**
     * Registers all commands.
     */
    private void registerCommands() {
        getLogger().info("§eRegistering commands...");

        RankCommand rankCommand = new RankCommand(this, rankManager, playerDataManager);
        // The rank command must be declared in the plugin descriptor, since getCommand returns
        // null for an undeclared name.
        getCommand("rank").setExecutor(rankCommand);
        getCommand("rank").setTabCompleter(rankCommand);

        getLogger().info("§a✓ Commands registered");
    }

    /**
     * Registers integrations with other plugins.
     */
    private void registerIntegrations() {
        // PlaceholderAPI integration
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The expansion is registered only when a plugin named PlaceholderAPI is loaded,
            // keeping that integration optional.
            new PlaceholderExpansion(this, playerDataManager).register();
            getLogger().info("§a✓ PlaceholderAPI integration enabled");
        }
    }

    /**
     * Removes expired ranks once a minute, off the server thread. When any were removed, online
     * players' permissions, tab-list names and name tags are refreshed on the server thread.
     */
    private void scheduleExpiryCleanup() {
        // Delay and period are both 1200 ticks, one minute at the usual 20 ticks per second, so
        // the first sweep runs a minute after enabling. The thenAccept callback runs on whatever
        // thread completes the cleanup future, hence the runTask hop back to the server thread
        // before players are touched.
        getServer().getScheduler().runTaskTimerAsynchronously(this, () ->
                playerDataManager.cleanupExpiredRanks().thenAccept(removed -> {
                    // A count of zero skips the refresh, so a minute with nothing expired causes
                    // no player updates.
                    if (removed > 0) {
                        getServer().getScheduler().runTask(this, this::refreshOnlinePlayers);
                    }
                }), 1200L, 1200L);
    }

    /**
     * Reapplies the permissions and display of every online player from their cached data.
     */
    private void refreshOnlinePlayers() {
        // Only players with cached data get their permissions reapplied; players without it are
        // skipped here but still have their tab-list and name-tag entries updated below.
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());
            if (data != null) {
                permissionHandler.refreshPermissions(player, data);
            }
        }
        tabListManager.updateAllPlayers();
        nameTagManager.updateAllPlayers();
    }

    /**
     * Disables the plugin with a message.
     *
     * @param reason the reason for disabling
     */
    private void disablePlugin(String reason) {
        getLogger().severe("§c" + reason);
        getLogger().severe("§c✗ WelteTra failed to load - Disabling plugin");
        // After this, onEnable returns immediately, leaving later fields null, which onDisable
        // tolerates.
        Bukkit.getPluginManager().disablePlugin(this);
    }

    /**
     * Logs the plugin header.
     */
    private void logHeader() {
        getLogger().info("§e╔════════════════════════════════════╗");
        getLogger().info("§e║    §6WelteTra §ev1.0.0         §e║");
        getLogger().info("§e║    §7Advanced Rank Management      §e║");
        getLogger().info("§e╚════════════════════════════════════╝");
    }

    // Getters

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public DatabaseAdapter getDatabaseAdapter() {
        return databaseAdapter;
    }

    public IPermissionHandler getPermissionHandler() {
        return permissionHandler;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public TabListManager getTabListManager() {
        return tabListManager;
    }

    public NameTagManager getNameTagManager() {
        return nameTagManager;
    }
}
