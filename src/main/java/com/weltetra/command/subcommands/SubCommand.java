package com.weltetra.command.subcommands;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Contract that every /rank subcommand implements, covering its name, help text, permission node,
 * aliases and tab completion.
 */
public interface SubCommand {
    
    /**
     * Executes the sub command.
     *
     * @param sender The command sender
     * @param args The command arguments
     */
    void execute(@NotNull CommandSender sender, @NotNull String[] args);
    
    /**
     * Gets the name of this subcommand.
     *
     * @return The command name
     */
    @NotNull
    String getName();
    
    /**
     * Gets the description of this subcommand.
     *
     * @return The command description
     */
    @NotNull
    String getDescription();
    
    /**
     * Gets the usage string for this subcommand.
     *
     * @return The usage string (e.g., "<player> <rank>")
     */
    @NotNull
    String getUsage();
    
    /**
     * Gets the permission required to use this subcommand.
     *
     * @return The permission node
     */
    @NotNull
    String getPermission();
    
    /**
     * Gets the aliases for this subcommand.
     *
     * @return The command aliases
     */
    @NotNull
    default List<String> getAliases() {
        // By default there are no aliases. This is an empty immutable list, so callers must not
        // add to it.
        return List.of();
    }
    
    /**
     * Handles tab completion for this subcommand.
     *
     * @param sender The command sender
     * @param args The command arguments
     * @return A list of tab completions
     */
    @NotNull
    default List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // By default no completions are offered for any argument position.
        return List.of();
    }
}
