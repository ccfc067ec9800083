package com.tools.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSdkTest {
    private static final String PAY = "UnitySendMessage CallBack AndroidGooglePayCallBack ";
    private static final String PAY_FAIL = PAY + "fail";
    private static final String SAVE_SUCCESS = "UnitySendMessage CallBack AndroidGamePlaySaveSuccess ";
    private static final String SAVE_FAIL = "UnitySendMessage CallBack AndroidGamePlaySaveFail ";
    private static final String LOAD_SUCCESS = "UnitySendMessage CallBack AndroidGamePlayLoadSuccess ";

    /**
     * One instance serves every test, so setup calls Init again rather than relying on a fresh
     * object.
     */
    private final GoogleSdk sdk = GoogleSdk.instance();

    @Before
    public void startGame() {
        // Each test starts with a newly set-up activity and no leftover messages, then Init names
        // the save slot "slot1".
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
        sdk.Init("slot1");
    }

    @After
    public void unpay() {
        // paid is static, so leaving it true would let later tests' purchases go through.
        BillingClient.paid = false;
    }

    /** The answers Unity has had since the last call, once the main looper has run what is due. */
    private List<String> answers() {
        // Answers posted to the main looper only land in messages once it idles; copying and then
        // clearing makes each call return just the answers since the last one.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> answers = new ArrayList<>(UnityPlayer.messages);
        UnityPlayer.messages.clear();
        return answers;
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void saveThenLoadGivesBackTheTextUnderTheNameThatInitGave() {
        sdk.Login();
        sdk.Save(text("level=7"));
        assertEquals(List.of(SAVE_SUCCESS), answers());
        sdk.Load();
        assertEquals(List.of(LOAD_SUCCESS + "level=7"), answers());

        sdk.Init("slot2");
        sdk.Load();
        assertEquals(List.of(LOAD_SUCCESS), answers());
    }

    @Test
    public void saveBeforeSignInSignsInAndSaves() {
        sdk.Save(text("level=1"));
        assertEquals(List.of(SAVE_SUCCESS), answers());
    }

    @Test
    public void saveWithoutANetworkFails() {
        sdk.Login();
        shadowOf(UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.Save(text("level=1"));
        assertEquals(List.of(SAVE_FAIL), answers());
    }

    @Test
    public void saveWithEmptyDataFails() {
        sdk.Login();
        sdk.Save(new byte[0]);
        assertEquals(List.of(SAVE_FAIL), answers());
    }

    @Test
    public void payWithEmptyIdOrOnTheUnpaidStoreFails() {
        sdk.Pay("");
        assertEquals(List.of(PAY_FAIL), answers());
        sdk.Pay("gem_100");
        assertEquals(List.of(PAY_FAIL), answers());
    }

    @Test
    public void paidPayAnswersThePurchaseAndConsumesIt() throws Exception {
        BillingClient.paid = true;
        sdk.Pay("gem_100");
        List<String> answers = answers();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith(PAY));
        assertEquals("gem_100", new JSONObject(answers.get(0).substring(PAY.length())).getString("productId"));

        sdk.RestorePurchases("gem_100");
        assertEquals(List.of(PAY_FAIL), answers());
    }

    @Test
    public void paidPayOfANoConsumeProductIsKeptAndRestored() {
        // Marked no-consume before buying, the purchase stays stored, so restoring should repeat
        // the exact purchase line, token included.
        sdk.AddNoConsume("no_ads");
        BillingClient.paid = true;
        sdk.Pay("no_ads");
        List<String> bought = answers();
        assertTrue(bought.get(0).contains("\"no_ads\""));

        sdk.RestorePurchases("no_ads");
        assertEquals(bought, answers());
    }
}
