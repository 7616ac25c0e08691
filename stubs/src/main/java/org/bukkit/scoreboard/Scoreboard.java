// Stand-in of the Paper API for WelteTra.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** A scoreboard: here, its teams. */
public class Scoreboard {
    final Map<String, Team> teams = new LinkedHashMap<>();

    /** Registers a new team; throws IllegalArgumentException if the name is taken. */
    public synchronized Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    /** The team of that name, or null. */
    public synchronized @Nullable Team getTeam(String name) {
        return teams.get(name);
    }

    /** The teams. */
    public synchronized Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    /** The team with the entry (a player's name), or null. */
    public synchronized @Nullable Team getEntryTeam(String entry) {
        return teams.values().stream().filter(team -> team.entries.contains(entry)).findFirst().orElse(null);
    }
}
