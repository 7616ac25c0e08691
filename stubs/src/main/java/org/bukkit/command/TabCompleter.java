// Stand-in of the Paper API for WelteTra.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Completes a command's last argument. */
@FunctionalInterface
public interface TabCompleter {
    /** The completions, or null for the online players' names. */
    @Nullable List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
