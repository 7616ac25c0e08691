/*
 * Rewrites chat on a Paper server. onChat checks a config switch, looks up the sender's cached
 * rank data and active rank, and then builds either a rank-based or a default layout. Both paths
 * build one Component and install it as the event's renderer. Config values are read on every
 * message, and the handler runs at HIGHEST priority and skips cancelled events.
 */
package com.weltetra.listener;

import com.weltetra.WelteTraPlugin;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;
import com.weltetra.model.PlayerRankData;
import com.weltetra.model.Rank;
import com.weltetra.util.TextFormatter;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Formats player chat messages based on their active rank.
 */
public class ChatListener implements Listener {
    private final WelteTraPlugin plugin;
    private final PlayerDataManager playerDataManager;
    private final RankManager rankManager;

    /**
     * Matches & followed by one code character: a digit, a to f, k to o, or r; group 1 is that
     * character, and uppercase letters are not matched, so &A stays literal.
     */
    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("&([0-9a-fk-or])");
    /**
     * Matches &# followed by exactly six hex digits in either case; group 1 is the digits.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    public ChatListener(@NotNull WelteTraPlugin plugin, @NotNull PlayerDataManager playerDataManager) {
        this.plugin = plugin;
        this.playerDataManager = playerDataManager;
        // The rank manager is fetched once here, so the plugin must have created it before this
        // listener is constructed.
        this.rankManager = plugin.getRankManager();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // A missing key counts as enabled; when disabled, the event is left untouched and the
        // server's normal chat rendering applies.
        if (!plugin.getConfig().getBoolean("chat.enabled", true)) {
            return;
        }

        Player player = event.getPlayer();
        PlayerRankData data = playerDataManager.getCachedData(player.getUniqueId());

        // Senders with no cached data or no active rank id get the default format instead.
        if (data == null || data.getActiveRankId() == null) {
            formatDefaultChat(event, player);
            return;
        }

        // An active rank id that the manager no longer resolves also falls back to the default
        // format rather than failing.
        Rank activeRank = rankManager.getRank(data.getActiveRankId());
        if (activeRank == null) {
            formatDefaultChat(event, player);
            return;
        }

        formatChatWithRank(event, player, activeRank);
    }

    private void formatChatWithRank(@NotNull AsyncChatEvent event, @NotNull Player player, @NotNull Rank rank) {
        String format = plugin.getConfig().getString("chat.format", "{prefix}{player}{suffix}: {message}");

        Component prefix = TextFormatter.parse(rank.prefix());
        Component suffix = TextFormatter.parse(rank.suffix());
        Component playerName = Component.text(player.getName());
        Component message = event.message();

        // Process color codes in message if enabled
        if (plugin.getConfig().getBoolean("chat.allow-colors", true) &&
                player.hasPermission("weltetra.chat.color")) {
            // Colour codes apply only when both the config flag (default true) and the permission
            // hold; otherwise the message component is used as sent.
            message = processColorCodes(message, player);
        }

        // Build the formatted message
        Component finalMessage = buildChatMessage(format, prefix, suffix, playerName, message, player);
        // The renderer ignores its arguments, so every viewer sees the same prebuilt component in
        // place of the normal rendering.
        event.renderer((source, sourceDisplayName, msg, viewer) -> finalMessage);
    }

    @NotNull
    private Component buildChatMessage(@NotNull String format, @NotNull Component prefix,
            @NotNull Component suffix, @NotNull Component playerName,
            @NotNull Component message, @NotNull Player player) {
        Component result = Component.empty();

        // Each {token} is swapped for a fixed marker so the scan below can match by prefix; a
        // marker word written literally in the config format is expanded the same way.
        format = format.replace("{prefix}", "PREFIX_PLACEHOLDER")
                .replace("{suffix}", "SUFFIX_PLACEHOLDER")
                .replace("{player}", "PLAYER_PLACEHOLDER")
                .replace("{message}", "MESSAGE_PLACEHOLDER");

        int i = 0;

        // Scans left to right: at a marker, its component is appended and the marker's length
        // skipped; any other character becomes its own text component. "{prefix}{player}:
        // {message}" yields prefix, name, ":", " ", message, and a repeated marker is appended
        // again.
        while (i < format.length()) {
            if (format.startsWith("PREFIX_PLACEHOLDER", i)) {
                result = result.append(prefix);
                i += "PREFIX_PLACEHOLDER".length();
            } else if (format.startsWith("SUFFIX_PLACEHOLDER", i)) {
                result = result.append(suffix);
                i += "SUFFIX_PLACEHOLDER".length();
            } else if (format.startsWith("PLAYER_PLACEHOLDER", i)) {
                // The name gets hover text and a click that suggests "/msg <name> " in the chat
                // box; this styling exists only in this layout, not in the default format.
                Component styledPlayerName = playerName
                        .hoverEvent(Component.text("Click to message " + player.getName()))
                        .clickEvent(ClickEvent.suggestCommand("/msg " + player.getName() + " "));
                result = result.append(styledPlayerName);
                i += "PLAYER_PLACEHOLDER".length();
            } else if (format.startsWith("MESSAGE_PLACEHOLDER", i)) {
                result = result.append(message);
                i += "MESSAGE_PLACEHOLDER".length();
            } else {
                // Literal characters are appended as plain text, so colour codes or tags written
                // outside the placeholders in chat.format are not interpreted.
                result = result.append(Component.text(String.valueOf(format.charAt(i))));
                i++;
            }
        }

        return result;
    }

    @NotNull
    private Component processColorCodes(@NotNull Component message, @NotNull Player player) {
        // The message is turned into §-coded legacy text so that & codes can be rewritten as §
        // codes and then parsed back into a component.
        String messageText = LegacyComponentSerializer.legacySection().serialize(message);

        // Process hex colors if player has permission
        if (player.hasPermission("weltetra.chat.hex")) {
            // Each &#RRGGBB becomes §x plus one §-prefixed digit per hex character, e.g. &#12ab34
            // becomes §x§1§2§a§b§3§4; without the hex permission, such sequences stay as typed.
            messageText = HEX_PATTERN.matcher(messageText).replaceAll(
                    matchResult -> {
                        String hex = matchResult.group(1);
                        return "§x§" + String.join("§", hex.split(""));
                    });
        }

        // Process standard color codes
        messageText = COLOR_CODE_PATTERN.matcher(messageText).replaceAll("§$1");

        return LegacyComponentSerializer.legacySection().deserialize(messageText);
    }

    private void formatDefaultChat(@NotNull AsyncChatEvent event, @NotNull Player player) {
        // Format text is parsed as MiniMessage; a tag such as <gray> also styles the name and the
        // message appended after it.
        String defaultFormat = plugin.getConfig().getString("chat.default-format",
                "<gray>{player}: {message}");

        // Here the name is plain text with no hover or click, unlike the rank-based layout.
        Component playerName = Component.text(player.getName());
        Component message = event.message();

        Component finalMessage;
        // Only the text before the first placeholder and between the two is used; anything after
        // the second is dropped. "[{player}] {message}!" gives "[", name, "] ", message.
        // "{player}{message}" splits to an empty array, so ": " is inserted. The placeholders keep
        // their order in the format.
        if (defaultFormat.contains("{player}") && defaultFormat.contains("{message}")) {
            boolean messageFirst = defaultFormat.indexOf("{message}") < defaultFormat.indexOf("{player}");
            // Parse the default format
            String[] parts = defaultFormat.split("\\{player\\}|\\{message\\}");
            finalMessage = TextFormatter.parse(parts.length > 0 ? parts[0] : "")
                    .append(messageFirst ? message : playerName)
                    .append(TextFormatter.parse(parts.length > 1 ? parts[1] : ": "))
                    .append(messageFirst ? playerName : message);
        } else {
            // Unless both placeholders are present, the configured text is ignored and a plain
            // "name: message" line is sent.
            finalMessage = playerName.append(Component.text(": ")).append(message);
        }

        event.renderer((source, sourceDisplayName, msg, viewer) -> finalMessage);
    }
}
