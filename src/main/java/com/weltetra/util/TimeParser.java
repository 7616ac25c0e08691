package com.weltetra.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Parses rank durations such as 30d or 1mo into expiration timestamps, and formats the time left.
 */
public final class TimeParser {

    /**
     * A count followed by one unit: s, m, h, d, w, mo or y. "mo" is tried before "m".
     */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})(mo|s|m|h|d|w|y)");

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeParser() {
    }

    /**
     * Parses a duration into the epoch-millisecond moment that far from now.
     *
     * @param duration "permanent", or a count with a unit such as 30d, 1w, 1mo
     * @return 0 for permanent, the expiration timestamp, or -1 if the text is not a duration
     */
    public static long parseToTimestamp(@NotNull String duration) {
        String text = duration.trim().toLowerCase(Locale.ROOT);
        if (text.equals("permanent")) {
            return 0;
        }

        Matcher matcher = DURATION.matcher(text);
        if (!matcher.matches()) {
            return -1;
        }

        long unit = switch (matcher.group(2)) {
            case "s" -> SECOND;
            case "m" -> MINUTE;
            case "h" -> HOUR;
            case "d" -> DAY;
            case "w" -> 7 * DAY;
            case "mo" -> 30 * DAY;
            default -> 365 * DAY;
        };
        return System.currentTimeMillis() + Long.parseLong(matcher.group(1)) * unit;
    }

    /**
     * Formats the time left until an expiration timestamp, as in "29d 23h 59m".
     *
     * @param expiration the expiration timestamp in epoch milliseconds
     * @return the days, hours and minutes left, the seconds when under a minute, or "expired"
     */
    @NotNull
    public static String formatTimeRemaining(long expiration) {
        long remaining = expiration - System.currentTimeMillis();
        if (remaining <= 0) {
            return "expired";
        }
        if (remaining < MINUTE) {
            return (remaining / SECOND) + "s";
        }

        StringBuilder text = new StringBuilder();
        long days = remaining / DAY;
        long hours = remaining % DAY / HOUR;
        long minutes = remaining % HOUR / MINUTE;
        if (days > 0) {
            text.append(days).append("d ");
        }
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        if (minutes > 0) {
            text.append(minutes).append("m");
        }
        return text.toString().trim();
    }
}
