/*
 * Runs the plugin against a LicenseServer on a free port and checks the licence gate. The key in
 * the shipped config.yml is refused on enable. /link saves a new key to config.yml and checks it
 * again, and a refused key keeps players locked out. /link rejects non-operators and a missing
 * key. prepare writes the shipped config.yml into the data folder with its url rewritten, and each
 * test stops the server afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.LicenseServer;
import standin.StandInServer;
import unnamed.LicenseManager.LicenseStatus;

class LicenseTest extends StandInTest {

    private LicenseServer licenseServer;

    /** The shipped config.yml, pointed at a licensing stand-in on a free port. */
    @Override
    void prepare() throws Exception {
        // Port 0 lets the system pick a free port, and url() then gives the address the config
        // must point to.
        licenseServer = LicenseServer.start(0);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            String shipped = new String(in.readAllBytes());
            // replaceAll swaps the quoted value of every url: line for the server's address. The
            // rest of the shipped file, including its key, is left unchanged.
            Files.writeString(new File(dataFolder, "config.yml").toPath(),
                    shipped.replaceAll("url: \".*\"", "url: \"" + licenseServer.url() + "\""));
        }
    }

    @AfterEach
    void stopLicenseServer() {
        licenseServer.stop();
    }

    @Test
    void theShippedPlaceholderKeyIsRefusedAtOnce() {
        assertEquals(LicenseStatus.REJECTED, plugin.getLicenseManager().getStatus());
        assertTrue(plugin.getLicenseManager().isLocked());
    }

    @Test
    void aLinkedKeyIsSavedCheckedAndRefused() {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        Bukkit.dispatchCommand(console, "link SOME-KEY");
        // The check started by /link is allowed to finish, with 10_000 as the limit, before the
        // saved key and the status are read.
        StandInServer.runUntilIdle(10_000);

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        assertEquals("SOME-KEY", saved.getString("license-key"));
        assertEquals(LicenseStatus.REJECTED, plugin.getLicenseManager().getStatus());
        assertTrue(console.getMessages().stream().anyMatch(line -> line.contains("refused")), console.getMessages().toString());

        // A player who joins afterwards still sees the locked notice, so a refused key leaves the
        // gate shut.
        Player steve = StandInServer.join("Steve");
        Bukkit.dispatchCommand(steve, "shard bal");
        assertTrue(steve.getMessages().stream().anyMatch(line -> line.contains("DONUTSHOP LOCKED")));
    }

    @Test
    void linkWantsAnAdminAndAKey() {
        Player steve = StandInServer.join("Steve");
        Bukkit.dispatchCommand(steve, "link SOME-KEY");
        // Permission is checked before arguments: a non-operator who gives a key gets only the
        // permission message.
        assertEquals(List.of("§cYou do not have permission."), steve.getMessages());

        steve.setOp(true);
        steve.clearMessages();
        Bukkit.dispatchCommand(steve, "link");
        assertEquals(List.of("§cUsage: /link <key>"), steve.getMessages());
        // A bare /link leaves the status REJECTED.
        assertEquals(LicenseStatus.REJECTED, plugin.getLicenseManager().getStatus());
    }
}
