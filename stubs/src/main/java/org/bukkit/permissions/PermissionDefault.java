// Stand-in of the Paper API for WelteTra.
package org.bukkit.permissions;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** Who has a permission nothing sets: everyone, nobody, operators or non-operators. */
public enum PermissionDefault {
    TRUE,
    FALSE,
    OP,
    NOT_OP;

    /** The value for an operator or not. */
    public boolean getValue(boolean op) {
        return this == TRUE || this == OP && op || this == NOT_OP && !op;
    }

    /** Reads true, false, op or not op (as plugin.yml has them); null if none. */
    public static @Nullable PermissionDefault getByName(String name) {
        return switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> TRUE;
            case "false" -> FALSE;
            case "op", "isop", "operator", "isoperator", "admin", "isadmin" -> OP;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> NOT_OP;
            default -> null;
        };
    }
}
