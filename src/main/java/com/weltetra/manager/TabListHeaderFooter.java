package com.weltetra.manager;

import com.weltetra.WelteTraPlugin;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Manages the tab list header and footer display.
 */
public class TabListHeaderFooter {

    private final WelteTraPlugin plugin;

    /**
     * Creates a new TabListHeaderFooter manager.
     *
     * @param plugin The plugin instance
     */
    public TabListHeaderFooter(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Updates a player's header and footer.
     *
     * @param player The player to update
     */
    public void updatePlayer(@NotNull Player player) {
        // Get header/footer from config
        String headerText = plugin.getConfig().getString(
                "tablist.header",
                "<gradient:gold:yellow>Welcome to the Server!</gradient>");
        // Both strings are read on every call, so a config reload takes effect on the next update.
        // An absent key uses these built-in texts.
        String footerText = plugin.getConfig().getString(
                "tablist.footer",
                "<gray>Your rank: <green>%weltetra_rank_displayname%</gray>");

        // The rank placeholder becomes the player's active rank display name, or None.
        PlayerRankData data = plugin.getPlayerDataManager().getCachedData(player.getUniqueId());
        Rank rank = data == null || data.getActiveRankId() == null ? null
                : plugin.getRankManager().getRank(data.getActiveRankId());
        footerText = footerText.replace("%weltetra_rank_displayname%", rank != null ? rank.displayName() : "None");

        // Parse components
        Component header = TextFormatter.parse(headerText);
        Component footer = TextFormatter.parse(footerText);

        // Send header/footer to player
        player.sendPlayerListHeaderAndFooter(header, footer);
    }
}
