/*
 * Drives the fate page end to end. It opens the web screen from the Home banner, then acts as the
 * page's script by calling handlers on the WebView's JavaScript bridge through reflection. A full
 * cast goes to the backend, opens the result screen with its rows and charges petals. An
 * incomplete cast, or a user short of petals, stops before any screen opens.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.WebYxActivity;
import com.quarevo.quce8.activity.YxResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The h5 fate test: the outside page calls the app's bridge handlers; the cast goes to the backend. */
public class FateTest extends AppTestBase {

    /** The fate page opened from the Home banner. */
    private static WebYxActivity openFate() {
        // tapBanner gives the Intent the banner tap starts, so the activity is built with the same
        // extras the Home screen sends.
        return Robolectric.buildActivity(WebYxActivity.class, tapBanner(home(), "周易占卜")).setup().get();
    }

    /** Calls a bridge handler as the page's script does. */
    private static void page(WebYxActivity web, String handler, String data) throws Exception {
        Object bridge = shadowOf((WebView) web.findViewById(R.id.bridgeWebView)).getJavascriptInterface("WebViewJavascriptBridge");
        // callHandler is looked up on the runtime class and made accessible because that class
        // need not be public; invoking it is how the page's script reaches the app.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, handler, data);
        // Handlers post their work to the main thread, so idling the main looper runs that work
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagesCastGivesTheResultRowsAndGoBackCloses() throws Exception {
        JsonObject user = login("问卦");
        WebYxActivity web = openFate();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.bridgeWebView)).getLastLoadedUrl()
                .startsWith("https://games.example/yx/301.html?name=" + Uri.encode("周易占卜") + "&paper=301&bg=http"));
        // Read bottom to top with odd values as solid lines, 7,8,9 make the lower trigram 离 and
        // 6,7,7 the upper 巽. The 9 and 6 are the lines the result marks as moving, and flipping
        // them gives 震 below and 乾 above.
        page(web, "toFateResult", "{\"yao\":[7,8,9,6,7,7]}");
        waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        YxResultActivity result = next(web, YxResultActivity.class);
        assertEquals("周易占卜：上巽下离", text(result, R.id.title));
        RecyclerView rows = result.findViewById(R.id.yxResultRv);
        String[][] expected = {{"本卦", "上卦 巽（风）\n下卦 离（火）"}, {"动爻", "第 3、4 爻"}, {"变卦", "上卦 乾（天）\n下卦 震（雷）"}};
        assertEquals(3, rows.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(rows.getChildAt(i), R.id.ylTitle));
            assertEquals(expected[i][1], text(rows.getChildAt(i), R.id.ylBrief));
        }
        // A fresh login shows 100 petals on the My tab, so this cast took 20.
        assertEquals(80, user.get("petalNum").getAsInt());

        assertFalse(web.isFinishing());
        page(web, "goBack", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void aCastIsRefusedWhenIncompleteOrShortOfPetals() throws Exception {
        JsonObject user = login("没花瓣");
        user.addProperty("petalNum", 10);
        WebYxActivity web = openFate();
        // Three values are not a full cast, so the app answers with a toast and opens no dialog.
        page(web, "toFateResult", "{\"yao\":[7,8,9]}");
        waitFor(() -> "卦象不完整".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
        page(web, "toFateResult", "{\"yao\":[7,8,9,6,7,7]}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.petal_lack_ok) != null);
        assertNull(shadowOf(web).getNextStartedActivity());
        // With 10 petals the full cast is refused before any charge, so the count stays 10.
        assertEquals(10, user.get("petalNum").getAsInt());
    }
}
