package com.weltetra.gui;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.model.RankState;
import com.weltetra.util.TextFormatter;
import com.weltetra.util.TimeParser;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Ultimate Ranks GUI - Rank Selection Menu
 * <p>
 * Displays all ranks in a 6-row inventory with borders, rank items styled by
 * state,
 * and pagination support.
 */
public class RankMenu implements InventoryHolder {

    /**
     * Key under which each rank item carries its rank id, written in createRankItem.
     */
    public static final NamespacedKey RANK_ID_KEY = new NamespacedKey("weltetra", "rank_id");

    private final WelteTraPlugin plugin;
    private final Player player;
    private final PlayerDataManager playerDataManager;
    private final RankManager rankManager;

    private final ClickHandler clickHandler;

    private Inventory inventory;
    private int currentPage = 0;
    private List<Rank> allRanks;

    // GUI layout constants
    private static final int ROWS = 6;
    /**
     * Must equal RANK_SLOTS.length. addRankItems still stops at the end of RANK_SLOTS if the two
     * drift apart.
     */
    private static final int ITEMS_PER_PAGE = 28; // 4 inner rows of 7 slots
    /**
     * The inner seven columns of rows 1 to 4 in a 9-wide grid, e.g. 10 is row 1, column 1. None of
     * these fall on the border columns 0 and 8 or rows 0 and 5.
     */
    private static final int[] RANK_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    // Navigation slots
    static final int PREVIOUS_PAGE_SLOT = 48;
    /**
     * These sit in the bottom border row (45 to 53). They show only because navigation is placed
     * after the border and overwrites those panes.
     */
    static final int NEXT_PAGE_SLOT = 50;
    static final int CLOSE_SLOT = 49;

    public RankMenu(@NotNull WelteTraPlugin plugin, @NotNull Player player) {
        this.plugin = plugin;
        this.player = player;
        this.playerDataManager = plugin.getPlayerDataManager();
        this.rankManager = plugin.getRankManager();
        // The rank list is taken once. refresh() does not reload it, so rank changes appear only
        // in a newly built menu.
        this.allRanks = rankManager.getRanksSortedByWeight();
        this.clickHandler = new ClickHandler(this);
        // The inventory must exist before it is populated.
        createInventory();
        populateInventory();
    }

    /**
     * Creates the inventory with the configured title.
     */
    private void createInventory() {
        String title = plugin.getConfig().getString("gui.menu-title", "<gradient:gold:yellow>My Ranks</gradient>");
        Component titleComponent = TextFormatter.parse(title);
        // This menu becomes the inventory's holder, so getHolder() on the inventory returns it.
        this.inventory = Bukkit.createInventory(this, ROWS * 9, titleComponent);
    }

    /**
     * Populates the inventory with borders, rank items, and navigation buttons.
     */
    private void populateInventory() {
        // Clearing first removes items from the previous page. This covers a last page with fewer
        // ranks and a previous-page or next-page button that no longer applies. The order matters:
        // navigation must come after the border.
        inventory.clear();

        // Add glass borders
        addBorder();

        // Add rank items for current page
        addRankItems();

        // Add navigation buttons
        addNavigationButtons();
    }

