package net.daldanor.sdk.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.entity.ContentsPathInfo;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.Tools;

/**
 * 評価ダイアログ. 評価ページで選ばれた値を "reviewPageResult" で返す.
 * 評価ページのリンク: orca://review?eval=値 (評価), orca://close (閉じる)
 */
public class WebDialog extends Activity {

    public static final String URL_REVIEW = "orca://review";
    public static final String URL_CLOSE = "orca://close";

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Must come before setContentView below, or requestWindowFeature throws.
        Tools.setWindowNoTitle(this);

        WebView wvReview = new WebView(this);
        wvReview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(URL_REVIEW)) {
                    // A missing eval gives null and parseDouble throws NullPointerException; text
                    // that is not a number throws NumberFormatException.
                    double value = Double.parseDouble(Uri.parse(url).getQueryParameter("eval"));
                    setResult(RESULT_OK, new Intent().putExtra("reviewPageResult", value));
                    finish();
                    return true;
                }
                if (url.startsWith(URL_CLOSE)) {
                    // 結果はRESULT_CANCELEDのまま
                    finish();
                    return true;
                }
                // false hands the URL back for the WebView to load itself.
                return false;
            }
        });
        wvReview.getSettings().setJavaScriptEnabled(true);
        wvReview.loadUrl("file://" + ContentsPathInfo.getContentsPath_R());
        setContentView(wvReview);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int longerSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Both sides use the scale of the longer side: on a 1920 px screen each dp constant is
        // tripled, as in Tools' example of 34 dp to 102 px.
        getWindow().setLayout(Tools.getHeightPixelFromDP(longerSide, Constants.DIALOG_SIZE_WIDTH_DP),
                Tools.getHeightPixelFromDP(longerSide, Constants.DIALOG_SIZE_HEIGHT_DP));
    }
}
