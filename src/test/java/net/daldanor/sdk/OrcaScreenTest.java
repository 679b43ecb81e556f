package net.daldanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import adserver.OrcaStandInServer;

import jp.co.zenledex.drif.UnityPlayerActivity;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrcaScreenTest {

    OrcaStandInServer server;
    Activity game;
    /**
     * Counts listener calls across every show() in one test, so a second close in the same test
     * expects 2.
     */
    int closed;

    @Before
    public void launchGame() throws Exception {
        server = OrcaTesting.server();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Shows scene s1, offered with these values, as the game does, and opens the Orca screen. */
    Orca show(String... sceneValues) throws Exception {
        server.putScene("s1", sceneValues);
        OrcaTesting.fetch(game, "s1");
        Orca.getInstance().showRecommendPage(game, "s1", 1, "", () -> closed++);
        // showRecommendPage only starts an intent, so the Orca activity is built from that intent
        // here.
        return Robolectric.buildActivity(Orca.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    static LinearLayout pages(Orca orca) {
        // The first child of mContentView is the vertical layout that holds one WebView per page.
        FrameLayout content = ReflectionHelpers.getField(orca, "mContentView");
        return (LinearLayout) content.getChildAt(0);
    }

    static void close(Orca orca) {
        WebView header = (WebView) pages(orca).getChildAt(0);
        // Feeds the close URL to the header's WebViewClient, as a tap on the page's close link
        // would.
        shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close");
    }

    static String loaded(LinearLayout pages, int index) {
        return shadowOf((WebView) pages.getChildAt(index)).getLastLoadedUrl();
    }

    @Test
    public void screenShowsHeaderVideoAndSite() throws Exception {
        // creative "2" yields three pages: the header file, the video file and the site URL on the
        // server host. creative "1" leaves out the video, giving two.
        LinearLayout pages = pages(show("creative", "2"));
        assertEquals(3, pages.getChildCount());
        assertEquals("file://" + ContentsPathInfo.getContentsPath_H(), loaded(pages, 0));
        assertEquals("file://" + ContentsPathInfo.getContentsPath_V(), loaded(pages, 1));
        assertEquals(System.getProperty("orca.host") + "pages/s1/site.html", loaded(pages, 2));
        // The video page exposes the Orca object to JavaScript as "Orca". TRACK_VIDEO_START is
        // sent as ttype "1".
        Orca bridge = (Orca) shadowOf((WebView) pages.getChildAt(1)).getJavascriptInterface("Orca");
        bridge.sendVideoTracking(Constants.TRACK_VIDEO_START, 0);
        assertEquals("1", OrcaTesting.firstRequest(server, "/v3/vTrack").get("ttype"));

        pages = pages(show("creative", "1"));
        assertEquals(2, pages.getChildCount());
    }

    @Test
    public void closeWhenAlreadyReviewedOrWithoutReviewPageCallsTheListener() throws Exception {
        Orca orca = show();
        // A history line of scene and site, "s1,site-s1", marks this pair as reviewed, so close
        // finishes at once.
        FileUtil.write(ContentsPathInfo.getReviewHistoryPath(), "s1,site-s1\n".getBytes(), true);
        close(orca);
        assertTrue(orca.isFinishing());
        assertEquals(1, closed);

        // A different site with an empty rcontents has no review page, so close also finishes and
        // calls the listener.
        orca = show("site", "other", "rcontents", "");
        close(orca);
        assertTrue(orca.isFinishing());
        assertEquals(2, closed);
    }

    @Test
    public void closeWithReviewFlagOpensTheReviewDialog() throws Exception {
        Orca orca = show();
        // The default scene asks for a review and has no history, so close starts WebDialog for a
        // result and leaves the screen open.
        close(orca);
        Intent dialog = shadowOf(orca).getNextStartedActivityForResult().intent;
        assertEquals(WebDialog.class.getName(), dialog.getComponent().getClassName());
        assertFalse(orca.isFinishing());
        assertEquals(0, closed);
    }

    @Test
    public void closeWithoutReviewFlagCallsTheListener() throws Exception {
        Orca orca = show("review", "0");
        close(orca);
        assertTrue(orca.isFinishing());
        assertEquals(1, closed);
    }

    @Test
    public void backTakesTheSameBranches() throws Exception {
        // The history is read on each back press. Writing it between the two presses turns the
        // first press's dialog branch into a finish on the second.
        Orca orca = show();
        orca.onBackPressed();
        assertEquals(WebDialog.class.getName(), shadowOf(orca).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, closed);

        FileUtil.write(ContentsPathInfo.getReviewHistoryPath(), "s1,site-s1\n".getBytes(), true);
        orca.onBackPressed();
        assertTrue(orca.isFinishing());
        assertEquals(1, closed);

        // A review flag of "0" finishes even for a site that has not been reviewed.
        orca = show("review", "0", "site", "new");
        orca.onBackPressed();
        assertTrue(orca.isFinishing());
        assertEquals(2, closed);
    }

    @Test
    public void ratingSendsTheEvaluationAndCancelOnlyCloses() throws Exception {
        Orca orca = show();
        close(orca);
        // RESULT_OK with a rating of 4.0 appends "s1,site-s1" to the history, sends eval "4" and
        // finishes.
        shadowOf(orca).receiveResult(shadowOf(orca).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("reviewPageResult", 4.0));
        assertTrue(orca.isFinishing());
        assertEquals(1, closed);
        assertTrue(FileUtil.isWordInFile("s1,site-s1", ContentsPathInfo.getReviewHistoryPath()));
        assertEquals("4", OrcaTesting.firstRequest(server, "/v3/eval").get("eval"));

        orca = show("site", "other");
        close(orca);
        // A cancelled dialog finishes the screen and calls the listener, but records no history
        // for "s1,other".
        shadowOf(orca).receiveResult(shadowOf(orca).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(orca.isFinishing());
        assertEquals(2, closed);
        assertFalse(FileUtil.isWordInFile("s1,other", ContentsPathInfo.getReviewHistoryPath()));
    }

    @Test
    public void reviewDialogReturnsThePickedRating() throws Exception {
        show();
        String reviewPage = new String(java.nio.file.Files.readAllBytes(new java.io.File(ContentsPathInfo.getContentsPath_R()).toPath()));
        assertTrue(reviewPage.contains("orca://review?eval=3.0"));

        WebDialog dialog = Robolectric.buildActivity(WebDialog.class).setup().get();
        WebView page = (WebView) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + ContentsPathInfo.getContentsPath_R(), shadowOf(page).getLastLoadedUrl());
        // The dialog window is 300 px wide. The review URL returns RESULT_OK with its eval value
        // as reviewPageResult, and the dialog finishes.
        assertEquals(300, dialog.getWindow().getAttributes().width);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "orca://review?eval=3.0"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(3.0, shadowOf(dialog).getResultIntent().getDoubleExtra("reviewPageResult", 0), 0);
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(WebDialog.class).setup().get();
        page = (WebView) ((FrameLayout) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "orca://close"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fullScreenVideoShowsOverThePageAndBackHidesIt() throws Exception {
        Orca orca = show("creative", "2", "review", "0");
        WebView video = (WebView) pages(orca).getChildAt(1);
        WebChromeClient client = shadowOf(video).getWebChromeClient();
        // The video and site pages share one WebChromeClient. Showing a custom view moves it into
        // mTargetView, shows that target and hides the page content.
        assertSame(client, shadowOf((WebView) pages(orca).getChildAt(2)).getWebChromeClient());
        FrameLayout content = ReflectionHelpers.getField(orca, "mContentView");
        FrameLayout target = ReflectionHelpers.getField(orca, "mTargetView");
        View fullScreen = new View(orca);
        boolean[] hidden = {false};
        client.onShowCustomView(fullScreen, () -> hidden[0] = true);
        assertSame(target, fullScreen.getParent());
        assertEquals(View.VISIBLE, target.getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // Back while in full screen only leaves full screen: it calls the hide callback, detaches
        // the view and restores the content, without finishing or calling the listener.
        orca.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(fullScreen.getParent());
        assertEquals(View.GONE, target.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(orca.isFinishing());
        assertEquals(0, closed);
    }

    @Test
    public void maintenanceDialogClosesOnOkOrBack() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("現在メンテナンス中です。", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click left pending, so the finish check
        // sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Back finishes the maintenance dialog activity as well.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
