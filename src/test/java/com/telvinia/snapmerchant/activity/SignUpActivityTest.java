/*
 * Drives merchant sign-up against the server: a number is submitted to get an OTP, the OTP is read
 * back from the text messages the server recorded, and the registration form that then appears is
 * filled and submitted. The helpers build on each other in that order: askOtp starts a fresh
 * activity, and verify adds the OTP step and waits for the form. Every test starts from one of
 * them. The tests check the toasts and field errors raised by bad input and, on success, the store
 * record the server kept and a login with the new credentials.
 */
package com.telvinia.snapmerchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvinia.snapmerchant.AppTest;
import com.telvinia.snapmerchant.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignUpActivityTest extends AppTest {

    /**
     * Replaced by askOtp at the start of each flow; every helper that reads views goes through it,
     * so none may run before askOtp.
     */
    private SignUpActivity signUp;

    private void type(int field, String text) {
        ((EditText) signUp.findViewById(field)).setText(text);
    }

    private String error(int field) {
        // String.valueOf turns a missing error into the text "null", so a field without an error
        // still compares as a plain string.
        return String.valueOf(((EditText) signUp.findViewById(field)).getError());
    }

    /** Taps the number screen's button as a user does, more than a second after the last tap. */
    private void submit() {
        // Advancing the main looper's clock also runs any work already posted, so screen updates
        // from the previous step are applied before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same button serves both steps: it asks for the OTP first and, once its text reads
        // Submit, checks the typed OTP.
        signUp.findViewById(R.id.sbtButton).performClick();
    }

    /** The OTP in the last text message the server sent to {@code number}. */
    private String otpSentTo(String number) {
        String text = "";
        // Every message is scanned and the last match wins, so a number that was sent several OTPs
        // yields the newest; with no match, text stays empty and so does the result.
        for (com.google.gson.JsonElement message : server.data.getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("to").getAsString().equals(number)) {
                text = message.getAsJsonObject().get("text").getAsString();
            }
        }
        // Keeps only the digits of the text, so a message such as "Your OTP is 4821" gives "4821";
        // any other digits in the text would be kept too.
        return text.replaceAll("\\D", "");
    }

    /** Starts sign-up and asks for an OTP for {@code number}. */
    private void askOtp(String number) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(R.id.numberEditText, number);
        submit();
    }

    /** Gets {@code number} through the OTP check to the registration form. */
    private void verify(String number) {
        askOtp(number);
        // The button's text turning to Submit marks that the OTP request finished; reading the OTP
        // before that could find no message yet.
        waitFor(() -> "Submit".equals(((Button) signUp.findViewById(R.id.sbtButton)).getText().toString()));
        type(R.id.otpEditText, otpSentTo(number));
        submit();
        // The registration layout becoming visible is the sign that the OTP was accepted.
        waitFor(() -> signUp.findViewById(R.id.addMerchantLayout).getVisibility() == View.VISIBLE);
    }

    private void pick(int field, int hour) {
        signUp.findViewById(field).performClick();
        // Clicking a time field opens a TimePickerDialog, so the latest dialog is that picker; OK
        // then hands hour:00 to the screen.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the picker's listener posted, such as a refusal toast, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newStoreSignsUpAndLogsIn() {
        verify("9000000001");
        assertEquals("9000000001", ((EditText) signUp.findViewById(R.id.storeMobile)).getText().toString());
        type(R.id.storeName, "Sunrise Stores");
        type(R.id.storeAddress, "7 Lake View Road");
        type(R.id.storeCity, "Pune");
        type(R.id.storeState, "Maharashtra");
        type(R.id.storeCountry, "India");
        type(R.id.storePostalCode, "411001");
        type(R.id.storeProprietorName, "Asha Rao");
        type(R.id.storeMinOrder, "150");
        type(R.id.storeServiceArea, "Kothrud");
        type(R.id.storePassword, "sunrise@12");
        type(R.id.storeConfirmPassword, "sunrise@12");
        // Sunday, Monday and Wednesday come back as 0,1,3 in the stored record, so days are stored
        // by position from Sunday.
        for (int day : new int[]{R.id.day_sunday, R.id.day_monday, R.id.day_wednesday}) {
            ((ToggleButton) signUp.findViewById(day)).setChecked(true);
        }
        signUp.findViewById(R.id.paymentCash).performClick();
        signUp.findViewById(R.id.paymentCard).performClick();
        // 9 to 15 is stored as 09:00 AM-03:00 PM, and those six hours become three two-hour
        // delivery slots: 9-11, 11-1 and 1-3.
        pick(R.id.deliveryStartTime, 9);
        pick(R.id.deliveryEndTime, 15);
        // The first attempt, made without ticking the agreement, must be refused with a toast.
        signUp.findViewById(R.id.addUserButton).performClick();
        assertEquals("Kindly accept Terms and Conditions agreement", ShadowToast.getTextOfLatestToast());
        signUp.findViewById(R.id.agreement_check).performClick();
        signUp.findViewById(R.id.addUserButton).performClick();
        waitFor(() -> "Registered successfully".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject store = server.find("stores", "phone", "9000000001");
        // The five fields are joined with | so that one assertion shows all of them if it fails.
        assertEquals("Sunrise Stores|0,1,3|09:00 AM-03:00 PM|Cash,Card|09:00 AM-11:00 AM,11:00 AM-01:00 PM,01:00 PM-03:00 PM",
                store.get("name").getAsString() + "|" + store.get("workingDays").getAsString() + "|" + store.get("workTimings").getAsString()
                        + "|" + store.get("paymentModes").getAsString() + "|" + store.get("deliverySlots").getAsString());
        // Registration leads to the login screen; logging in with the mobile number and the chosen
        // password must reach the main screen and save the new store's id under storeId.
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.emailEditText, "9000000001");
        type(login, R.id.passwordEditText, "sunrise@12");
        login.findViewById(R.id.loginButton).performClick();
        follow(HomeNavigationActivity.class);
        assertEquals(store.get("id").getAsString(), PreferenceManager.getDefaultSharedPreferences(app).getString("storeId", ""));
    }

    /**
     * A second overload is needed because the other type writes only into signUp.
     */
    private static void type(LoginActivity login, int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    @Test
    public void numberAndOtpChecks() {
        // An empty number is refused on the screen with a toast.
        askOtp("");
        assertEquals("Please enter number", ShadowToast.getTextOfLatestToast());
        // A number the server already holds is refused: the OTP box stays hidden and no message is
        // sent.
        askOtp("9876543210");
        waitFor(() -> "This number already registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, signUp.findViewById(R.id.otpEditBoxLayout).getVisibility());
        assertEquals(0, server.data.getAsJsonArray("messages").size());

        // A new number gets an OTP, and from then on the number field is locked.
        askOtp("9000000002");
        waitFor(() -> !otpSentTo("9000000002").isEmpty());
        waitFor(() -> signUp.findViewById(R.id.otpEditBoxLayout).getVisibility() == View.VISIBLE);
        assertFalse(signUp.findViewById(R.id.numberEditText).isEnabled());
        // Submitting while the OTP box is empty.
        submit();
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the one sent: 654321 if the sent code is
        // 123456, otherwise 123456.
        String wrong = otpSentTo("9000000002").equals("123456") ? "654321" : "123456";
        type(R.id.otpEditText, wrong);
        submit();
        waitFor(() -> "Please enter correct otp!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, signUp.findViewById(R.id.addMerchantLayout).getVisibility());
        // The server's verified list stays empty, so a wrong OTP records nothing.
        assertEquals(new JsonArray(), server.data.getAsJsonArray("verified"));
    }

    @Test
    public void registrationFormChecks() {
        verify("9000000003");
        // An empty form reports every missing field at once. It also shows one toast per missing
        // choice, including the two raised because no start or end time was set.
        signUp.findViewById(R.id.addUserButton).performClick();
        assertEquals("Enter store name", error(R.id.storeName));
        assertEquals("Enter store address|Enter store city|Enter store state|Enter store country|Enter store postal code",
                error(R.id.storeAddress) + "|" + error(R.id.storeCity) + "|" + error(R.id.storeState) + "|" + error(R.id.storeCountry) + "|" + error(R.id.storePostalCode));
        assertEquals("Enter store minimum order amount|Enter store owner name|Enter store service area|Enter password|Enter confirm password",
                error(R.id.storeMinOrder) + "|" + error(R.id.storeProprietorName) + "|" + error(R.id.storeServiceArea) + "|" + error(R.id.storePassword) + "|" + error(R.id.storeConfirmPassword));
        // showedToast checks every toast shown so far, not just the latest, since one click raises
        // several.
        for (String toast : new String[]{"Please select working days", "Please select payment modes", "Please select working start time",
                "Please select working end time", "There should atleast two hours difference between startTime & endTIme", "Error while calculating delivery slots"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }

        // Each of these values carries one punctuation mark, which the form must refuse.
        type(R.id.storeName, "Shop@1");
        type(R.id.storeCity, "Pune#");
        type(R.id.storeState, "Maha_rashtra");
        type(R.id.storeCountry, "In-dia");
        type(R.id.storeProprietorName, "Asha!");
        type(R.id.storeServiceArea, "Kothrud's");
        type(R.id.storePassword, "sunrise@12");
        // The confirmation differs from the password by one digit.
        type(R.id.storeConfirmPassword, "sunrise@13");
        signUp.findViewById(R.id.addUserButton).performClick();
        for (int field : new int[]{R.id.storeName, R.id.storeCity, R.id.storeState, R.id.storeCountry, R.id.storeProprietorName, R.id.storeServiceArea}) {
            assertEquals("Special characters not allowed", error(field));
        }
        assertTrue(ShadowToast.showedToast("Password & Confirm Password should be same!"));

        // hours of different parity are refused by the end picker
        pick(R.id.deliveryStartTime, 9);
        // 9 is odd and 14 is even, so the end picker refuses the pair.
        pick(R.id.deliveryEndTime, 14);
        assertEquals("StartTime & EndTime should be either even or odd times", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // With the looper drained, the server still holds no store for this number, so none of the
        // refused attempts reached it.
        assertNull(server.find("stores", "phone", "9000000003"));
    }
}
