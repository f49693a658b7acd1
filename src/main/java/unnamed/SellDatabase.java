/*
 * Keeps one SQLite connection to Sell/database.db in the plugin's data folder, opened and set up
 * by the constructor and shared by every query method. Sales are appended to sell_history, while
 * sell_multipliers keeps a running total per player and category that addMultiplierProgress
 * increases and getMultiplierProgress reads back. SQLExceptions are logged through the plugin
 * logger and never rethrown, and close() releases the connection when done.
 */
package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class SellDatabase {

    private final JavaPlugin plugin;
    private Connection connection;

    public SellDatabase(JavaPlugin plugin) {
        this.plugin = plugin;
        connect();
    }

    private void connect() {
        // The folder must exist first because SQLite creates the database file but not missing
        // parent directories.
        File sellFolder = new File(plugin.getDataFolder(), "Sell");
        if (!sellFolder.exists()) {
            sellFolder.mkdirs();
        }
        File databaseFile = new File(sellFolder, "database.db");
        try {
            // Loads the SQLite JDBC driver explicitly; if it is not on the classpath the
            // ClassNotFoundException is logged and the connection stays null.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            // Only reached when the connection opened, so table setup never runs against a null
            // connection.
            createTables();
        } catch (SQLException | ClassNotFoundException e) {
            plugin.getLogger().severe("Could not connect to SQLite database: " + e.getMessage());
        }
    }

    private void createTables() {
        // sell_history logs each sale; sell_multipliers holds the cumulative amount a player
        // carries per category.
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS sell_history (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uuid VARCHAR(36), " +
                    "item_name VARCHAR(64), " +
                    "amount INTEGER, " +
                    "spent DOUBLE, " +
                    "timestamp BIGINT)");
            try {
                // Runs on every start: it adds item_name to an existing sell_history table that
                // lacks it, filling old rows with 'UNKNOWN', and otherwise SQLite rejects the
                // duplicate column.
                statement.execute("ALTER TABLE sell_history ADD COLUMN item_name VARCHAR(64) DEFAULT 'UNKNOWN'");
            } catch (SQLException ignored) {
                // Column already exists.
            }
            // The composite primary key allows one row per player and category, which the ON
            // CONFLICT upsert in addMultiplierProgress depends on.
            statement.execute("CREATE TABLE IF NOT EXISTS sell_multipliers (" +
                    "uuid VARCHAR(36), " +
                    "category VARCHAR(64), " +
                    "spent DOUBLE, " +
                    "PRIMARY KEY (uuid, category))");
            // Indexes uuid with timestamp descending so one player's history can be read newest
            // first.
            statement.execute("CREATE INDEX IF NOT EXISTS idx_sell_history_uuid_time ON sell_history (uuid, timestamp DESC)");
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not create database tables: " + e.getMessage());
        }
    }

    /**
     * Returns the shared connection itself, so closing it elsewhere breaks every method here.
     */
    public Connection getConnection() {
        return connection;
    }

    public void recordSell(UUID uuid, String itemName, int amount, double spent) {
        String sql = "INSERT INTO sell_history (uuid, item_name, amount, spent, timestamp) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, itemName);
            ps.setInt(3, amount);
            ps.setDouble(4, spent);
            // The timestamp is epoch milliseconds taken at insert time, not supplied by the
            // caller.
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not record sell history for " + uuid + " (" + itemName + " x" + amount + ", paid " + spent + "): " + e.getMessage());
        }
    }

    /**
     * Adds the given amount to the player's cumulative multiplier progress in a category.
     */
    public void addMultiplierProgress(UUID uuid, String category, double amountSpent) {
        // excluded.spent is the value being inserted; with a stored 100 and amountSpent 25 the row
        // becomes 125, and with no row a new one holds 25.
        String sql = "INSERT INTO sell_multipliers (uuid, category, spent) VALUES (?, ?, ?) " +
                "ON CONFLICT(uuid, category) DO UPDATE SET spent = spent + excluded.spent";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, category);
            ps.setDouble(3, amountSpent);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not credit " + amountSpent + " of multiplier progress to " + uuid + " in category '" + category + "': " + e.getMessage());
        }
    }

    /**
     * Returns the player's cumulative multiplier progress in the given category.
     * On a database error this logs the error and returns 0, so the sale is paid at the
     * base multiplier.
     */
    public double getMultiplierProgress(UUID uuid, String category) {
        String sql = "SELECT spent FROM sell_multipliers WHERE uuid = ? AND category = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, category);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row falls through to return 0, the same result as a read error.
                if (rs.next()) {
                    return rs.getDouble("spent");
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read multiplier progress for " + uuid + " in category '" + category + "': " + e.getMessage() + " - this sale will be paid at the base multiplier.");
        }
        return 0;
    }

    public void close() {
        try {
            // The null check covers a failed connect, and the isClosed check makes repeated calls
            // harmless.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to close the sell database: " + e.getMessage());
        }
    }
}
