package com.weltetra.util;

import com.weltetra.model.Rank;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Combines the permission nodes of several ranks into the one set a player is granted.
 */
public final class PermissionCombiner {

    private PermissionCombiner() {
    }

    /**
     * Combines the permissions of the given ranks. An entry "-node" in any of them withholds that
     * node, whichever rank grants it; no "-" entry is in the result.
     *
     * @param ranks the ranks a player owns
     * @return the nodes to grant
     */
    @NotNull
    public static Set<String> combinePermissions(@NotNull Set<Rank> ranks) {
        Set<String> granted = new HashSet<>();
        Set<String> negated = new HashSet<>();

        for (Rank rank : ranks) {
            for (String permission : rank.permissions()) {
                if (permission.startsWith("-")) {
                    negated.add(permission.substring(1));
                } else {
                    granted.add(permission);
                }
            }
        }

        granted.removeAll(negated);
        return granted;
    }
}
