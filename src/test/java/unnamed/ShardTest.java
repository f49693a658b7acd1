/*
 * Calls ShopManager, Leaderboard and AfkManager directly and checks shard and economy balances,
 * leaderboard pages, and the AFK countdown with its cancellation. It also checks the saved AFK
 * point, the filling of missing AFK keys, and a reload of Shards/messages.yml. prepare writes its
 * own Shards/config.yml in place of the shipped one, so the countdown lasts 3 seconds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.byebye.donutShop.DonutShop;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The shard jobs, called as the commands would call them (the commands stop at the licence gate). */
class ShardTest extends StandInTest {

    /** Every test starts with a Shards/config.yml that sets one AFK key, the countdown, to 3 seconds. */
    @Override
    void prepare() throws Exception {
        // Files.writeString needs the parent folder to exist, so the Shards folder is created
        // first.
        new File(dataFolder, "Shards").mkdirs();
        Files.writeString(new File(dataFolder, "Shards/config.yml").toPath(),
                "Currency: Shard\ncmd: shard\nAFK:\n  countdown-seconds: 3\n");
    }

    /**
     * Looked up through getInstance() on every call, so after a stop and start it returns the new
     * plugin's manager.
     */
    ShopManager shop() {
        return DonutShop.getInstance().getShopManager();
    }

    AfkManager afk() {
        return plugin.getAfkManager();
    }

    static List<String> plain(List<String> lines) {
        return lines.stream().map(ChatColor::stripColor).toList();
    }

    @Nested
    class Balances {

        @Test
        void shardBalancesAreKeptPerPlayerAcrossARestart() {
            // The boolean selects shards (true) or the server economy (false), as
            // moneyGoesThroughTheServerEconomy shows.
            assertTrue(shop().addBalance(StandInServer.join("Steve"), 50, true));
            assertTrue(shop().removeBalance(StandInServer.join("Steve"), 20, true));
            assertTrue(shop().setBalance(StandInServer.join("Alex"), 7, true));

            // Starting again on the same data folder shows that balances outlive the plugin
            // instance rather than living only in memory.
            StandInServer.stop();
            StandInServer.start(dataFolder);

            assertEquals(30, shop().getBalance(StandInServer.join("Steve"), true));
            assertEquals(7, shop().getBalance(StandInServer.join("Alex"), true));
        }

        @Test
        void moreThanAPlayerHoldsIsRefusedAndNothingIsTaken() {
            Player steve = StandInServer.join("Steve");
            shop().setBalance(steve, 10, true);

            assertTrue(shop().hasBalance(steve, 10, true));
            assertFalse(shop().hasBalance(steve, 11, true));
            // A refused removal returns false and leaves the balance at 10.
            assertFalse(shop().removeBalance(steve, 11, true));
            assertEquals(10, shop().getBalance(steve, true));
        }

        @Test
        void moneyGoesThroughTheServerEconomy() {
            Player steve = StandInServer.join("Steve");
            assertTrue(shop().addBalance(steve, 100, false));
            assertFalse(shop().removeBalance(steve, 150, false));
            assertTrue(shop().removeBalance(steve, 40, false));
            assertEquals(60.0, StandInServer.economy().getBalance(steve));
            assertTrue(shop().setBalance(steve, 25, false));

            assertEquals(25.0, StandInServer.economy().getBalance(steve));
            assertEquals(25, shop().getBalance(steve, false));
            // Economy money and shards are kept apart: the shard balance stays 0.
            assertEquals(0, shop().getBalance(steve, true));
        }

        @Test
        void moneyFailsWhenNoEconomyIsRegistered() {
            Player steve = StandInServer.join("Steve");
            Bukkit.getServicesManager().unregister(StandInServer.economy());

            assertFalse(shop().addBalance(steve, 5, false));
            assertFalse(shop().setBalance(steve, 5, false));
            // Without an economy, even a check or removal of 0 fails, and the balance reads 0.
            assertFalse(shop().hasBalance(steve, 0, false));
            assertFalse(shop().removeBalance(steve, 0, false));
            assertEquals(0, shop().getBalance(steve, false));
        }
    }

