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
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.jetbrains.annotations.NotNull;

/**
 * Manages player name tags (above-head display) via scoreboard teams.
 * Each rank gets a team with the appropriate prefix/suffix.
 */
public class NameTagManager {

    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;
    private final RankManager rankManager;

    // Track which team each player is in
    private final Map<UUID, String> playerTeams = new HashMap<>();

    /**
     * Creates a new NameTagManager.
     *
     * @param plugin            The plugin instance
     * @param playerDataManager The player data manager
     * @param rankManager       The rank manager
     */
    public NameTagManager(@NotNull WelteTraPlugin plugin,
                          @NotNull PlayerDataManager playerDataManager,
                          @NotNull RankManager rankManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        this.rankManager = rankManager;
    }

    /**
     * Updates a player's name tag display.
     *
     * @param player The player to update
     */
    public void updatePlayer(@NotNull Player player) {
        PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());
        if (data == null || data.getActiveRankId() == null) {
            // A player with no cached data or no active rank is taken out of any team this manager
            // put them in.
            removeFromTeam(player);
            return;
        }

        Rank activeRank = rankManager.getRank(data.getActiveRankId());
        if (activeRank == null) {
            // An active rank id that no longer exists after a reload is treated like having no
            // rank.
            removeFromTeam(player);
            return;
        }

        // Get or create team for this rank
        Team team = getOrCreateTeam(activeRank);

        // Remove from old team
        removeFromTeam(player);

        // Add to new team
        team.addEntity(player);
        // The team name is remembered so the next update or quit can take the player out of it.
        // This map is the only record of membership kept here.
        playerTeams.put(player.getUniqueId(), team.getName());

        plugin.getLogger().fine("Updated name tag for " + player.getName() + " with rank: " + activeRank.id());
    }

    /**
     * Gets or creates a team for a rank.
     *
     * @param rank The rank
     * @return The team
     */
    @NotNull
    private Team getOrCreateTeam(@NotNull Rank rank) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        // Team name based on weight (for sorting) and rank ID
        String teamName = String.format("ur_%04d_%s", 10000 - rank.weight(), rank.id().substring(0, Math.min(rank.id().length(), 10)));

        // The name is ur_, then 10000 minus the weight zero-padded to four digits, then the first
        // ten id characters, so higher weights sort first. Weight 10 gives ur_9990_vip and weight
        // 1 gives ur_9999_default. Ranks with equal weight and the same first ten id characters
        // share one team.
        Team team = scoreboard.getTeam(teamName);
        // setupTeam runs for existing teams too, so prefix, suffix and option changes after a
        // reload reach teams already on the scoreboard.
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            setupTeam(team, rank);
        } else {
            // Update existing team
            setupTeam(team, rank);
        }

        return team;
    }

    /**
     * Sets up a team with the rank's prefix and suffix.
     *
     * @param team The team
     * @param rank The rank
     */
    private void setupTeam(@NotNull Team team, @NotNull Rank rank) {
        // Set prefix and suffix using Adventure Component API
        Component prefix = TextFormatter.parse(rank.prefix());
        team.prefix(prefix);

        Component suffix = TextFormatter.parse(rank.suffix());
        team.suffix(suffix);

        // Team options
        team.setAllowFriendlyFire(plugin.getConfig().getBoolean("nametag.friendly-fire", true));
        team.setCanSeeFriendlyInvisibles(true);

        // Name visibility setting from config
        String visibilityStr = plugin.getConfig().getString("nametag.visibility", "ALWAYS");
        try {
            Team.OptionStatus visibility =
                    Team.OptionStatus.valueOf(visibilityStr);
            // valueOf is case-sensitive and must match a constant name such as ALWAYS or NEVER;
            // anything else falls back to ALWAYS.
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, visibility);
        } catch (IllegalArgumentException e) {
            team.setOption(Team.Option.NAME_TAG_VISIBILITY,
                    Team.OptionStatus.ALWAYS);
        }

        // Collision rule from config
        String collisionStr = plugin.getConfig().getString("nametag.collision", "ALWAYS");
        try {
            Team.OptionStatus collision =
                    Team.OptionStatus.valueOf(collisionStr);
            // Same rule as visibility: an unknown value falls back to ALWAYS.
            team.setOption(Team.Option.COLLISION_RULE, collision);
        } catch (IllegalArgumentException e) {
            team.setOption(Team.Option.COLLISION_RULE,
                    Team.OptionStatus.ALWAYS);
        }
    }

    /**
     * Removes a player from their current team.
     *
     * @param player The player
     */
    private void removeFromTeam(@NotNull Player player) {
        // The map entry is removed first, so a second call does nothing. A team that was already
        // unregistered is skipped.
        String currentTeam = playerTeams.remove(player.getUniqueId());
        if (currentTeam != null) {
            Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
            Team team = scoreboard.getTeam(currentTeam);
            if (team != null) {
                team.removeEntity(player);
            }
        }
    }

    /**
     * Updates name tags for all online players.
     */
    public void updateAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }

    /**
     * Removes a player's name tag.
     *
     * @param player The player
     */
    public void removePlayer(@NotNull Player player) {
        removeFromTeam(player);
    }

    /**
     * Cleans up all name tag teams.
     */
    public void cleanup() {
        // Unregisters every team on the main scoreboard whose name starts with ur_, not only those
        // recorded in playerTeams, then forgets all memberships.
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

        // Remove all our teams
        scoreboard.getTeams().stream()
                .filter(team -> team.getName().startsWith("ur_"))
                .forEach(Team::unregister);

        playerTeams.clear();
    }
}
