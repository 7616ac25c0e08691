/*
 * Keeps each player's owned ranks (with expiry times) and chosen active rank in two MySQL tables,
 * reached through a connection pool. Every public operation runs on CompletableFuture's default
 * async executor, borrows a connection for its own statements and returns it through
 * try-with-resources. initialize starts the pool and then creates the tables, so it has to finish
 * before the other calls are used; close shuts the pool down. Most failures are logged and
 * rethrown as RuntimeException, so the returned future completes exceptionally;
 * cleanupExpiredRanks alone answers 0 instead.
 */
package com.weltetra.database;

import com.weltetra.WelteTraPlugin;
import com.weltetra.model.PlayerRankData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * MySQL database adapter with HikariCP connection pooling
 */
public class MySQLAdapter implements DatabaseAdapter {

    private final WelteTraPlugin plugin;
    private final HikariConnectionPool connectionPool;

    /**
     * One row per (uuid, rank_id) pair; the composite key is what lets the ON DUPLICATE KEY clause
     * in addPlayerRank overwrite an expiration instead of adding a second row. An expiration of 0
     * is treated by cleanupExpiredRanks as never expiring, and the two indexes serve the lookups
     * by rank_id and by expiration. The uuid is stored as the 36-character text of
     * UUID.toString().
     */
    private static final String CREATE_PLAYER_RANKS_TABLE = """
            CREATE TABLE IF NOT EXISTS player_ranks (
                uuid VARCHAR(36) NOT NULL,
                rank_id VARCHAR(50) NOT NULL,
                expiration BIGINT NOT NULL DEFAULT 0,
                PRIMARY KEY (uuid, rank_id),
                INDEX idx_rank_id (rank_id),
                INDEX idx_expiration (expiration)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """;

    /**
     * Holds at most one row per uuid because uuid is the primary key, which the upserts in
     * setActiveRank and savePlayerData depend on; active_rank may be NULL.
     */
    private static final String CREATE_PLAYER_SETTINGS_TABLE = """
            CREATE TABLE IF NOT EXISTS player_settings (
                uuid VARCHAR(36) PRIMARY KEY,
                active_rank VARCHAR(50),
                INDEX idx_active_rank (active_rank)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """;

