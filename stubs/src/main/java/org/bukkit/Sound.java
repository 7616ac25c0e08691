// Stand-in of the Paper API for WelteTra.
package org.bukkit;

/** Sounds (a few). */
public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
