package net.daldanor.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.content.Context;

import adserver.OrcaStandInServer;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.daldanor.sdk.OrcaTesting;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtil;
import net.daldanor.sdk.util.Tools;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    OrcaStandInServer server;
    Activity activity;
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = OrcaTesting.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    ResponseHandler recorder(Context context) {
        return new ResponseHandler(context, false) {
            public void onStart() { super.onStart(); calls.add("start"); }
            public void onSuccess(int statusCode, Header[] headers, byte[] body) { calls.add("success " + statusCode + " " + new String(body)); }
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) { calls.add("failure " + statusCode); }
            public void onFinish() { super.onFinish(); calls.add("finish"); }
        };
    }

    static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("scene", "s1");
        return params;
    }

    @Test
    public void requestAnswersOnTheMainLooper() throws Exception {
        HttpUtil.request(HttpUtil.GET, Constants.URL_SHOW, params(), recorder(activity));
        OrcaTesting.waitFor(() -> calls.contains("finish"));
        assertEquals("[start, success 200 {}, finish]", calls.toString());
        assertEquals("s1", server.requests("/v3/show").get(0).params.get("scene"));
    }

    @Test
    public void requestOnAThreadWithoutALooperIsSync() throws Exception {
        Thread worker = new Thread(() -> HttpUtil.request(HttpUtil.GET, Constants.HOST + "missing", params(), recorder(null)));
        worker.start();
        worker.join();
        assertEquals("[start, failure 404, finish]", calls.toString());
    }

    @Test
    public void requestSyncHttpAnswersBeforeReturning() throws Exception {
        Thread worker = new Thread(() -> HttpUtil.requestSyncHttp(HttpUtil.GET, Constants.URL_WER, params(), recorder(null)));
        worker.start();
        worker.join();
        assertEquals("[start, success 200 {}, finish]", calls.toString());
        assertEquals(1, server.requests("/v3/vTrack").size());
    }

    @Test
    public void requestSyncGivesTheBodyOrNull() {
        RequestParams params = params();
        params.put("model", "Pixel 7 & co");
        assertEquals("{}", new HttpUtil().requestSync("GET", Constants.URL_REVIEW, params));
        assertEquals("s1", server.requests("/v3/eval").get(0).params.get("scene"));
        assertEquals("Pixel 7 & co", server.requests("/v3/eval").get(0).params.get("model"));
        assertNull(new HttpUtil().requestSync("GET", Constants.HOST + "missing", params()));
    }

    @Test
    public void noRequestWithoutAConnection() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(Tools.isNetworkConnected(activity));
        HttpUtil.request(HttpUtil.GET, Constants.URL_SHOW, params(), recorder(activity));
        HttpUtil.requestSyncHttp(HttpUtil.GET, Constants.URL_SHOW, params(), recorder(activity));
        Thread.sleep(200);
        assertTrue(calls.isEmpty());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void progressDialogShowsUntilTheRequestFinishes() {
        ResponseHandler handler = new ResponseHandler(activity, true);
        handler.onStart();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        handler.onFinish();
        assertFalse(progress.isShowing());
    }

    @Test
    public void heightPixelsFollowTheScreenSteps() {
        assertEquals(34, Tools.getHeightPixelFromDP(480, 34));
        assertEquals(51, Tools.getHeightPixelFromDP(800, 34));
        assertEquals(68, Tools.getHeightPixelFromDP(1280, 34));
        assertEquals(102, Tools.getHeightPixelFromDP(1920, 34));
        assertEquals(136, Tools.getHeightPixelFromDP(2560, 34));
    }

    @Test
    public void wordInFileMatchesWholeLines() throws Exception {
        File file = new File(activity.getFilesDir(), "history.txt");
        assertFalse(FileUtil.isWordInFile("s1,site", file.getPath()));
        FileWriter writer = new FileWriter(file);
        writer.write("s0,site\ns1,site\n");
        writer.close();
        assertTrue(FileUtil.isWordInFile("s1,site", file.getPath()));
        assertFalse(FileUtil.isWordInFile("s1", file.getPath()));
    }
}
