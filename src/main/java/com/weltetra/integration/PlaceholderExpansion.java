package com.weltetra.integration;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ultimate Ranks Plugin - PlaceholderAPI Integration
 * <p>
 * Provides placeholders for use in other plugins via PlaceholderAPI.
 *
 * Available Placeholders:
 * - %weltetra_prefix% - Player's active rank prefix
 * - %weltetra_suffix% - Player's active rank suffix
 * - %weltetra_rank_displayname% / %weltetra_displayname% - Active rank display name
 * - %weltetra_rank_id% / %weltetra_id% - Active rank ID
 * - %weltetra_rank_weight% / %weltetra_weight% - Active rank weight
 * - %weltetra_total_ranks% / %weltetra_ranks% - Total number of ranks player owns
 */
public class PlaceholderExpansion extends me.clip.placeholderapi.expansion.PlaceholderExpansion {

    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;

    public PlaceholderExpansion(@NotNull WelteTraPlugin plugin, @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        // This identifier is the prefix of every placeholder, as in %weltetra_prefix%.
        return "weltetra";
    }

    @NotNull
    @Override
    public String getAuthor() {
        // List.toString yields a bracketed, comma-separated form such as "[A, B]".
        return plugin.getDescription().getAuthors().toString();
    }

    @NotNull
    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Nullable
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Offline players get null, which leaves the placeholder unresolved.
        if (player == null || !player.isOnline()) {
            return null;
        }

        PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());
        if (data == null) {
            return null;
        }

        String activeRankId = data.getActiveRankId();
        if (activeRankId == null) {
            // With no active rank, only total_ranks has a value: the number of ranks owned.
            boolean totalRanks = params.equalsIgnoreCase("total_ranks") || params.equalsIgnoreCase("ranks");
            return totalRanks ? String.valueOf(data.getOwnedRankIds().size()) : null;
        }

        Rank activeRank = plugin.getRankManager().getRank(activeRankId);
        // An active rank id that no longer maps to a rank also yields null.
        if (activeRank == null) {
            return null;
        }

        // Match placeholder parameters
        return switch (params.toLowerCase()) {
            // Parameters are lower-cased, so matching ignores case. Each paired name is an alias
            // for the same value.
            case "prefix" -> TextFormatter.toLegacy(activeRank.prefix());
            case "suffix" -> TextFormatter.toLegacy(activeRank.suffix());
            case "rank_displayname", "displayname" -> TextFormatter.toLegacy(activeRank.displayName());
            case "rank_id", "id" -> activeRank.id();
            case "rank_weight", "weight" -> String.valueOf(activeRank.weight());
            case "total_ranks", "ranks" -> String.valueOf(data.getOwnedRankIds().size());
            default -> null;
        };
    }
}