    @Nested
    class LeaderboardMenu {

        static String name(ItemStack item) {
            return ChatColor.stripColor(item.getItemMeta().getDisplayName());
        }

        static List<String> lore(ItemStack item) {
            return plain(item.getItemMeta().getLore());
        }

        @Test
        void showsPlayersRichestFirstWithTheirBalance() {
            shop().setBalance(StandInServer.join("Poor"), 3, true);
            shop().setBalance(StandInServer.join("Rich"), 900, true);
            Player steve = StandInServer.join("Steve");
            shop().setBalance(steve, 40, true);

            new Leaderboard(steve, 1).open(steve);

            ItemStack[] items = steve.getTopInventory().getContents();
            // Players are ordered by balance, highest first, and the viewer gets no special place.
            assertEquals(List.of("Rich", "Steve", "Poor"), List.of(name(items[0]), name(items[1]), name(items[2])));
            assertEquals(List.of("Shards: 900"), lore(items[0]));
            assertEquals(List.of("Shards: 3"), lore(items[2]));
        }

        @Test
        void fortyFiveAPageAndTheArrowsTurnThePages() {
            for (int i = 1; i <= 46; i++) {
                // Balances run from 999 down to 954, so P46 alone fills page 2.
                shop().setBalance(StandInServer.join("P" + i), 1000 - i, true);
            }
            Player steve = StandInServer.join("P1");
            new Leaderboard(steve, 1).open(steve);
            // Slots 0 to 44 list players, slot 49 shows the page counter, and slots 48 and 50 turn
            // pages. On page 1, slot 48 holds a blank-named filler instead of an arrow.
            assertEquals("P45", name(steve.getTopInventory().getItem(44)));
            assertEquals(List.of("Page 1 of 2"), lore(steve.getTopInventory().getItem(49)));
            assertEquals(" ", name(steve.getTopInventory().getItem(48)));

            StandInServer.click(steve, 50);
            ItemStack[] page2 = steve.getTopInventory().getContents();
            assertEquals(List.of("P46", " "), List.of(name(page2[0]), name(page2[1])));
            assertEquals(List.of("Shards: 954"), lore(page2[0]));
            assertEquals(List.of("Page 2 of 2"), lore(page2[49]));
            assertEquals(" ", name(page2[50]));

            StandInServer.click(steve, 48);
            assertEquals("P1", name(steve.getTopInventory().getItem(0)));
        }
    }

    @Nested
    class AfkArea {

        Location point() {
            // The point has a yaw and a pitch, so all five saved numbers can be checked.
            return new Location(Bukkit.getWorld("world"), 100.5, 70, -20.5, 90f, 10f);
        }

