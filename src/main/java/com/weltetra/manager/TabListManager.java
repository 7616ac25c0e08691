package com.weltetra.manager;

import com.weltetra.WelteTraPlugin;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manages tab list display names showing player rank prefixes.
 */
public class TabListManager {

    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;
    private final RankManager rankManager;
    private final TabListHeaderFooter headerFooter;

    // Tab list names currently set for ranked players
    private final Map<UUID, Component> tabListNames = new HashMap<>();

    /**
     * Creates a new TabListManager.
     *
     * @param plugin            The plugin instance
     * @param playerDataManager The player data manager
     * @param rankManager       The rank manager
     */
    public TabListManager(@NotNull WelteTraPlugin plugin,
                          @NotNull PlayerDataManager playerDataManager,
                          @NotNull RankManager rankManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.rankManager = rankManager;
        this.headerFooter = new TabListHeaderFooter(plugin);
    }

    /**
     * Updates a player's tab list name to show their rank prefix.
     *
     * @param player The player to update
     */
    public void updatePlayer(@NotNull Player player) {
        // The configured header and footer go with every update, ranked or not.
        headerFooter.updatePlayer(player);

        PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());
        // No cached data or no active rank resets the visible name to the plain player name.
        if (data == null || data.getActiveRankId() == null) {
            // Reset to default if no rank
            setDefaultTabList(player);
            return;
        }

        Rank activeRank = rankManager.getRank(data.getActiveRankId());
        if (activeRank == null) {
            // A rank id missing after a reload is handled the same way.
            setDefaultTabList(player);
            return;
        }

        // Build tab list name with prefix
        Component tabName = buildTabListName(player, activeRank);

        // Set the player's list name
        player.playerListName(tabName);
        // Only ranked players are stored here. setDefaultTabList removes the entry, and
        // getTabListName falls back to the plain name.
        tabListNames.put(player.getUniqueId(), tabName);

        plugin.getLogger().fine("Updated tab list for " + player.getName() + " with rank: " + activeRank.id());
    }

    /**
     * Builds the tab list name with rank prefix.
     *
     * @param player The player
     * @param rank   The rank
     * @return The formatted component
     */
    @NotNull
    private Component buildTabListName(@NotNull Player player, @NotNull Rank rank) {
        // Only three layouts come out of the format. Prefix then name is used when both {prefix}
        // and {player} appear. Name then suffix is used when {player}{suffix} appears without
        // {prefix}. Prefix then name is used otherwise, and other text in the format is not used.
        String format = plugin.getConfig().getString("tablist.format", "{prefix}{player}");

        Component prefix = TextFormatter.parse(rank.prefix());
        Component playerName = Component.text(player.getName());

        // Pick the layout from the configured format
        if (format.contains("{prefix}") && format.contains("{player}")) {
            return prefix.append(playerName);
        } else if (format.contains("{player}{suffix}")) {
            Component suffix = TextFormatter.parse(rank.suffix());
            return playerName.append(suffix);
        } else {
            return prefix.append(playerName);
        }
    }

    /**
     * Resets a player's tab list name to default.
     *
     * @param player The player
     */
    private void setDefaultTabList(@NotNull Player player) {
        player.playerListName(Component.text(player.getName()));
        tabListNames.remove(player.getUniqueId());
    }

    /**
     * Updates tab list for all online players.
     */
    public void updateAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }

    /**
     * Removes a player from the tab list cache.
     *
     * @param player The player
     */
    public void removePlayer(@NotNull Player player) {
        // Only the stored component is dropped; the player's list name is not reset.
        tabListNames.remove(player.getUniqueId());
    }

    /**
     * Gets the tab list name for a player.
     *
     * @param player The player
     * @return The tab list name component, or default if not found
     */
    @NotNull
    public Component getTabListName(@NotNull Player player) {
        return tabListNames.getOrDefault(player.getUniqueId(), Component.text(player.getName()));
    }
}
