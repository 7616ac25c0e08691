// Stand-in of the Paper API for WelteTra.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** A team of entries (players' names) with a prefix, a suffix and options. */
public class Team {
    final Set<String> entries = new LinkedHashSet<>();
    private final Scoreboard scoreboard;
    private final String name;
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private boolean friendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    /** Team options. */
    public enum Option {
        NAME_TAG_VISIBILITY,
        DEATH_MESSAGE_VISIBILITY,
        COLLISION_RULE
    }

    /** Values of team options. */
    public enum OptionStatus {
        ALWAYS,
        NEVER,
        FOR_OTHER_TEAMS,
        FOR_OWN_TEAM
    }

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    /** The name. */
    public String getName() {
        return name;
    }

    /** The prefix. */
    public Component prefix() {
        return prefix;
    }

    /** Sets the prefix. */
    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    /** The suffix. */
    public Component suffix() {
        return suffix;
    }

    /** Sets the suffix. */
    public void suffix(Component suffix) {
        this.suffix = suffix;
    }

    /** Sets whether members can hurt each other. */
    public void setAllowFriendlyFire(boolean enabled) {
        friendlyFire = enabled;
    }

    /** Sets whether members see invisible team mates. */
    public void setCanSeeFriendlyInvisibles(boolean enabled) {
        seeFriendlyInvisibles = enabled;
    }

    /** An option's value (ALWAYS if never set). */
    public OptionStatus getOption(Option option) {
        return options.getOrDefault(option, OptionStatus.ALWAYS);
    }

    /** Sets an option. */
    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    /** Adds the entity (a player by name, others by id), taking it out of its other team. */
    public void addEntity(Entity entity) {
        synchronized (scoreboard) {
            String entry = entry(entity);
            scoreboard.teams.values().forEach(team -> team.entries.remove(entry));
            entries.add(entry);
        }
    }

    /** Removes the entity; true if it was in the team. */
    public boolean removeEntity(Entity entity) {
        synchronized (scoreboard) {
            return entries.remove(entry(entity));
        }
    }

    private static String entry(Entity entity) {
        return entity instanceof Player ? entity.getName() : entity.getUniqueId().toString();
    }

    /** Removes the team from the scoreboard. */
    public void unregister() {
        synchronized (scoreboard) {
            scoreboard.teams.remove(name);
        }
    }
}
