/*
 * Handles clicks in the rank menu. Any click while an inventory held by RankMenu is open is
 * cancelled, and the clicked item's stored rank id then decides what happens. Items without an id
 * go to the menu's own click handler. Rank items are judged by RankState against the player's
 * cached data: locked or already active ranks are refused, and owned ranks are equipped
 * asynchronously. After a successful equip, the menu is refreshed and the player's permissions,
 * tab list and name tag are updated.
 */
package com.weltetra.listener;

import com.weltetra.WelteTraPlugin;
import com.weltetra.gui.RankMenu;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.model.RankState;
import com.weltetra.util.TextFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Handles GUI click events for the rank selection menu.
 */
public class GuiListener implements Listener {
    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;

    public GuiListener(@NotNull WelteTraPlugin plugin, @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof RankMenu)) {
            return;
        }

        // Cancelled before any other check, so no click can move items while the menu is open,
        // including clicks in the player's own inventory below it or by non-players.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // An empty slot yields null or an item without meta, and such clicks are ignored after
        // cancelling.
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || !clickedItem.hasItemMeta()) {
            return;
        }

        ItemMeta meta = clickedItem.getItemMeta();
        // Items without a stored rank id are the navigation buttons and border, handled by the
        // menu's click handler.
        String rankId = meta.getPersistentDataContainer()
                .get(RankMenu.RANK_ID_KEY, PersistentDataType.STRING);

        if (rankId == null) {
            ((RankMenu) event.getInventory().getHolder()).getClickHandler()
                    .handleClick(event.getRawSlot(), event.getClick(), clickedItem);
            return;
        }

        // Without cached data no state can be worked out, so the menu is closed after the error
        // message.
        PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());
        if (data == null) {
            player.sendMessage(Component.text("Failed to load your rank data.")
                    .color(NamedTextColor.RED));
            player.closeInventory();
            return;
        }

        // The state comes only from the rank id and the cached data; a state not listed below
        // reaches default and does nothing.
        RankState state = RankState.determine(rankId, data);

        switch (state) {
            case LOCKED:
                player.sendMessage(Component.text("You don't have access to this rank!")
                        .color(NamedTextColor.RED));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                break;

            case OWNED:
                // Feedback waits for the future and runs on the main thread; false reports failure,
                // while success with a rank id the manager no longer knows sends nothing.
                playerDataManager.setActiveRank(player.getUniqueId(), rankId).thenAcceptAsync(success -> {
                    if (success) {
                        Rank rank = plugin.getRankManager().getRank(rankId);
                        if (rank != null) {
                            Component message = Component.text("Equipped rank: ")
                                    .color(NamedTextColor.GREEN)
                                    .append(TextFormatter.parse(rank.displayName()));
                            player.sendMessage(message);
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);

                            // Refresh the open menu on the main thread
                            plugin.getServer().getScheduler().runTask(plugin, () -> {
                                InventoryHolder holder = event.getInventory().getHolder();
                                if (holder instanceof RankMenu) {
                                    ((RankMenu) holder).refresh();
                                }
                            });

                            // The data is read again from the cache instead of reusing the copy
                            // fetched before the click; these updates run in this callback, before
                            // the menu refresh scheduled above, and are skipped if the entry is
                            // gone.
                            PlayerRankData updatedData = playerDataManager.getCachedData(player.getUniqueId());
                            if (updatedData != null) {
                                plugin.getPermissionHandler().refreshPermissions(player, updatedData);
                                plugin.getTabListManager().updatePlayer(player);
                                plugin.getNameTagManager().updatePlayer(player);
                            }
                        }
                    } else {
                        player.sendMessage(Component.text("Failed to equip rank.")
                                .color(NamedTextColor.RED));
                    }
                }, runnable -> plugin.getServer().getScheduler().runTask(plugin, runnable));
                break;

            case ACTIVE:
                // ACTIVE and LOCKED both play the refusal sound; only OWNED changes anything.
                player.sendMessage(Component.text("This rank is already equipped!")
                        .color(NamedTextColor.YELLOW));
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                break;

            default:
                break;
        }
    }
}
