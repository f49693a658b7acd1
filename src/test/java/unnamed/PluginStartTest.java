/*
 * Checks what onEnable leaves behind with the shipped files: the expected files on disk, an
 * executor for each of the eight commands, and open connections to both databases. With the
 * shipped licence key, it also checks that every player command prints only the locked notice and
 * opens no menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class PluginStartTest extends StandInTest {

    @Test
    void enablesWithItsFilesCommandsAndDatabases() throws Exception {
        // Besides the default files the plugin copies itself, config.yml, Sell/config.yml and
        // Shop/config.yml must also exist.
        for (String path : List.of("config.yml", "Sell/config.yml", "Shop/config.yml", "Sell/Gui's/Worth.yml",
                "Sell/Gui's/SellHistory.yml", "Sell/Gui's/Multiplier/ores.yml", "Shop/categories/main.yml",
                "Shards/config.yml", "Shards/messages.yml", "Shards/shop.yml", "Shards/Gui/Leaderboard.yml")) {
            assertTrue(new File(dataFolder, path).isFile(), path);
        }
        for (String command : List.of("sell", "worth", "sellmenu", "sellhistory", "sellprice", "shop", "shard", "link")) {
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }
        assertFalse(plugin.getSellDatabase().getConnection().isClosed());
        assertFalse(plugin.getShardDatabase().getConnection().isClosed());
    }

    @Test
    void aPlayersCommandShowsOnlyTheLockedNoticeWithTheShippedConfig() {
        Player steve = StandInServer.join("Steve");
        assertTrue(Bukkit.dispatchCommand(steve, "shard bal"));
        // The notice from /shard bal is copied once, and each other command must print exactly the
        // same lines.
        List<String> notice = List.copyOf(steve.getMessages());
        assertTrue(notice.stream().anyMatch(line -> line.contains("DONUTSHOP LOCKED")), notice.toString());

        for (String command : List.of("sell", "worth", "sellmenu", "sellhistory", "sellprice 5", "shop", "shard shop")) {
            steve.clearMessages();
            Bukkit.dispatchCommand(steve, command);
            assertEquals(notice, steve.getMessages(), command);
            // A null top inventory shows that no menu was opened.
            assertEquals(null, steve.getTopInventory(), command);
        }
    }
}
