package net.daldanor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.OrcaStandInServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.DebugTools;

/** Shared steps of the Orca tests: the stand-in server and waiting for async answers. */
public final class OrcaTesting {

    public static OrcaStandInServer server() throws Exception {
        OrcaStandInServer server = OrcaStandInServer.start();
        server.requests.clear();
        server.debug = "0";
        Constants.IS_SET_CONFIGURE = false;
        DebugTools.setDebugLog(false);
        return server;
    }

    /** Idles the main looper, where async answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the server has a request on this path and gives the first one's parameters. */
    public static Map<String, String> firstRequest(OrcaStandInServer server, String path) throws InterruptedException {
        waitFor(() -> !server.requests(path).isEmpty());
        return server.requests(path).get(0).params;
    }

    /** Configures Orca as the game does and fetches the scenes, which stores their pages. */
    public static void fetch(Activity game, String sceneIds) {
        Orca.getInstance().configure(game, "client-1", "app-1");
        Orca.getInstance().getRecommendPage(game, sceneIds, "10", "200", "3");
    }
}
