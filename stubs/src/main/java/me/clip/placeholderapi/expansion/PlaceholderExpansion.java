// Stand-in of PlaceholderAPI's expansion base class, for this project's stand-in server only:
// PlaceholderAPI is not served here. Just the members WelteTra's expansion overrides, and register.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import standin.PlaceholderApiStandIn;

/**
 * Resolves the placeholders %identifier_params% for one identifier.
 */
public abstract class PlaceholderExpansion {

    /** @return the identifier, the part of a placeholder before the first underscore */
    @NotNull
    public abstract String getIdentifier();

    /** @return the expansion's author */
    @NotNull
    public abstract String getAuthor();

    /** @return the expansion's version */
    @NotNull
    public abstract String getVersion();

    /** @return whether the expansion stays registered across reloads */
    public boolean persist() {
        return false;
    }

    /**
     * Resolves one placeholder.
     *
     * @param player the player, or null
     * @param params the text after the identifier and its underscore
     * @return the value, or null to leave the placeholder as it is
     */
    @Nullable
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        return null;
    }

    /**
     * Registers this expansion with the PlaceholderAPI stand-in.
     *
     * @return true if registered
     */
    public boolean register() {
        return PlaceholderApiStandIn.register(this);
    }
}