    /**
     * Only builds the pool object; no connection is opened until initialize runs.
     */
    public MySQLAdapter(@NotNull WelteTraPlugin plugin) {
        this.plugin = plugin;
        this.connectionPool = new HikariConnectionPool(plugin);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> initialize() {
        // Any exception, checked or not, is wrapped so the future fails with a RuntimeException
        // whose cause is the original error; callers must inspect the future to learn that setup
        // failed.
        return CompletableFuture.runAsync(() -> {
            try {
                connectionPool.initialize();
                createTables();
                plugin.getLogger().info("MySQL database initialized with connection pool");
            } catch (Exception e) {
                throw new RuntimeException("Failed to initialize MySQL database", e);
            }
        });
    }

    /**
     * IF NOT EXISTS makes this safe to repeat on every start, but it never alters a table that
     * already exists with a different layout.
     */
    private void createTables() throws SQLException {
        try (Connection conn = connectionPool.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(CREATE_PLAYER_RANKS_TABLE);
            stmt.execute(CREATE_PLAYER_SETTINGS_TABLE);
        }
    }

    @Override
    @NotNull
    public CompletableFuture<PlayerRankData> loadPlayerData(@NotNull UUID uuid) {
        // Both queries share one connection. A player with no rows at all gets an empty rank map
        // and a null active rank rather than an error, so a first-time player loads as blank data.
        return CompletableFuture.supplyAsync(() -> {
            Map<String, Long> ownedRanks = new HashMap<>();
            String activeRankId = null;

            try (Connection conn = connectionPool.getConnection()) {
                // Load owned ranks
                String query = "SELECT rank_id, expiration FROM player_ranks WHERE uuid = ?";
                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, uuid.toString());

                    try (ResultSet rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            String rankId = rs.getString("rank_id");
                            long expiration = rs.getLong("expiration");
                            // The primary key rules out two rows for the same rank, so no put here
                            // overwrites another; for example rows (vip, 0) and (elite, 5000) give
                            // a map of two entries.
                            ownedRanks.put(rankId, expiration);
                        }
                    }
                }

                // Load active rank
                String settingsQuery = "SELECT active_rank FROM player_settings WHERE uuid = ?";
                try (PreparedStatement stmt = conn.prepareStatement(settingsQuery)) {
                    stmt.setString(1, uuid.toString());

                    try (ResultSet rs = stmt.executeQuery()) {
                        // The uuid primary key means there is at most one settings row, so a
                        // single next() is enough.
                        if (rs.next()) {
                            activeRankId = rs.getString("active_rank");
                        }
                    }
                }

            } catch (SQLException e) {
                // The future completes exceptionally, so no partial data is taken for the stored
                // ranks and saved over them.
                plugin.getLogger().severe("Failed to load player data for " + uuid + ": " + e.getMessage());
                throw new RuntimeException("Failed to load player data for " + uuid, e);
            }

            return new PlayerRankData(uuid, ownedRanks, activeRankId);
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> savePlayerData(@NotNull PlayerRankData data) {
        // Replaces the whole stored rank set with the in-memory map: delete every row for the
        // player, batch insert the current entries, then upsert the active rank. Auto-commit is
        // switched off so all three steps land together or not at all.
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                conn.setAutoCommit(false);

                try {
                    // Delete existing ranks
                    String deleteQuery = "DELETE FROM player_ranks WHERE uuid = ?";
                    try (PreparedStatement stmt = conn.prepareStatement(deleteQuery)) {
                        stmt.setString(1, data.getPlayerUuid().toString());
                        stmt.executeUpdate();
                    }

                    // Insert new ranks
                    String insertQuery = "INSERT INTO player_ranks (uuid, rank_id, expiration) VALUES (?, ?, ?)";
                    try (PreparedStatement stmt = conn.prepareStatement(insertQuery)) {
                        // With an empty map nothing is added to the batch, so after commit the
                        // player has no rank rows left.
                        for (Map.Entry<String, Long> entry : data.getOwnedRanksMap().entrySet()) {
                            stmt.setString(1, data.getPlayerUuid().toString());
                            stmt.setString(2, entry.getKey());
                            stmt.setLong(3, entry.getValue());
                            stmt.addBatch();
                        }
                        stmt.executeBatch();
                    }

                    // Update or insert active rank
                    String upsertSettings = """
                            INSERT INTO player_settings (uuid, active_rank) VALUES (?, ?)
                            ON DUPLICATE KEY UPDATE active_rank = VALUES(active_rank)
                            """;
                    try (PreparedStatement stmt = conn.prepareStatement(upsertSettings)) {
                        stmt.setString(1, data.getPlayerUuid().toString());
                        stmt.setString(2, data.getActiveRankId());
                        stmt.executeUpdate();
                    }

                    conn.commit();
                } catch (SQLException e) {
                    // Rolling back undoes the delete too, so the player's old ranks survive a
                    // failed insert; the rethrow lets the outer catch log and wrap the error.
                    conn.rollback();
                    throw e;
                } finally {
                    // Auto-commit is restored before try-with-resources closes the connection, so
                    // the connection is not handed back to the pool still in manual-commit mode.
                    conn.setAutoCommit(true);
                }
            } catch (SQLException e) {
                // A failed save completes the returned future exceptionally.
                plugin.getLogger().severe("Failed to save player data: " + e.getMessage());
                throw new RuntimeException("Failed to save player data", e);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> addPlayerRank(@NotNull UUID uuid, @NotNull String rankId, long expiration) {
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                // Adding a rank the player already owns overwrites its expiration rather than
                // extending it: an existing 5000 becomes 9000 when 9000 is passed, and passing 0
                // makes it permanent.
                String query = """
                        INSERT INTO player_ranks (uuid, rank_id, expiration) VALUES (?, ?, ?)
                        ON DUPLICATE KEY UPDATE expiration = VALUES(expiration)
                        """;

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, rankId);
                    stmt.setLong(3, expiration);
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to add rank: " + e.getMessage());
                throw new RuntimeException("Failed to add rank", e);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> removePlayerRank(@NotNull UUID uuid, @NotNull String rankId) {
        // Removing a rank the player does not own deletes zero rows and is not an error. The
        // player_settings row is not touched, so an active rank that names the removed rank stays
        // as it is.
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                String query = "DELETE FROM player_ranks WHERE uuid = ? AND rank_id = ?";

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, rankId);
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to remove rank: " + e.getMessage());
                throw new RuntimeException("Failed to remove rank", e);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> setActiveRank(@NotNull UUID uuid, @NotNull String rankId) {
        // No check is made that the player owns rankId in player_ranks; the value is written as
        // given.
        return CompletableFuture.runAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                String query = """
                        INSERT INTO player_settings (uuid, active_rank) VALUES (?, ?)
                        ON DUPLICATE KEY UPDATE active_rank = VALUES(active_rank)
                        """;

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, uuid.toString());
                    stmt.setString(2, rankId);
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to set active rank: " + e.getMessage());
                throw new RuntimeException("Failed to set active rank", e);
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<String> getActiveRank(@NotNull UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                String query = "SELECT active_rank FROM player_settings WHERE uuid = ?";

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, uuid.toString());

                    try (ResultSet rs = stmt.executeQuery()) {
                        if (rs.next()) {
                            // A settings row whose active_rank column is NULL also produces null
                            // here, the same as having no row.
                            return rs.getString("active_rank");
                        }
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to get active rank: " + e.getMessage());
                throw new RuntimeException("Failed to get active rank", e);
            }
            // A null value means the player has no settings row; a failed query fails the future.
            return null;
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> cleanupExpiredRanks() {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = connectionPool.getConnection()) {
                // Zero stands for a permanent rank, so only non-zero expirations earlier than the
                // current epoch millis are deleted. With now at 10000 and rows of 0, 9000 and
                // 12000, only the 9000 row goes and the count is 1; a negative expiration would
                // also be deleted.
                String query = "DELETE FROM player_ranks WHERE expiration != 0 AND expiration < ?";

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setLong(1, System.currentTimeMillis());
                    return stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to cleanup expired ranks: " + e.getMessage());
                // A failure yields 0 instead of a failed future, so to the caller it looks the
                // same as nothing having expired, apart from the log entry.
                return 0;
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Map<UUID, Long>> getPlayersWithRank(@NotNull String rankId) {
        // Rows are returned whatever their expiration, so ranks that have lapsed but not been
        // cleaned up yet are included.
        return CompletableFuture.supplyAsync(() -> {
            Map<UUID, Long> players = new HashMap<>();

            try (Connection conn = connectionPool.getConnection()) {
                String query = "SELECT uuid, expiration FROM player_ranks WHERE rank_id = ?";

                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    stmt.setString(1, rankId);

                    try (ResultSet rs = stmt.executeQuery()) {
                        while (rs.next()) {
                            // A stored uuid that is not valid UUID text makes UUID.fromString
                            // throw IllegalArgumentException, which the SQLException catch does
                            // not handle, so the future fails with that exception.
                            UUID uuid = UUID.fromString(rs.getString("uuid"));
                            long expiration = rs.getLong("expiration");
                            players.put(uuid, expiration);
                        }
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to get players with rank: " + e.getMessage());
                throw new RuntimeException("Failed to get players with rank", e);
            }

            return players;
        });
    }

    @Override
    public void close() {
        // Shuts the pool down; the other methods expect a running pool, so this should be the last
        // call.
        connectionPool.shutdown();
    }

    @Override
    public boolean isConnected() {
        // The answer comes straight from the pool's own state; no query is sent to the database.
        return connectionPool.isActive();
    }
}
