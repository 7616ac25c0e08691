package com.weltetra.model;

import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a rank in the WelteTra system.
 * This is an immutable record that stores all metadata for a rank.
 *
 * @param id the unique identifier for this rank
 * @param weight the priority weight (higher = more important)
 * @param displayName the display name shown to players
 * @param prefix the chat prefix for this rank
 * @param suffix the chat suffix for this rank
 * @param permissions the list of permissions granted by this rank
 * @param guiIcon the material to use for this rank in the GUI
 * @param customModelData the custom model data for this rank's item (0 = none)
 */
public record Rank(
        @NotNull String id,
        int weight,
        @NotNull String displayName,
        @NotNull String prefix,
        @NotNull String suffix,
        @NotNull List<String> permissions,
        @NotNull Material guiIcon,
        int customModelData
) {
    /**
     * Compact constructor with validation.
     */
    public Rank {
        // Only reference fields are checked; weight and customModelData accept any int, including
        // negatives.
        Objects.requireNonNull(id, "Rank ID cannot be null");
        Objects.requireNonNull(displayName, "Display name cannot be null");
        Objects.requireNonNull(prefix, "Prefix cannot be null");
        Objects.requireNonNull(suffix, "Suffix cannot be null");
        Objects.requireNonNull(permissions, "Permissions list cannot be null");
        Objects.requireNonNull(guiIcon, "GUI icon cannot be null");

        // Empty and whitespace-only IDs are rejected. IDs are not trimmed, so " vip" is accepted
        // and differs from "vip".
        if (id.isBlank()) {
            throw new IllegalArgumentException("Rank ID cannot be blank");
        }

        // Make permissions list immutable
        permissions = List.copyOf(permissions);
    }

    /**
     * Checks if this rank has a specific permission.
     *
     * @param permission the permission to check
     * @return true if the rank has this permission
     */
    public boolean hasPermission(@NotNull String permission) {
        // This is an exact string match. Wildcards are not expanded, and an entry starting with
        // "-" matches only that literal text.
        return permissions.contains(permission);
    }

    /**
     * Gets the formatted prefix with proper spacing.
     *
     * @return the prefix with a trailing space if not empty
     */
    @NotNull
    public String getFormattedPrefix() {
        // For example, "[VIP]" becomes "[VIP] ", while an empty prefix stays empty so no stray
        // space appears.
        return prefix.isEmpty() ? "" : prefix + " ";
    }

    /**
     * Gets the formatted suffix with proper spacing.
     *
     * @return the suffix with a leading space if not empty
     */
    @NotNull
    public String getFormattedSuffix() {
        return suffix.isEmpty() ? "" : " " + suffix;
    }

    /**
     * Compares this rank to another for sorting by weight, highest weight first.
     *
     * @param other the other rank
     * @return comparison result (negative if this rank has the higher weight, 0 if equal, positive if lower)
     */
    public int compareTo(@NotNull Rank other) {
        // The arguments are swapped to sort in descending order. For weights 10 and 5, compare(5,
        // 10) is -1, so the weight-10 rank sorts first. Rank does not implement Comparable; pass
        // Rank::compareTo as a comparator.
        return Integer.compare(other.weight, this.weight);  // Descending order
    }

    /**
     * Builder for creating Rank instances with validation.
     */
    public static class Builder {
        /**
         * id has no default. Calling build() without id(), or with any null setter argument,
         * throws NullPointerException from the compact constructor.
         */
        private String id;
        private int weight = 0;
        private String displayName = "";
        private String prefix = "";
        private String suffix = "";
        /**
         * Defaults give an empty permission list and a PAPER icon with no custom model data.
         */
        private List<String> permissions = List.of();
        private Material guiIcon = Material.PAPER;
        private int customModelData = 0;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder suffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder permissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder guiIcon(Material guiIcon) {
            this.guiIcon = guiIcon;
            return this;
        }

        public Builder customModelData(int customModelData) {
            this.customModelData = customModelData;
            return this;
        }

        public Rank build() {
            return new Rank(id, weight, displayName, prefix, suffix, permissions, guiIcon, customModelData);
        }
    }
}
