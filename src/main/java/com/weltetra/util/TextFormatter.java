package com.weltetra.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the MiniMessage text of ranks.yml and config.yml into Adventure components.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * Parses MiniMessage text, such as {@code <gradient:yellow:gold>[VIP] }, into a component.
     *
     * @param text the MiniMessage text
     * @return the parsed component
     */
    @NotNull
    public static Component parse(@NotNull String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    /**
     * Parses MiniMessage text and gives it back as a legacy section-sign string.
     *
     * @param text the MiniMessage text
     * @return the same text with section-sign colour codes
     */
    @NotNull
    public static String toLegacy(@NotNull String text) {
        return LegacyComponentSerializer.legacySection().serialize(parse(text));
    }
}
