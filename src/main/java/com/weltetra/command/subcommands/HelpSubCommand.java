/*
 * Renders a paged help listing for the rank command, filtered by what the sender is allowed to
 * run. execute parses an optional page number, asks getHelpEntries for the entries this sender may
 * see, and derives the page count from COMMANDS_PER_PAGE. Only when the page is in range does it
 * call sendHelpPage, which slices the list and prints a header, the entries, navigation and a
 * closing tip. HelpEntry is a plain holder for the five strings each listed command needs. Players
 * get clickable command suggestions and page buttons, while other senders such as the console get
 * the same text with no click or hover events.
 */
package com.weltetra.command.subcommands;

import com.weltetra.WelteTraPlugin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Besides rendering help, it reports its own name, aliases, permission and fixed page suggestions
 * through the SubCommand methods at the bottom.
 */
public class HelpSubCommand implements SubCommand {
    
    private final WelteTraPlugin plugin;
    /**
     * Page size shared by the page count in execute and the slicing in sendHelpPage. A sender with
     * every permission sees 8 entries, so page 1 shows entries 0 to 5 and page 2 shows entries 6
     * and 7.
     */
    private static final int COMMANDS_PER_PAGE = 6;
    
    public HelpSubCommand(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // Parse page number
        int page = 1;
        // A missing argument keeps page 1, and any arguments after the first are ignored.
        if (args.length > 0) {
            try {
                // Zero and negative numbers parse here and are rejected by the range check below.
                // Only non-numeric text or a value outside int range reaches the catch.
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                sender.sendMessage(Component.text("Invalid page number!", NamedTextColor.RED));
                return;
            }
        }
        
        // Build command list
        List<HelpEntry> helpEntries = getHelpEntries(sender);
        // Help, info and list are added for every sender, so the list always has at least 3
        // entries and maxPages is never below 1. Dividing as a double is what lets the ceiling
        // round up: 3 entries give ceil(0.5)=1 page and 8 entries give ceil(1.33)=2 pages.
        int maxPages = (int) Math.ceil(helpEntries.size() / (double) COMMANDS_PER_PAGE);
        
        // This check also protects sendHelpPage, whose index arithmetic assumes the page lies
        // within 1..maxPages.
        if (page < 1 || page > maxPages) {
            sender.sendMessage(Component.text("Page number must be between 1 and " + maxPages, NamedTextColor.RED));
            return;
        }
        
        // Send help message
        sendHelpPage(sender, helpEntries, page, maxPages);
    }
    
    @NotNull
    private List<HelpEntry> getHelpEntries(@NotNull CommandSender sender) {
        // The order of the adds is the display order. Entries whose permission the sender lacks
        // are left out, so the page count depends on who runs the command.
        List<HelpEntry> entries = new ArrayList<>();
        
        // Menu command
        if (sender.hasPermission("weltetra.menu")) {
            // Constructor arguments in order: the displayed syntax, the description, the hover
            // text, the permission printed under the entry, and the text put into the chat box on
            // click.
            entries.add(new HelpEntry("/rank menu", "Open the interactive rank selection GUI", 
                "Click to open your rank menu", "weltetra.menu", "/rank menu"));
        }
        
        // Help command
        entries.add(new HelpEntry("/rank help [page]", "Display this help message", 
            "Show command help", "weltetra.use", "/rank help"));
        
        // Admin commands
        if (sender.hasPermission("weltetra.admin.set")) {
            // Click text for commands that take arguments ends with a space, so a clicked
            // suggestion leaves the cursor ready for the player name.
            entries.add(new HelpEntry("/rank set <player> <rank>", "Set a player's main rank (removes all other ranks)", 
                "\u00a77Example: \u00a7e/rank set Steve vip\n\u00a77This removes all ranks and sets VIP only", 
                "weltetra.admin.set", "/rank set "));
        }
        
        if (sender.hasPermission("weltetra.admin.grant")) {
            entries.add(new HelpEntry("/rank grant <player> <rank> [duration]", "Grant a rank to a player (keeps existing ranks)", 
                "\u00a77Example: \u00a7e/rank grant Steve vip 30d\n\u00a77Durations: 30d, 7d, 1w, 1mo, permanent", 
                "weltetra.admin.grant", "/rank grant "));
        }
        
        if (sender.hasPermission("weltetra.admin.remove")) {
            entries.add(new HelpEntry("/rank remove <player> <rank>", "Remove a specific rank from a player", 
                "\u00a77Example: \u00a7e/rank remove Steve vip\n\u00a77Player keeps other ranks", 
                "weltetra.admin.remove", "/rank remove "));
        }
        
        if (sender.hasPermission("weltetra.admin.reload")) {
            entries.add(new HelpEntry("/rank reload", "Reload plugin configuration and ranks", 
                "\u00a77Reloads config.yml and ranks.yml\n\u00a7cDoes not reload player data", 
                "weltetra.admin.reload", "/rank reload"));
        }
        
        // Info command
        entries.add(new HelpEntry("/rank info", "Show plugin information and statistics", 
            "Display WelteTra version and stats", "weltetra.use", "/rank info"));
        
        // List, like help and info, is added with no permission check.
        entries.add(new HelpEntry("/rank list", "List all available ranks", 
            "Show all defined ranks with weights", "weltetra.use", "/rank list"));
        
        return entries;
    }
    