        @Test
        void setAfkSavesThePointToTheShardsConfigOnDisk() {
            afk().setAfkLocation(point());

            YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dataFolder, "Shards/config.yml"));
            assertEquals("world", saved.getString("AFK.location.world"));
            assertEquals(List.of(100.5, 70.0, -20.5, 90.0, 10.0), List.of(saved.getDouble("AFK.location.x"),
                    saved.getDouble("AFK.location.y"), saved.getDouble("AFK.location.z"),
                    saved.getDouble("AFK.location.yaw"), saved.getDouble("AFK.location.pitch")));
            // Saving the point keeps the file's other keys, such as Currency.
            assertEquals("Shard", saved.getString("Currency"));
        }

        @Test
        void countsDownOnceASecondThenTeleports() {
            afk().setAfkLocation(point());
            Player steve = StandInServer.join("Steve");
            Location start = steve.getLocation();

            afk().startAfkTeleport(steve);
            // One message comes every 20 ticks: three have appeared by tick 41, the player has not
            // moved at tick 60, and the teleport happens at tick 61.
            StandInServer.tick(41);
            assertEquals(List.of("Teleporting to AFK in 3 seconds...", "Teleporting to AFK in 2 seconds...",
                    "Teleporting to AFK in 1 seconds..."), plain(steve.getMessages()));
            StandInServer.tick(19);
            assertEquals(start, steve.getLocation());

            StandInServer.tick(1);
            assertEquals(point(), steve.getLocation());
            assertEquals("You have been teleported to the AFK Area.", plain(steve.getMessages()).get(3));
        }

        @Test
        void movingCancelsTheCountdownAndLetsANewOneStart() {
            afk().setAfkLocation(point());
            Player steve = StandInServer.join("Steve");
            Location start = steve.getLocation();
            afk().startAfkTeleport(steve);
            // One tick lets the countdown begin before the move event fires.
            StandInServer.tick(1);

            Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(steve, start,
                    new Location(start.getWorld(), start.getX() + 1, start.getY(), start.getZ())));
            StandInServer.tick(100);
            assertEquals(start, steve.getLocation());
            // Index 1 follows the first countdown message.
            assertEquals("Teleportation cancelled due to movement.", plain(steve.getMessages()).get(1));

            steve.clearMessages();
            afk().startAfkTeleport(steve);
            StandInServer.tick(1);
            // A cancelled countdown does not block a new one.
            assertEquals(List.of("Teleporting to AFK in 3 seconds..."), plain(steve.getMessages()));
        }

        @Test
        void takingDamageCancelsTheCountdown() {
            afk().setAfkLocation(point());
            Player steve = StandInServer.join("Steve");
            Location start = steve.getLocation();
            afk().startAfkTeleport(steve);

            Bukkit.getPluginManager().callEvent(new EntityDamageEvent(steve, EntityDamageEvent.DamageCause.FALL, 2));
            StandInServer.tick(100);

            assertEquals(start, steve.getLocation());
            // Damage cancels with the same message that movement uses.
            assertEquals(List.of("Teleportation cancelled due to movement."), plain(steve.getMessages()));
        }

        @Test
        void aSecondStartWhileCountingSaysSo() {
            afk().setAfkLocation(point());
            Player steve = StandInServer.join("Steve");
            afk().startAfkTeleport(steve);
            afk().startAfkTeleport(steve);

            // No tick has run, so only the refusal of the second call has been printed.
            assertEquals(List.of("You are already being teleported."), plain(steve.getMessages()));
        }

        @Test
        void withoutAPointItSaysSo() {
            Player steve = StandInServer.join("Steve");
            afk().startAfkTeleport(steve);
            StandInServer.tick(100);

            // Without a point, only this message appears, even after 100 ticks.
            assertEquals(List.of("AFK location has not been set yet."), plain(steve.getMessages()));
        }

        @Test
        void addsTheMissingAfkKeysAndKeepsTheSetOne() {
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dataFolder, "Shards/config.yml"));

            // The countdown keeps the 3 that prepare wrote, and the missing AFK keys are added
            // with the values shown.
            assertEquals(3, saved.getInt("AFK.countdown-seconds"));
            assertEquals(10, saved.getInt("AFK.shards-per-interval"));
            assertEquals(60, saved.getInt("AFK.interval-seconds"));
            assertEquals(10.0, saved.getDouble("AFK.radius"));
            assertEquals("Shard", saved.getString("Currency"));
        }

        @Test
        void thePayoutStopsAtTheLicenceGate() {
            Player steve = StandInServer.join("Steve");
            afk().setAfkLocation(steve.getLocation());
            // Two minutes plus one tick covers two 60-second intervals with the player standing on
            // the AFK point, yet nothing is paid.
            StandInServer.tick(2 * 60 * 20 + 1);

            assertEquals(0, shop().getBalance(steve, true));
            assertEquals(List.of(), steve.getMessages());
        }
    }

    @Test
    void reloadPicksUpAChangedShardsFile() throws Exception {
        Files.writeString(new File(dataFolder, "Shards/messages.yml").toPath(), "afk-not-set: \"&cNo AFK area yet.\"\n");
        // The config manager is reloaded before the AFK manager, which then prints the new
        // afk-not-set text.
        plugin.getConfigManager().reload();
        afk().reload();

        Player steve = StandInServer.join("Steve");
        afk().startAfkTeleport(steve);
        assertEquals(List.of("No AFK area yet."), plain(steve.getMessages()));
    }
}
