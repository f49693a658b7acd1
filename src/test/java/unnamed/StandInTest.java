package unnamed;

import java.io.File;

import net.byebye.donutShop.DonutShop;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Enables DonutShop on the stand-in server, in a new data folder for each test. */
abstract class StandInTest {

    @TempDir
    File dataFolder;

    DonutShop plugin;

    @BeforeEach
    void enable() throws Exception {
        // Before start, so that files written in prepare are there when the plug-in loads.
        prepare();
        plugin = (DonutShop) StandInServer.start(dataFolder);
    }

    /** Runs before the plug-in is enabled, e.g. to write a config.yml. */
    void prepare() throws Exception {
    }

    @AfterEach
    void disable() {
        StandInServer.stop();
    }
}
