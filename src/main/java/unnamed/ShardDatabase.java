/*
 * Keeps each player's shard balance in a SQLite file, Shards/database.db in the plugin folder, one
 * row per UUID. The constructor opens a single connection and creates the table, every later call
 * reuses that connection, and close() ends it. SQL errors are logged rather than thrown: reads
 * then give 0 or an empty list, and changes give false.
 */
package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class ShardDatabase {

    private final JavaPlugin plugin;
    private Connection connection;

    public ShardDatabase(JavaPlugin plugin) {
        this.plugin = plugin;
        connect();
    }

    private void connect() {
        File shardsFolder = new File(plugin.getDataFolder(), "Shards");
        if (!shardsFolder.exists()) {
            shardsFolder.mkdirs();
        }
        File databaseFile = new File(shardsFolder, "database.db");
        try {
            // Loading the driver class registers it with DriverManager; if the SQLite driver is
            // absent, the ClassNotFoundException is logged like an SQL failure.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // uuid is the primary key, which is what lets the upserts below use ON
                // CONFLICT(uuid).
                statement.execute("CREATE TABLE IF NOT EXISTS shards (" +
                        "uuid VARCHAR(36) PRIMARY KEY, " +
                        "balance INTEGER NOT NULL DEFAULT 0)");
            }
        } catch (SQLException | ClassNotFoundException e) {
            plugin.getLogger().severe("Could not connect to the shard database: " + e.getMessage());
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** The player's shard balance; 0 when they have none or on a database error. */
    public int getBalance(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT balance FROM shards WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A player without a row reads as 0, the same value an error returns.
                return rs.next() ? rs.getInt("balance") : 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read the shard balance of " + uuid + ": " + e.getMessage());
            return 0;
        }
    }

    public boolean setBalance(UUID uuid, int balance) {
        // Inserts a row for a new player or overwrites an existing balance; excluded.balance is
        // the value the insert would have written.
        return update("INSERT INTO shards (uuid, balance) VALUES (?, ?) " +
                "ON CONFLICT(uuid) DO UPDATE SET balance = excluded.balance", uuid, balance);
    }

    public boolean addBalance(UUID uuid, int amount) {
        // Starts a new row at amount or adds to the stored balance, so adding 50 and then 20
        // leaves 70.
        return update("INSERT INTO shards (uuid, balance) VALUES (?, ?) " +
                "ON CONFLICT(uuid) DO UPDATE SET balance = balance + excluded.balance", uuid, amount);
    }

    /** Takes shards only when the player holds at least that many. */
    public boolean removeBalance(UUID uuid, int amount) {
        // ?1 and ?2 are SQLite numbered parameters matching update()'s binding order, so amount is
        // used twice. With a balance of 30, removing 50 matches no row and gives false; a player
        // with no row also gives false.
        return update("UPDATE shards SET balance = balance - ?2 WHERE uuid = ?1 AND balance >= ?2", uuid, amount);
    }

    /**
     * Each statement passed here must take the uuid as parameter 1 and the amount as parameter 2.
     * Success means exactly one row changed, which SQLite reports for an upsert whether it
     * inserted or updated.
     */
    private boolean update(String sql, UUID uuid, int amount) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, amount);
            return ps.executeUpdate() == 1;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not change the shard balance of " + uuid + " by " + amount + ": " + e.getMessage());
            return false;
        }
    }

    public int countAccounts() {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM shards")) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not count shard accounts: " + e.getMessage());
            return 0;
        }
    }

    /** Balances richest first. */
    public List<LeaderboardEntry> getLeaderboard(int limit, int offset) {
        List<LeaderboardEntry> entries = new ArrayList<>();
        // Equal balances are ordered by uuid so pages stay consistent between calls; limit 10 with
        // offset 10 gives ranks 11 to 20.
        String sql = "SELECT uuid, balance FROM shards ORDER BY balance DESC, uuid LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    entries.add(new LeaderboardEntry(rs.getString("uuid"), rs.getInt("balance")));
                }
            }
        } catch (SQLException e) {
            // On an error, whatever rows were read before it are still returned, possibly none.
            plugin.getLogger().severe("Could not read the shard leaderboard: " + e.getMessage());
        }
        return entries;
    }

    public void close() {
        try {
            // Does nothing when the connection never opened or is already closed.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to close the shard database: " + e.getMessage());
        }
    }

    /**
     * One leaderboard row; the uuid stays the stored string rather than being parsed into a UUID.
     */
    public static class LeaderboardEntry {
        private final String uuid;
        private final int balance;

        public LeaderboardEntry(String uuid, int balance) {
            this.uuid = uuid;
            this.balance = balance;
        }

        public String getUuid() {
            return uuid;
        }

        public int getBalance() {
            return balance;
        }
    }
}
