package net.daldanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import adserver.OrcaStandInServer;
import adserver.OrcaStandInServer.Request;

import java.io.File;
import java.util.Map;

import jp.co.zenledex.drif.UnityPlayerActivity;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrcaCoreTest {

    OrcaStandInServer server;
    Activity game;

    @Before
    public void launchGame() throws Exception {
        // Each test gets cleared server requests, server debug "0" and reset static flags, so
        // configure state from an earlier test cannot carry over.
        server = OrcaTesting.server();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void configureClearsTheWorkDirAndAppliesTheInitAnswer() throws Exception {
        // A file left under the work dir from an earlier run must be gone after configure.
        File stale = new File(game.getFilesDir(), "Orca/old/header.html");
        FileUtil.write(stale.getPath(), new byte[1], false);
        // With debug "1" in the init answer, configure turns on debug logging, checked through the
        // static isDebugLog field.
        server.debug = "1";
        Orca.getInstance().configure(game, "client-1", "app-1");

        assertFalse(stale.exists());
        Map<String, String> init = server.requests("/v3/init").get(0).params;
        assertEquals("client-1", init.get("client"));
        assertEquals("app-1", init.get("app"));
        assertEquals("2", init.get("platform"));
        assertTrue(Constants.IS_SET_CONFIGURE);
        assertTrue((Boolean) ReflectionHelpers.getStaticField(net.daldanor.sdk.util.DebugTools.class, "isDebugLog"));
    }

    @Test
    public void preferencesKeepTheIdsThatEveryRequestSends() {
        Orca.getInstance().configure(game, "client-1", "app-1");
        // The stored xuniq is sent again unchanged on a second configure, while tses gets a new
        // value each time.
        String xunique = OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_XUNIQUE, "");
        String trackId = OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_TRACK_ID, "");
        assertEquals("client-1", OrcaPreference.getString(OrcaPreference.PREFERENCE_KEY_SPNAME_CLIENT_ID, ""));
        assertEquals(xunique, server.requests("/v3/init").get(0).params.get("xuniq"));
        assertEquals(trackId, server.requests("/v3/init").get(0).params.get("tses"));

        Orca.getInstance().configure(game, "client-1", "app-1");
        assertEquals(xunique, server.requests("/v3/init").get(1).params.get("xuniq"));
        assertNotEquals(trackId, server.requests("/v3/init").get(1).params.get("tses"));
    }

    @Test
    public void recommendPagesAreFetchedPerScene() throws Exception {
        // Extra arguments override the scene's answer fields. s1 gets an empty rcontents, so no
        // review page is stored. s2 gets creative "2", so a video page is stored.
        server.putScene("s1", "rcontents", "");
        server.putScene("s2", "creative", "2");
        OrcaTesting.fetch(game, "s1,s2");

        // Index 1 is s2's request, and it carries the level, exp and chara values that fetch
        // passes: "10", "200" and "3".
        Request scene = server.requests("/v3/sceneInfo").get(1);
        assertEquals("s2", scene.params.get("scene"));
        assertEquals("10", scene.params.get("level"));
        assertEquals("200", scene.params.get("exp"));
        assertEquals("3", scene.params.get("chara"));
        assertTrue(FileUtil.isFileExist(ContentsPathInfo.getContentsPath("s2", ContentsPathInfo.REVIEW_FILE)));
        assertTrue(FileUtil.isFileExist(ContentsPathInfo.getContentsPath("s2", ContentsPathInfo.VIDEO_FILE)));
        assertFalse(FileUtil.isFileExist(ContentsPathInfo.getContentsPath("s1", ContentsPathInfo.REVIEW_FILE)));
        // Content paths live under the files dir in an "Orca" folder.
        assertTrue(ContentsPathInfo.getContentsPath("s1", "x").startsWith(game.getFilesDir() + "/Orca/"));
    }

    @Test
    public void checkAnswersReadyNotReadyOrFail() throws Exception {
        OrcaCore core = OrcaCore.getInstance();
        // Before any configure, the check returns the fail result.
        assertEquals(Constants.RESULT_CHECK_FAIL, core.checkRecommendPage(game, "s1"));
        server.putScene("s1");
        server.putScene("old", "expire", "1");
        server.putScene("bare", "hcontents", "");
        OrcaTesting.fetch(game, "s1,old");
        // The scene "bare" is fetched directly, without going through OrcaTesting.fetch.
        Orca.getInstance().getRecommendPage(game, "bare", "1", "1", "1");

        // The one-argument Orca.checkRecommendPage gives the same answer as the core for a fetched
        // scene.
        assertEquals(Constants.RESULT_CHECK_READY_OK, Orca.getInstance().checkRecommendPage("s1"));
        // A scene with expire "1", a scene with empty hcontents, and an unknown scene all report
        // not ready. A null activity reports a failure.
        assertEquals(Constants.RESULT_CHECK_READY_NG, core.checkRecommendPage(game, "old"));
        assertEquals(Constants.RESULT_CHECK_READY_NG, core.checkRecommendPage(game, "bare"));
        assertEquals(Constants.RESULT_CHECK_READY_NG, core.checkRecommendPage(game, "unknown"));
        assertEquals(Constants.RESULT_CHECK_FAIL, core.checkRecommendPage(null, "s1"));
    }

    @Test
    public void showSendsTheTrackingAndOpensTheScreen() throws Exception {
        server.putScene("s1");
        OrcaTesting.fetch(game, "s1");
        // A 200-character optional string is cut to OPTIONAL_MAX_LENGTH before it is sent.
        StringBuilder optional = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            optional.append('x');
        }
        Orca.getInstance().showRecommendPage(game, "s1", 2, optional.toString(), () -> { });

        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(Orca.class.getName(), screen.getComponent().getClassName());
        assertEquals("s1", OrcaCore.getInstance().getCurrentSceneId());
        // The show request carries the rp, creative and site values from s1's answer, plus the
        // scomp given to showRecommendPage.
        Map<String, String> show = OrcaTesting.firstRequest(server, "/v3/show");
        assertEquals("rp-s1", show.get("rp"));
        assertEquals("1", show.get("creative"));
        assertEquals("site-s1", show.get("site"));
        assertEquals("2", show.get("scomp"));
        assertEquals(Constants.OPTIONAL_MAX_LENGTH, show.get("optional").length());
    }

    @Test
    public void showWhenNotReadySendsTheErrorAndOpensTheMaintenanceDialog() throws Exception {
        Orca.getInstance().configure(game, "client-1", "app-1");
        // Scene s9 was never fetched, so showing it opens DialogActivity and sends a show request
        // with scomp "99". The cleared listener stays null.
        Orca.getInstance().parentRpListener = null;
        Orca.getInstance().showRecommendPage(game, "s9", 1, null, () -> { });

        assertEquals(DialogActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, Orca.getInstance().parentRpListener);
        Map<String, String> error = OrcaTesting.firstRequest(server, "/v3/show");
        assertEquals("s9", error.get("scene"));
        assertEquals("99", error.get("scomp"));
    }

    @Test
    public void videoTrackingIsSentForTheCurrentScene() throws Exception {
        server.putScene("s1", "creative", "2");
        OrcaTesting.fetch(game, "s1");
        Orca.getInstance().showRecommendPage(game, "s1", 1, "", () -> { });
        // TRACK_VIDEO_END is sent as ttype "3" with time 15. The scene and video come from the
        // current scene set by showRecommendPage.
        Orca.getInstance().sendVideoTracking(game, Constants.TRACK_VIDEO_END, 15);

        Map<String, String> track = OrcaTesting.firstRequest(server, "/v3/vTrack");
        assertEquals("s1", track.get("scene"));
        assertEquals("video-s1", track.get("video"));
        assertEquals("3", track.get("ttype"));
        assertEquals("15", track.get("ttime"));
    }
}
