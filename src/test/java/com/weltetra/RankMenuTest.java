/*
 * Writes thirty ranks, r01 to r30, each with a weight equal to its number, starts the plug-in with
 * Steve joined, and opens the rank menu as Steve. 'inv' prints each slot with its material, name
 * and lore, and 'click' presses a slot.
 */
package com.weltetra;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rank menu with 30 ranks, two pages of them, and its clicks.
 */
class RankMenuTest extends PluginHarness {

    @BeforeEach
    void startWithThirtyRanks() throws IOException {
        StringBuilder ranks = new StringBuilder("ranks:\n");
        for (int i = 1; i <= 30; i++) {
            // For i = 7 this writes r07 with weight 7, display name R07 and prefix '[R07] '.
            ranks.append(String.format("  r%02d:%n    weight: %d%n    display_name: R%02d%n    prefix: '[R%02d] '%n", i, i, i, i));
        }
        write("ranks.yml", ranks.toString());
        start();
        run("join Steve");
    }

    @Test
    void pagesOfRanksByWeightAndClose() {
        run("as Steve rank menu");
        List<String> out = run("inv Steve");
        assertPrinted(out, "[inv] 0 GRAY_STAINED_GLASS_PANE");
        // The highest weight comes first, so R30 fills slot 10 and, being unowned, shows as a
        // barrier marked locked.
        assertPrinted(out, "[inv] 10 BARRIER R30 | lore: | ✗ Locked");
        // R03 in slot 43 is the 28th rank, so page one holds 28 ranks and R02 and R01 move to page
        // two.
        assertPrinted(out, "[inv] 43 BARRIER R03");
        assertPrinted(out, "[inv] 50 ARROW Next Page → | lore: Page 2/2");
        assertPrinted(out, "[inv] 49 BARRIER Close");
        // Page one has no previous-page arrow in slot 48.
        assertNotPrinted(out, "[inv] 48 ARROW");

        run("click Steve 50");
        out = run("inv Steve");
        assertPrinted(out, "[inv] 10 BARRIER R02");
        assertPrinted(out, "[inv] 11 BARRIER R01");
        assertPrinted(out, "[inv] 48 ARROW ← Previous Page");
        assertNotPrinted(out, "[inv] 50 ARROW");

        run("click Steve 48");
        assertPrinted(run("inv Steve"), "[inv] 10 BARRIER R30");
        run("click Steve 49");
        assertPrinted(run("inv Steve"), "[inv] none");
    }

    @Test
    void clickEquipsAnOwnedRankAndRefusesOthers() {
        run("rank grant Steve r30", "rank grant Steve r29 30d", "as Steve rank menu");
        List<String> out = run("inv Steve");
        // The active rank shows as paper with a glint and 'Currently Equipped'; an owned but
        // inactive rank offers to equip.
        assertPrinted(out, "[inv] 10 PAPER R30 | lore: | ✓ Currently Equipped");
        assertPrinted(out, "Weight: 30 glint");
        assertPrinted(out, "[inv] 11 PAPER R29 | lore: | → Click to Equip");

        out = run("click Steve 11");
        assertPrinted(out, "[Steve] Equipped rank: R29");
        assertPrinted(out, "[Steve] sound ENTITY_PLAYER_LEVELUP");
        out = run("inv Steve");
        assertPrinted(out, "[inv] 11 PAPER R29 | lore: | ✓ Currently Equipped");
        assertPrinted(out, "Weight: 29 glint");
        assertNotPrinted(out, "Weight: 30 glint");
        assertPrinted(run("show Steve"), "[R29] Steve");

        assertPrinted(run("click Steve 11"), "[Steve] This rank is already equipped!");
        // Slot 12 holds R28, which Steve does not own.
        out = run("click Steve 12");
        assertPrinted(out, "[Steve] You don't have access to this rank!");
        assertPrinted(out, "[Steve] sound ENTITY_VILLAGER_NO");
    }
}
