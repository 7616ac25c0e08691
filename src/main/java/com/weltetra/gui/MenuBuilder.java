package com.weltetra.gui;

import com.weltetra.model.RankState;
import com.weltetra.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the menu's items from MiniMessage names and lore.
 */
public class MenuBuilder {

    private final Material material;
    private Component name;
    private final List<Component> lore = new ArrayList<>();
    private int customModelData = 0;
    private boolean glowing = false;

    /**
     * Starts an item of the given material.
     *
     * @param material the item's material
     */
    public MenuBuilder(@NotNull Material material) {
        this.material = material;
    }

    /**
     * Sets the display name.
     *
     * @param name MiniMessage text
     * @return this builder
     */
    @NotNull
    public MenuBuilder name(@NotNull String name) {
        this.name = plain(name);
        return this;
    }

    /**
     * Adds one lore line.
     *
     * @param line MiniMessage text
     * @return this builder
     */
    @NotNull
    public MenuBuilder addLore(@NotNull String line) {
        lore.add(plain(line));
        return this;
    }

    /**
     * Adds several lore lines in order.
     *
     * @param lines MiniMessage text, one line each
     * @return this builder
     */
    @NotNull
    public MenuBuilder addLore(@NotNull List<String> lines) {
        lines.forEach(this::addLore);
        return this;
    }

    /**
     * Sets the custom model data; 0 means none.
     *
     * @param customModelData the custom model data
     * @return this builder
     */
    @NotNull
    public MenuBuilder customModelData(int customModelData) {
        this.customModelData = customModelData;
        return this;
    }

    /**
     * Gives the item the hidden-enchantment glint of an active rank.
     *
     * @param glowing whether the item glows
     * @return this builder
     */
    @NotNull
    public MenuBuilder glowing(boolean glowing) {
        this.glowing = glowing;
        return this;
    }

    /**
     * Builds the item.
     *
     * @return the new item
     */
    @NotNull
    public ItemStack build() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (name != null) {
            meta.displayName(name);
        }
        if (!lore.isEmpty()) {
            meta.lore(new ArrayList<>(lore));
        }
        if (customModelData != 0) {
            meta.setCustomModelData(customModelData);
        }
        item.setItemMeta(meta);

        if (glowing) {
            RankState.ACTIVE.applyTo(item);
        }
        return item;
    }

    /**
     * Builds the item and stores a string in its persistent data, as the rank id under
     * {@link RankMenu#RANK_ID_KEY}.
     *
     * @param key   the key to store under
     * @param value the string to store
     * @return the new item
     */
    @NotNull
    public ItemStack buildWithData(@NotNull NamespacedKey key, @NotNull String value) {
        ItemStack item = build();
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Item text is shown in italics unless it says otherwise.
     */
    @NotNull
    private static Component plain(@NotNull String text) {
        return TextFormatter.parse(text).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
