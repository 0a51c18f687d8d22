/*
 * Tests of the upline's handling of fund requests. Wallets creates a dealer and a vendor under it,
 * and the vendor posts the request through the API as its own device. The dealer then signs in and
 * acts in UserPaymentRequestActivity, and balances and the request's status are read back from the
 * server. The last test feeds empty answers straight to the accept and reject request singletons.
 * FreshApp clears the app's statics before every test.
 */
package com.fenmemex.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.R;
import com.fenmemex.activity.UserPaymentRequestActivity;
import com.fenmemex.request.AcceptRequest;
import com.fenmemex.request.StatusRequest3;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.Dialogs;
import com.fenmemex.testing.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

/** The upline's side of fund requests: approving one credits the requester, rejecting keeps the money. */
@RunWith(AppTestRunner.class)
public class ApproveRequestTest {

    @Before
    public void freshStart() {
        FreshApp.clearAppStatics();
    }

    @Test
    public void uplineApprovesRequestAndRequesterBalanceGrows() {
        // A dealer holding 10000 with a vendor under it at 500. Approving 1200 gives the vendor
        // 500 + 1200 = 1700 and leaves the dealer 10000 - 1200 = 8800.
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        String prid = request(shop, "1200");

        Wallets.login(dealer);
        UserPaymentRequestActivity screen = Robolectric.buildActivity(UserPaymentRequestActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the request listed", () -> Wallets.row(list, "User ID : " + shop.username) != null);

        // The dealer is fresh, so its list holds just this request, and findViewById finds that
        // row's buttons.
        list.findViewById(R.id.accept).performClick();
        Dialogs.tap(screen.getString(R.string.positive));
        // search_anim shows once the list is empty, after the approved request leaves it.
        Ui.waitFor("list emptied", () -> screen.findViewById(R.id.search_anim).getVisibility() == View.VISIBLE);

        assertEquals(1700.0, shop.balance, 0.001);
        assertEquals(8800.0, dealer.balance, 0.001);
        assertEquals("Approved", status(shop, prid));
    }

    @Test
    public void rejectNeedsReasonAndMovesNoMoney() {
        State.User dealer = Wallets.user("Dealer", "mdealer1", 10000);
        State.User shop = Wallets.user("Vendor", dealer.username, 500);
        String prid = request(shop, "900");

        Wallets.login(dealer);
        UserPaymentRequestActivity screen = Robolectric.buildActivity(UserPaymentRequestActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_listview);
        Ui.waitFor("the request listed", () -> Wallets.row(list, "User ID : " + shop.username) != null);

        // The first reject click only shows the reason field; the second, with a reason filled in,
        // asks for confirmation.
        list.findViewById(R.id.reject).performClick();
        android.widget.EditText reason = list.findViewById(R.id.input_reject);
        assertEquals(View.VISIBLE, reason.getVisibility());
        reason.setText("No deposit found");
        list.findViewById(R.id.reject).performClick();
        Dialogs.tap(screen.getString(R.string.positive));
        // The rejection names the request by its id.
        Dialogs.dialogShowing("Payment request " + prid + " rejected.");

        assertEquals(500.0, shop.balance, 0.001);
        assertEquals(10000.0, dealer.balance, 0.001);
        assertEquals("Rejected", status(shop, prid));
    }

    @Test
    public void anEmptyAnswerToAnAcceptOrRejectComesBackAsElse() {
        // A one-slot array lets the listener lambda write the code it gets.
        String[] tag = new String[1];
        AcceptRequest accept = AcceptRequest.getInstance(RuntimeEnvironment.getApplication());
        StatusRequest3 reject = StatusRequest3.getInstance(RuntimeEnvironment.getApplication());
        accept.listener = (code, message) -> tag[0] = code;
        reject.listener = accept.listener;
        // Each of the three empty answers must reach the listener as "ELSE" from both requests;
        // the answer is the assertion's message.
        for (String empty : new String[]{"", "null", "[]"}) {
            tag[0] = null;
            accept.onResponse(empty);
            assertEquals(empty, "ELSE", tag[0]);
            tag[0] = null;
            reject.onResponse(empty);
            assertEquals(empty, "ELSE", tag[0]);
        }
    }

    /** The requester's own device sends the request. */
    private static String request(State.User shop, String amount) {
        // The status text carries the new request's id: the result runs from the last "PR" up to
        // but not including the final character.
        String status = Wallets.post(shop, "paymentrequest", "amt", amount, "paymentmodeid", "3", "bankid", "1",
                "type", "main", "paymentinfo", "NEFT ref 991", "slip", "").getAsJsonObject().get("status").getAsString();
        return status.substring(status.lastIndexOf("PR"), status.length() - 1);
    }

    private static String status(State.User shop, String prid) {
        for (com.google.gson.JsonElement e : Wallets.post(shop, "mypaymentrequests").getAsJsonArray()) {
            if (e.getAsJsonObject().get("prid").getAsString().equals(prid)) {
                return e.getAsJsonObject().get("status").getAsString();
            }
        }
        // "gone" when the requester's list no longer holds the id.
        return "gone";
    }
}
