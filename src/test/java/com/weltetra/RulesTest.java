/*
 * Calls TimeParser and PermissionCombiner directly, without a server, to check duration parsing,
 * remaining-time formatting and how negated permissions are combined.
 */
package com.weltetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltetra.model.Rank;
import com.weltetra.util.PermissionCombiner;
import com.weltetra.util.TimeParser;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The duration and permission rules that granting and the standalone permissions rest on.
 */
class RulesTest {

    private static final long DAY = 86_400_000L;

    @Test
    void durationsCountFromNowInEachUnit() {
        long before = System.currentTimeMillis();
        Map.of("10s", 10_000L, "5m", 300_000L, "2h", 7_200_000L, "30d", 30 * DAY,
                "1w", 7 * DAY, "1mo", 30 * DAY, "1y", 365 * DAY).forEach((text, length) -> {
            // Subtracts the expected length; the result must fall between the clock readings taken
            // before and after, which pins mo at 30 days and y at 365.
            long start = TimeParser.parseToTimestamp(text) - length;
            assertTrue(start >= before && start <= System.currentTimeMillis(), text);
        });
        // DAY plus 3,661,500 ms is 1d 1h 1m 1.5s, and the seconds are not shown.
        assertEquals("1d 1h 1m", TimeParser.formatTimeRemaining(System.currentTimeMillis() + DAY + 3_661_500L));
    }

    @Test
    void permanentIsZeroAndOtherTextInvalid() {
        // 0 marks permanent, and -1 marks any text that is not an unsigned whole count with a
        // known unit.
        assertEquals(0, TimeParser.parseToTimestamp("permanent"));
        for (String text : List.of("abc", "30x", "d", "1.5d", "-1d", "")) {
            assertEquals(-1, TimeParser.parseToTimestamp(text), text);
        }
    }

    @Test
    void negationInAnyRankWithholdsTheNode() {
        Rank granting = new Rank.Builder().id("a").permissions(List.of("x", "y")).build();
        Rank negating = new Rank.Builder().id("b").permissions(List.of("-x", "z")).build();
        // x is granted by a and negated by b, so it is dropped, and -x itself never appears in the
        // result.
        assertEquals(Set.of("y", "z"), PermissionCombiner.combinePermissions(Set.of(granting, negating)));
    }
}
