package com.weltetra.manager;

import com.weltetra.WelteTraPlugin;
import com.weltetra.model.Rank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all rank definitions and provides access to them.
 */
public class RankManager {

    private final WelteTraPlugin plugin;
    private final ConfigManager configManager;
    /**
     * Keys are lower-cased rank ids, while Rank.id keeps the case written in ranks.yml.
     */
    private final Map<String, Rank> ranks = new ConcurrentHashMap<>();

    /**
     * Creates a new RankManager.
     *
     * @param plugin        The plugin instance
     * @param configManager The config manager
     */
    public RankManager(@NotNull WelteTraPlugin plugin, @NotNull ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Loads all ranks from ranks.yml.
     */
    public void loadRanks() {
        // The map is emptied before it is refilled, so lookups from other threads during a reload
        // can see no ranks or only some.
        ranks.clear();

        ConfigurationSection ranksSection = configManager.getRanksConfig().getConfigurationSection("ranks");
        if (ranksSection == null) {
            plugin.getLogger().warning("No ranks found in ranks.yml");
            return;
        }

        // Only direct children of ranks are read. Ids that differ only in case collide, and the
        // later one replaces the earlier.
        for (String rankId : ranksSection.getKeys(false)) {
            try {
                // A child that is a plain value rather than a section gives null and is skipped
                // silently. Any exception skips only that rank.
                Rank rank = loadRank(rankId, ranksSection.getConfigurationSection(rankId));
                if (rank != null) {
                    // Keys are stored lower-case to match the lookups below
                    ranks.put(rankId.toLowerCase(), rank);
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load rank '" + rankId + "': " + e.getMessage());
            }
        }

        plugin.getLogger().info("Loaded " + ranks.size() + " ranks");
    }

    /**
     * Loads a single rank from configuration.
     *
     * @param rankId  The rank ID
     * @param section The configuration section
     * @return The loaded rank, or null if invalid
     */
    @Nullable
    private Rank loadRank(@NotNull String rankId, @Nullable ConfigurationSection section) {
        if (section == null) {
            return null;
        }

        // Missing keys fall back to weight 0, the id as display name, and an empty prefix, suffix
        // and permission list.
        int weight = section.getInt("weight", 0);
        String displayName = section.getString("display_name", rankId);
        String prefix = section.getString("prefix", "");
        String suffix = section.getString("suffix", "");
        List<String> permissions = section.getStringList("permissions");

        // Parse GUI icon
        String iconName = section.getString("gui_icon", "PAPER");
        Material guiIcon;
        try {
            // Icon names are matched upper-cased, so gold_ingot works. An unknown name falls back
            // to PAPER with a warning.
            guiIcon = Material.valueOf(iconName.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid material '" + iconName + "' for rank '" + rankId + "', using PAPER");
            guiIcon = Material.PAPER;
        }

        int customModelData = section.getInt("custom_model_data", 0);

        return new Rank.Builder()
                .id(rankId)
                .weight(weight)
                .displayName(displayName)
                .prefix(prefix)
                .suffix(suffix)
                .permissions(permissions)
                .guiIcon(guiIcon)
                .customModelData(customModelData)
                .build();
    }

    /**
     * Gets a rank by its ID.
     *
     * @param rankId The rank ID
     * @return The rank, or null if not found
     */
    @Nullable
    public Rank getRank(@NotNull String rankId) {
        return ranks.get(rankId.toLowerCase());
    }

    /**
     * Gets all loaded ranks.
     *
     * @return Collection of all ranks
     */
    @NotNull
    public Collection<Rank> getAllRanks() {
        return new ArrayList<>(ranks.values());
    }

    /**
     * Gets all rank IDs.
     *
     * @return Set of all rank IDs
     */
    @NotNull
    public Set<String> getRankIds() {
        // Returns a copy of the lower-cased keys.
        return new HashSet<>(ranks.keySet());
    }

    /**
     * Gets all ranks sorted by weight (descending).
     *
     * @return List of ranks sorted by weight
     */
    @NotNull
    public List<Rank> getRanksSortedByWeight() {
        // Highest weight comes first, and Integer.compare avoids subtraction overflow. Equal
        // weights come out in no fixed order.
        return ranks.values().stream()
                .sorted((r1, r2) -> Integer.compare(r2.weight(), r1.weight()))
                .collect(Collectors.toList());
    }

    /**
     * Checks if a rank exists.
     *
     * @param rankId The rank ID
     * @return true if the rank exists
     */
    public boolean rankExists(@NotNull String rankId) {
        return ranks.containsKey(rankId.toLowerCase());
    }

    /**
     * Gets the default rank (lowest weight).
     *
     * @return The default rank, or null if no ranks loaded
     */
    @Nullable
    public Rank getDefaultRank() {
        // When several ranks share the lowest weight, which one is returned is not fixed.
        return ranks.values().stream()
                .min(Comparator.comparingInt(Rank::weight))
                .orElse(null);
    }

    /**
     * Gets the highest rank (highest weight).
     *
     * @return The highest rank, or null if no ranks loaded
     */
    @Nullable
    public Rank getHighestRank() {
        return ranks.values().stream()
                .max(Comparator.comparingInt(Rank::weight))
                .orElse(null);
    }

    /**
     * Reloads all ranks from configuration.
     */
    public void reload() {
        loadRanks();
    }

    /**
     * Gets the total number of loaded ranks.
     *
     * @return The rank count
     */
    public int getRankCount() {
        return ranks.size();
    }
}
