// Stand-in of the Paper API for WelteTra.
package org.bukkit.command;

/** Runs a command. */
@FunctionalInterface
public interface CommandExecutor {
    /** Runs the command; false makes the server print its usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
