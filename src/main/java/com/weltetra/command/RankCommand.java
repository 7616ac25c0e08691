/*
 * Routes /rank to one of eight subcommands and completes its arguments. onCommand picks the
 * subcommand from the first argument, defaulting to help. It checks that the sender holds that
 * subcommand's permission, then passes on the remaining arguments. onTabComplete offers permitted
 * subcommand names for the first word and otherwise defers to the matched subcommand. Both go
 * through find, which matches names and aliases case-insensitively in list order, so on a clash
 * the earlier entry wins.
 */
package com.weltetra.command;

import com.weltetra.WelteTraPlugin;
import com.weltetra.command.subcommands.GrantSubCommand;
import com.weltetra.command.subcommands.HelpSubCommand;
import com.weltetra.command.subcommands.InfoSubCommand;
import com.weltetra.command.subcommands.ListSubCommand;
import com.weltetra.command.subcommands.MenuSubCommand;
import com.weltetra.command.subcommands.ReloadSubCommand;
import com.weltetra.command.subcommands.RemoveSubCommand;
import com.weltetra.command.subcommands.SetSubCommand;
import com.weltetra.command.subcommands.SubCommand;
import com.weltetra.manager.PlayerDataManager;
import com.weltetra.manager.RankManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The /rank command: hands each use to the subcommand named by its first argument.
 */
public class RankCommand implements CommandExecutor, TabCompleter {

    /**
     * In the order the help lists them.
     */
    private final List<SubCommand> subCommands;

    /**
     * Creates the command with all its subcommands.
     *
     * @param plugin            The plugin instance
     * @param rankManager       The rank manager
     * @param playerDataManager The player data manager
     */
    public RankCommand(@NotNull WelteTraPlugin plugin,
                       @NotNull RankManager rankManager,
                       @NotNull PlayerDataManager playerDataManager) {
        // List.of gives a fixed, unmodifiable list built once here. find scans it in this order.
        this.subCommands = List.of(
                new MenuSubCommand(plugin),
                new HelpSubCommand(plugin),
                new SetSubCommand(plugin, rankManager, playerDataManager),
                new GrantSubCommand(plugin, rankManager, playerDataManager),
                new RemoveSubCommand(plugin, rankManager, playerDataManager),
                new ReloadSubCommand(plugin),
                new InfoSubCommand(plugin),
                new ListSubCommand(rankManager));
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        // /rank alone shows the first help page.
        String name = args.length == 0 ? "help" : args[0];
        // find ignores case, so "/rank SET" and "/rank set" reach the same subcommand.
        SubCommand subCommand = find(name);

        if (subCommand == null) {
            sender.sendMessage(Component.text("Unknown subcommand '" + name + "'. Use /rank help for a list of commands.",
                    NamedTextColor.RED));
            // Every branch returns true, so Bukkit never prints the plugin.yml usage text; each
            // error is reported to the sender here instead.
            return true;
        }

        // The permission is checked per subcommand, so a sender may run list (weltetra.use) yet be
        // refused reload (weltetra.admin.reload).
        if (!sender.hasPermission(subCommand.getPermission())) {
            sender.sendMessage(Component.text("You don't have permission to use this command!", NamedTextColor.RED));
            return true;
        }

        // The subcommand gets only its own arguments: "/rank set Steve vip" passes ["Steve",
        // "vip"]. An empty array is passed through as is, because copyOfRange(args, 1, 0) would
        // throw.
        subCommand.execute(sender, args.length == 0 ? args : Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    @Override
    @Nullable
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String alias, @NotNull String[] args) {
        // While the first word is typed, only subcommand names are offered, not aliases, and only
        // those the sender may use. The typed prefix is lowercased first, so "RE" becomes "re" and
        // matches "reload".
        if (args.length == 1) {
            return subCommands.stream()
                    .filter(subCommand -> sender.hasPermission(subCommand.getPermission()))
                    .map(SubCommand::getName)
                    .filter(name -> name.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // From the second word on, the first word may also be an alias.
        SubCommand subCommand = find(args[0]);
        // An unknown or forbidden subcommand gets an empty list, so nothing at all is suggested
        // for its arguments.
        if (subCommand == null || !sender.hasPermission(subCommand.getPermission())) {
            return List.of();
        }
        // A null from the subcommand lets the server complete player names.
        return subCommand.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    /**
     * Finds a subcommand by its name or one of its aliases, ignoring case.
     */
    @Nullable
    private SubCommand find(@NotNull String name) {
        for (SubCommand subCommand : subCommands) {
            if (subCommand.getName().equalsIgnoreCase(name)
                    || subCommand.getAliases().stream().anyMatch(name::equalsIgnoreCase)) {
                return subCommand;
            }
        }
        // No name or alias matched. onCommand turns this into the unknown-subcommand message and
        // onTabComplete into an empty list.
        return null;
    }
}
