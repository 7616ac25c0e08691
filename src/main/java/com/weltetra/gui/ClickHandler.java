package com.weltetra.gui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Handles inventory click events for the rank menu.
 */
public class ClickHandler {

    private final RankMenu menu;
    private final Player player;

    /**
     * The player is read once from the menu here, so every click is handled for the player the
     * menu was built for.
     */
    public ClickHandler(@NotNull RankMenu menu) {
        this.menu = menu;
        this.player = menu.getPlayer();
    }

    /**
     * Handles a click at the specified slot.
     *
     * @param slot The clicked slot
     * @param clickType The type of click
     * @param item The clicked item
     */
    public void handleClick(int slot, @NotNull ClickType clickType, @NotNull ItemStack item) {
        // Handle navigation buttons
        if (slot == RankMenu.PREVIOUS_PAGE_SLOT) {
            // Any other slot does nothing. Page bounds are checked inside the menu's paging
            // methods, not here.
            menu.previousPage();
            return;
        }

        if (slot == RankMenu.NEXT_PAGE_SLOT) {
            menu.nextPage();
            return;
        }

        if (slot == RankMenu.CLOSE_SLOT) {
            player.closeInventory();
            return;
        }
    }

    /**
     * Runs an action on the server thread after the given number of ticks.
     *
     * @param action the action to run
     * @param delayTicks the delay in ticks
     */
    public static void executeDelayed(@NotNull Runnable action, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(Bukkit.getPluginManager().getPlugin("WelteTra"), action, delayTicks);
    }
}