    /**
     * Adds a decorative border around the inventory edge.
     */
    private void addBorder() {
        ItemStack borderItem = new MenuBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name("<gray>")
                .build();

        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, borderItem);
            // 45 + i is the bottom row, slots 45 to 53.
            inventory.setItem(45 + i, borderItem);
        }

        // Side columns (rows 1-4)
        for (int i = 1; i < 5; i++) {
            // Left and right columns, e.g. i = 1 gives slots 9 and 17.
            inventory.setItem(i * 9, borderItem);
            inventory.setItem(i * 9 + 8, borderItem);
        }
    }

    /**
     * Adds rank items to the middle portion of the menu.
     */
    private void addRankItems() {
        PlayerRankData playerData = playerDataManager.getCachedData(player.getUniqueId());
        // Without cached data the page shows only the border and navigation.
        if (playerData == null) {
            return;
        }

        int startIndex = currentPage * ITEMS_PER_PAGE;
        // E.g. 30 ranks on page 1: start 28, end 30, so two items.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, allRanks.size());

        for (int i = startIndex; i < endIndex; i++) {
            Rank rank = allRanks.get(i);
            int slotIndex = i - startIndex;

            if (slotIndex >= RANK_SLOTS.length) {
                break;
            }

            ItemStack rankItem = createRankItem(rank, playerData);
            inventory.setItem(RANK_SLOTS[slotIndex], rankItem);
        }
    }

    /**
     * Creates a rank item with appropriate icon and lore based on state.
     */
    @NotNull
    private ItemStack createRankItem(@NotNull Rank rank, @NotNull PlayerRankData playerData) {
        RankState state = RankState.determine(rank.id(), playerData);

        MenuBuilder builder = new MenuBuilder(getRankMaterial(rank, state))
                .name(rank.displayName())
                .customModelData(rank.customModelData())
                .glowing(state == RankState.ACTIVE);

        // Add state-specific lore
        List<String> lore = new ArrayList<>();
        lore.add("");

        switch (state) {
            case ACTIVE:
                lore.add("<green>✓ Currently Equipped</green>");
                lore.add("");
                lore.add("<gray>This is your active rank.");
                break;

            case OWNED:
                lore.add("<yellow>→ Click to Equip</yellow>");
                lore.add("");
                lore.add("<gray>You own this rank.");
                Long expiration = playerData.getExpiration(rank.id());
                // A null or non-positive expiration is shown as permanent.
                if (expiration != null && expiration > 0) {
                    String timeRemaining = TimeParser.formatTimeRemaining(expiration);
                    lore.add("<gray>Expires in: <yellow>" + timeRemaining + "</yellow>");
                } else {
                    lore.add("<gray>Duration: <green>Permanent</green>");
                }
                break;

            case LOCKED:
                lore.add("<red>✗ Locked</red>");
                lore.add("");
                lore.add("<gray>You don't have access to this rank.");
                break;
        }

        lore.add("");
        lore.add("<dark_gray>Weight: " + rank.weight() + "</dark_gray>");

        builder.addLore(lore);

        return builder.buildWithData(RANK_ID_KEY, rank.id());
    }

    /**
     * Gets the appropriate material for a rank based on its state.
     */
    @NotNull
    private Material getRankMaterial(@NotNull Rank rank, @NotNull RankState state) {
        // Use custom icon by default, but override based on state
        if (state == RankState.LOCKED) {
            // Locked ranks always show a barrier, whatever their configured icon.
            return Material.BARRIER;
        }
        return rank.guiIcon();
    }

    /**
     * Adds navigation buttons (previous, next, close).
     */
    private void addNavigationButtons() {
        // Previous page button
        if (currentPage > 0) {
            ItemStack previousButton = new MenuBuilder(Material.ARROW)
                    .name("<yellow>← Previous Page</yellow>")
                    .addLore("<gray>Page " + (currentPage) + "/" + (getMaxPage() + 1))
                    .build();
            inventory.setItem(PREVIOUS_PAGE_SLOT, previousButton);
        }

        // Next page button
        if (hasNextPage()) {
            ItemStack nextButton = new MenuBuilder(Material.ARROW)
                    .name("<yellow>Next Page →</yellow>")
                    .addLore("<gray>Page " + (currentPage + 2) + "/" + (getMaxPage() + 1))
                    .build();
            inventory.setItem(NEXT_PAGE_SLOT, nextButton);
        }

        // Close button
        ItemStack closeButton = new MenuBuilder(Material.BARRIER)
                .name("<red>Close</red>")
                .addLore("<gray>Click to close this menu")
                .build();
        inventory.setItem(CLOSE_SLOT, closeButton);
    }

    /**
     * Checks if there is a next page.
     */
    private boolean hasNextPage() {
        // E.g. exactly 28 ranks on page 0: 28 < 28 is false, so there is no next page.
        return ((currentPage + 1) * ITEMS_PER_PAGE) < allRanks.size();
    }

    /**
     * Gets the maximum page number.
     */
    private int getMaxPage() {
        // E.g. 29 ranks: ceil(29 / 28) - 1 = 1. With no ranks it returns -1, but then no page
        // button is shown.
        return (int) Math.ceil((double) allRanks.size() / ITEMS_PER_PAGE) - 1;
    }

    /**
     * Goes to the next page.
     */
    public void nextPage() {
        // ClickHandler calls this whether or not the button is shown. The check keeps currentPage
        // at or below the last page.
        if (hasNextPage()) {
            currentPage++;
            refresh();
        }
    }

    /**
     * Goes to the previous page.
     */
    public void previousPage() {
        // Keeps currentPage from going below zero.
        if (currentPage > 0) {
            currentPage--;
            refresh();
        }
    }

    /**
     * Refreshes the inventory display.
     */
    public void refresh() {
        // This rebuilds the same inventory in place, so an already open view updates without
        // reopening.
        populateInventory();
    }

    /**
     * Opens this menu for the player.
     */
    public void open() {
        player.openInventory(inventory);
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @NotNull
    public Player getPlayer() {
        return player;
    }

    /**
     * Gets the handler of this menu's navigation buttons.
     *
     * @return the click handler
     */
    @NotNull
    public ClickHandler getClickHandler() {
        return clickHandler;
    }
}
