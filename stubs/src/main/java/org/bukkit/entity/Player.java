// Stand-in of the Paper API for WelteTra.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/** An online player. */
public interface Player extends Entity, OfflinePlayer {
    /** The name in the tab list. */
    Component playerListName();

    /** Sets the name in the tab list; null resets it to the player's name. */
    void playerListName(@Nullable Component name);

    /** Sets the tab-list header and footer. */
    @Override
    void sendPlayerListHeaderAndFooter(Component header, Component footer);

    /** Plays a sound to this player. */
    void playSound(Location location, Sound sound, float volume, float pitch);

    /** Adds an empty permission attachment owned by the plugin. */
    PermissionAttachment addAttachment(Plugin plugin);

    /** Removes an attachment added to this player. */
    void removeAttachment(PermissionAttachment attachment);

    /** Opens the inventory in place of any open one. */
    @Nullable InventoryView openInventory(Inventory inventory);

    /** Closes the open inventory. */
    void closeInventory();
}
