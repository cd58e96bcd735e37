/*
 * Checks orders and the age-and-region gate through the plugin as the game would, against an
 * OrderServer whose url reaches the SDK as JF_GAS_URL and a BillingService whose next answer a
 * test can set. Each test starts logged in as a new guest, so the queries carry that account.
 * orderDone turns the checkOrderDone callback text into JSON, and lvuForm builds the form openLVU
 * starts, waiting until its region list has loaded before a test touches it.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.billing.BillingService;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.ntunisdk.base.OrderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import stubs.AccountServer;
import stubs.OrderServer;
import stubs.ShadowPluginUniSdk;

/** Buying through the account channel as the game does it: checkOrder, and openLVU before a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginUniSdk.class)
public class SdkNeteaseGlobalPayTest extends AccountChannelTest {
    /**
     * Made in start and stopped in stop after every test.
     */
    private OrderServer orders;

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        orders = new OrderServer();
        // The order server's url is passed to startGame as JF_GAS_URL, and a guest login follows
        // so orders are placed for a known uid.
        startGame("JF_GAS_URL", orders.url());
        login(4);
        await("NativeOnLoginDone[0]");
    }

    @After
    public void stop() {
        orders.stop();
    }

    /** The order the game hears back through checkOrderDone. */
    private JSONObject orderDone() throws Exception {
        // The callback reads NativeOnOrderCheckDone[{...}]; the substring skips the 23-character
        // prefix and drops the final bracket, leaving only the JSON.
        String done = await("NativeOnOrderCheckDone[");
        return new JSONObject(done.substring("NativeOnOrderCheckDone[".length(), done.length() - 1));
    }

    /**
     * Every order is for two gem_100 at 1.99 USD; only the id changes between orders.
     */
    private static String order(String id) throws Exception {
        return new JSONObject().put("orderId", id).put("productId", "gem_100").put("count", 2)
                .put("productCurrentPrice", 1.99).put("orderCurrency", "USD").toString();
    }

    @Test
    public void orderIsUnpaidUnlessTheBillingSaysPaidOrPending() throws Exception {
        plugin.ntCheckOrder(order("o1"));
        JSONObject done = orderDone();
        assertEquals("o1", done.getString("orderId"));
        // With no billing answer set, the order comes back with status 3 and the UNPAID value as
        // its error reason.
        assertEquals(3, done.getInt("orderStatus"));
        assertEquals(String.valueOf(BillingService.UNPAID), done.getString("orderErrReason"));

        // answerNext covers one check only: PAID gives status 2, PENDING gives 11, and o4 with no
        // answer is back to 3.
        BillingService.answerNext(BillingService.PAID);
        plugin.ntCheckOrder(order("o2"));
        assertEquals(2, orderDone().getInt("orderStatus"));

        BillingService.answerNext(BillingService.PENDING);
        plugin.ntCheckOrder(order("o3"));
        assertEquals(11, orderDone().getInt("orderStatus"));

        plugin.ntCheckOrder(order("o4"));
        assertEquals(3, orderDone().getInt("orderStatus"));

        // what the order server hears of the signed-in (guest) account
        Map<String, String> query = sdk.getJfQueryOrderlMap(OrderInfo.jsonStr2Obj(order("o4")));
        assertEquals("0", query.get("mid"));
        // The region sent to the order server must be the SDK's line_region prop.
        assertEquals(sdk.getPropStr("line_region"), query.get("region"));
    }

    /** The age and region form openLVU opens, as Android starts it, once its region list has loaded. */
    private MpayActivity lvuForm(String orderId) throws Exception {
        // openLVU starts the form through the client; the loop then polls about 5 seconds until
        // the region text mentions Japan, the sign that its list has loaded, and fails otherwise.
        plugin.ntExtendFunc(new JSONObject().put("methodId", "openLVU").put("orderInfo", order(orderId)).toString());
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(client).getNextStartedActivityForResult().intent;
        MpayActivity form = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            TextView region = form.findViewById(R.id.netease_mpay_oversea__lvu_region);
            if (region != null && region.getText().toString().contains("Japan")) {
                return form;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no age and region form");
    }

    @Test
    public void openLvuPlacesTheOrderOnlyOnceTheFormIsAccepted() throws Exception {
        // Closing the form refuses the order: status 3 comes back and nothing is placed on the
        // order server.
        lvuForm("o5").findViewById(R.id.netease_mpay_oversea__lvu_close).performClick();
        JSONObject refused = orderDone();
        assertEquals(3, refused.getInt("orderStatus"));
        assertNull(orders.order("o5"));

        MpayActivity form = lvuForm("o6");
        ((ToggleButton) form.findViewById(R.id.netease_mpay_oversea__policy_check)).setChecked(true);
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__lvu_date_month)).setText("07");
        ((EditText) form.findViewById(R.id.netease_mpay_oversea__lvu_date_year)).setText("1990");
        form.findViewById(R.id.netease_mpay_oversea__positive_button).performClick();
        ShadowLooper.idleMainLooper();
        // The billing answer is set before the confirm dialog's positive click, since that click
        // leads to the order being placed and checked.
        BillingService.answerNext(BillingService.PAID);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject paid = orderDone();
        assertEquals("o6", paid.getString("orderId"));
        assertEquals(2, paid.getInt("orderStatus"));
        // The order server must have recorded the logged-in uid and the product for o6.
        assertEquals(sdk.getPropStr("UIN"), orders.order("o6").get("uid"));
        assertEquals("gem_100", orders.order("o6").get("product_id"));
    }
}
