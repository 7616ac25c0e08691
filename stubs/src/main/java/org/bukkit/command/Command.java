// Stand-in of the Paper API for WelteTra.
package org.bukkit.command;

/** A command. */
public abstract class Command {
    private final String name;

    /** A command called name. */
    protected Command(String name) {
        this.name = name;
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** Runs the command; false if it failed. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
