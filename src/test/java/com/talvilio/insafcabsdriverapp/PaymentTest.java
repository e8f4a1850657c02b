/*
 * Tests PaymentActivity and BillDetails after a full ride has been run through the ride screen
 * with RideScreenTest's helpers. setUp signs in, opens an accepted ride, starts it, ends it and
 * confirms the end. It then builds the payment screen from the intent that was started and works
 * out what is due from the server's fare. Tests enter amounts with pay and check the results in
 * the server's ride record, the stored preferences and the drawer menu. The payment result arrives
 * over the screen's socket, so one test disconnects it to reach the timeout path.
 */
package com.talvilio.insafcabsdriverapp;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

import static com.talvilio.insafcabsdriverapp.RideScreenTest.confirm;
import static com.talvilio.insafcabsdriverapp.RideScreenTest.ride;
import static com.talvilio.insafcabsdriverapp.RideScreenTest.text;
import static com.talvilio.insafcabsdriverapp.RideScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.CertificateHelper.encryptedString82;
import static unnamed.CertificateHelper.encryptedString88;

/** The payment screen and the bill, opened by the end of a trip on the ride screen (fare less a 20 discount). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    PaymentActivity payment;
    /**
     * Kept so a test can destroy the screen and then check that its socket disconnects.
     */
    ActivityController<PaymentActivity> shown;
    /**
     * Ride id taken from BaseClass.currentRideId once the ride screen opens, used to look the ride
     * up on the server.
     */
    String id;
    /**
     * Amount the passenger owes: the server's fare minus the 20 passed to acceptedRide, so a fare
     * of 500 gives 480.
     */
    int due;

    @Before
    public void setUp() throws Exception {
        // A DriverPanel is set up first because the balance check later reads the static
        // DriverPanel.drawerMenu.
        Robolectric.buildActivity(DriverPanel.class, RideScreenTest.signIn()).setup();
        PickUpPessenger screen = RideScreenTest.open(RideScreenTest.acceptedRide("Gaddafi Stadium", "Kalma Chowk", 20), 31.5134, 74.333);
        id = BaseClass.currentRideId;
        RideScreenTest.step(screen, "START TRIP");
        RideScreenTest.step(screen, "END TRIP");
        // After END TRIP the action button asks for confirmation; confirm answers it, and the
        // payment screen is started.
        screen.findViewById(R.id.actionButton).performClick();
        confirm();
        payment = (shown = Robolectric.buildActivity(PaymentActivity.class, RideScreenTest.started(PaymentActivity.class)).setup()).get();
        due = ride(id).getInt("fare") - 20;
    }

    void pay(String amount) {
        ((TextView) payment.findViewById(R.id.txtPaymentAmount)).setText(amount);
        payment.findViewById(R.id.btnPaymentSubmit).performClick();
    }

    @Test
    public void theAmountDueIsTakenAndTheNewBalanceStoredAndShown() throws Exception {
        // The label prints due as a double, so 480 reads as 480.0.
        assertEquals("Receivable Amount " + (double) due, text(payment, R.id.txtPaymentLabel));
        // parse throws, failing the test, if the shown date-time is not in the default locale's
        // date-time format.
        DateFormat.getDateTimeInstance().parse(text(payment, R.id.txtPaymentDateTime));
        int before = RideScreenTest.held("drivers", "101").getInt("balance");
        pay(String.valueOf(due));
        confirm();
        waitFor(payment::isFinishing);
        // The driver earns the fare less the commission and keeps the cash taken.
        String balance = String.valueOf(before + ride(id).getInt("driverShare") - due);
        assertEquals("completed", ride(id).getString("status"));
        // For example, a balance of 1500, a share of 400 and 480 taken in cash gives a stored
        // balance of 1420.
        assertEquals(balance, RideScreenTest.prefs().getString(encryptedString88, ""));
        // Drawer item 2 carries the balance in its title.
        assertEquals("Balance(PKR " + balance + ")", DriverPanel.drawerMenu.getItem(2).getTitle().toString());
        Socket socket = RideScreenTest.field(payment, "socketClient");
        // Destroying the screen must disconnect its socket client.
        shown.destroy();
        waitFor(() -> !socket.connected());
    }

    @Test
    public void onABalanceAmountNothingTakenIsAdjustedFromThePassengersAccount() throws Exception {
        Intent bill = payment.getIntent();
        bill.getBundleExtra("bundleIntent").putString(encryptedString82, "Balance Amount");   // as the server labels it for such a booking
        payment = Robolectric.buildActivity(PaymentActivity.class, bill).setup().get();
        // With that label the screen says Balance Amount instead of Receivable Amount.
        assertEquals("Balance Amount " + (double) due, text(payment, R.id.txtPaymentLabel));
        // Zero is accepted under this label and leads to a prompt to adjust the amount from the
        // passenger's account.
        pay("0");
        assertEquals("Are you sure you want to adjust the amount from pessenger's account",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        confirm();
        waitFor(payment::isFinishing);
        assertEquals("completed", ride(id).getString("status"));
    }

    @Test
    public void tooLittleTooMuchOrNoNumberIsRefusedAndBackDoesNothing() throws Exception {
        // The count is taken first so the checks below can show that refused amounts open no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The accepted range runs from due up to 5000: one below due and 5001 are both refused,
        // while 12a is not a number and gets a different toast.
        pay(String.valueOf(due - 1));
        assertEquals("Please enter the correct amount", ShadowToast.getTextOfLatestToast());
        pay("5001");
        assertEquals("Please enter the correct amount", ShadowToast.getTextOfLatestToast());
        pay("12a");
        assertEquals("something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // A leading zero is accepted and the field is rewritten as 5000, the upper bound, which
        // opens the confirmation dialog.
        pay("05000");
        assertEquals("5000", text(payment, R.id.txtPaymentAmount));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Back is ignored while a payment is waiting for confirmation.
        payment.onBackPressed();
        assertFalse(payment.isFinishing());
    }

    @Test
    public void withNoResultInTimeTheServerErrorIsShown() throws Exception {
        // With the socket disconnected, no payment result can arrive.
        RideScreenTest.<Socket>field(payment, "socketClient").disconnect();
        pay(String.valueOf(due));
        confirm();
        // Moving the main looper 15 seconds ahead passes the screen's wait for a result.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        assertEquals("server error occured, please try again or contact helpline", ShadowToast.getTextOfLatestToast());
        assertFalse(payment.progressDialog.isShowing() || payment.isFinishing());
        // On the server the ride stays ended, not completed.
        assertEquals("ended", ride(id).getString("status"));
    }

    @Test
    public void moreDetailsShowsTheBillOfTheRideAndCloseClosesIt() throws Exception {
        payment.findViewById(R.id.btnPaymentMoreDetails).performClick();
        Intent details = RideScreenTest.started(BillDetails.class);
        BillDetails bill = Robolectric.buildActivity(BillDetails.class, details).setup().get();
        // The distance is formatted with two decimals in Locale.US, so the separator is a dot
        // whatever the default locale.
        String km = String.format(Locale.US, "%.2f", ride(id).getDouble("km"));
        assertEquals("Distance (" + km + "km)", text(bill, R.id.distance));
        assertEquals(ride(id).getInt("minutes") + " min", text(bill, R.id.duration));
        assertEquals(ride(id).getString("fare"), text(bill, R.id.total));
        // Both balance and customerName show the label, two spaces and the due amount.
        assertEquals("Receivable Amount  " + due, text(bill, R.id.balance));
        assertEquals("Receivable Amount  " + due, text(bill, R.id.customerName));
        assertEquals(ride(id).getString("invoice"), text(bill, R.id.bookingId));
        bill.findViewById(R.id.closeButton).performClick();
        assertTrue(bill.isFinishing());
    }

    @Test
    public void afterARestartOnTheEndedUnpaidRideTheBillIsFilledFromTheRidesStatus() throws Exception {
        // Relaunching the app while the ended ride is unpaid starts PaymentActivity again.
        StartApp.launch();
        PaymentActivity resumed = Robolectric.buildActivity(PaymentActivity.class, RideScreenTest.started(PaymentActivity.class)).setup().get();
        resumed.findViewById(R.id.btnPaymentMoreDetails).performClick();
        BillDetails bill = Robolectric.buildActivity(BillDetails.class, RideScreenTest.started(BillDetails.class)).setup().get();
        assertEquals("Receivable Amount  " + due, text(bill, R.id.customerName));
        assertEquals(ride(id).getString("invoice"), text(bill, R.id.bookingId));
        // The from field shows the 20 discount the ride was accepted with.
        assertEquals("20", text(bill, R.id.from));
        assertEquals(ride(id).getString("fare"), text(bill, R.id.rideFee));
        assertEquals(ride(id).getString("fare"), text(bill, R.id.total));
        assertEquals("PKR 30/km + 4/min", text(bill, R.id.rate));
        assertEquals(ride(id).getInt("minutes") + " min", text(bill, R.id.duration));
    }
}