    private void sendHelpPage(@NotNull CommandSender sender, @NotNull List<HelpEntry> entries, 
                              int page, int maxPages) {
        // Click and hover events only act in a player's chat, so they are attached only when this
        // is true.
        boolean isPlayer = sender instanceof Player;
        
        // Header
        Component separator = Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", NamedTextColor.GOLD);
        // The same separator component is sent above and below the title line.
        sender.sendMessage(separator);
        
        Component header = Component.text("WelteTra Help ", NamedTextColor.YELLOW, TextDecoration.BOLD)
            .append(Component.text("(Page " + page + "/" + maxPages + ")", NamedTextColor.GRAY));
        sender.sendMessage(header);
        
        sender.sendMessage(separator);
        sender.sendMessage(Component.empty());
        
        // Commands
        int startIndex = (page - 1) * COMMANDS_PER_PAGE;
        // For any valid page, startIndex is below entries.size(), and the min clamps the last
        // page. For example, page 2 of 8 entries gives start 6 and end min(12, 8)=8, so two
        // entries are shown.
        int endIndex = Math.min(startIndex + COMMANDS_PER_PAGE, entries.size());
        
        for (int i = startIndex; i < endIndex; i++) {
            HelpEntry entry = entries.get(i);
            
            // Command with click-to-suggest
            Component commandLine = Component.text(entry.command, NamedTextColor.GOLD, TextDecoration.BOLD);
            
            // suggestCommand only fills the chat input, so the player still adds arguments and
            // sends the command.
            if (isPlayer) {
                commandLine = commandLine
                    .clickEvent(ClickEvent.suggestCommand(entry.clickCommand))
                    .hoverEvent(HoverEvent.showText(Component.text(entry.hoverText, NamedTextColor.GRAY)));
            }
            
            sender.sendMessage(commandLine);
            
            // Description
            Component descLine = Component.text("  → ", NamedTextColor.DARK_GRAY)
                .append(Component.text(entry.description, NamedTextColor.YELLOW));
            sender.sendMessage(descLine);
            
            // Permission (gray italic)
            Component permLine = Component.text("  Permission: ", NamedTextColor.DARK_GRAY)
                .append(Component.text(entry.permission, NamedTextColor.GRAY, TextDecoration.ITALIC));
            // This prints the permission string stored on the entry, not the result of a check.
            sender.sendMessage(permLine);
            
            sender.sendMessage(Component.empty());
        }
        
        // Footer with navigation
        Component footer = Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", NamedTextColor.GOLD);
        sender.sendMessage(footer);
        
        // With a single page no navigation row is sent, only the footer and the tip.
        if (maxPages > 1) {
            Component navigation = Component.text("");
            
            // Previous button
            if (page > 1) {
                // Previous appears only from page 2 onward. Unlike the entry lines, it runs the
                // help command for the earlier page directly instead of suggesting it.
                Component prevButton = Component.text("[← Previous]", NamedTextColor.YELLOW);
                if (isPlayer) {
                    prevButton = prevButton
                        .clickEvent(ClickEvent.runCommand("/rank help " + (page - 1)))
                        .hoverEvent(HoverEvent.showText(Component.text("Go to page " + (page - 1))));
                }
                navigation = navigation.append(prevButton);
            }
            
            navigation = navigation.append(Component.text("  ", NamedTextColor.GRAY));
            // The page indicator sits between the optional buttons, padded by the two spacer
            // components.
            navigation = navigation.append(Component.text("Page " + page + "/" + maxPages, NamedTextColor.GRAY));
            navigation = navigation.append(Component.text("  ", NamedTextColor.GRAY));
            
            // Next button
            if (page < maxPages) {
                // Next is left out on the last page, so page 2 of 2 shows only Previous and the
                // indicator.
                Component nextButton = Component.text("[Next →]", NamedTextColor.YELLOW);
                if (isPlayer) {
                    nextButton = nextButton
                        .clickEvent(ClickEvent.runCommand("/rank help " + (page + 1)))
                        .hoverEvent(HoverEvent.showText(Component.text("Go to page " + (page + 1))));
                }
                navigation = navigation.append(nextButton);
            }
            
            sender.sendMessage(navigation);
        }
        
        sender.sendMessage(Component.empty());
        
        // Additional tips
        Component tip = Component.text("Tip: ", NamedTextColor.GOLD, TextDecoration.BOLD)
            .append(Component.text("Use ", NamedTextColor.GRAY))
            .append(Component.text("/rank menu", NamedTextColor.YELLOW))
            .append(Component.text(" to manage your ranks!", NamedTextColor.GRAY));
        // The tip is sent to every sender, whether or not they hold the menu permission or are a
        // player.
        sender.sendMessage(tip);
    }
    
    @Override
    @NotNull
    public String getName() {
        return "help";
    }
    
    @Override
    @NotNull
    public String getDescription() {
        return "Display command help and usage information";
    }
    
    @Override
    @NotNull
    public String getUsage() {
        return "[page]";
    }
    
    @Override
    @NotNull
    public String getPermission() {
        return "weltetra.use";
    }
    
    @Override
    @NotNull
    public List<String> getAliases() {
        // Either alias reaches the same execute as the name help.
        return List.of("?", "commands");
    }
    
    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length == 1) {
            // These suggestions are fixed and do not depend on how many pages this sender actually
            // has.
            return List.of("1", "2", "3");
        }
        return List.of();
    }
    
    /**
     * Built only in getHelpEntries and never changed afterwards. sendHelpPage reads its fields
     * directly.
     */
    private static class HelpEntry {
        final String command;
        final String description;
        final String hoverText;
        final String permission;
        final String clickCommand;
        
        HelpEntry(String command, String description, String hoverText, String permission, String clickCommand) {
            this.command = command;
            this.description = description;
            this.hoverText = hoverText;
            this.permission = permission;
            this.clickCommand = clickCommand;
        }
    }
}
