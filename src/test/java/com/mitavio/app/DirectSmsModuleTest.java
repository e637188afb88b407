/*
 * Tests direct SMS sending on a Robolectric phone where SEND_SMS is granted, Phone provides a fake
 * SMS service and the shadow SmsManager records each send. The promise is expected to stay pending
 * after the send. It settles only when the sent PendingIntent fires, which report() simulates, or
 * it rejects once 30 s of looper time pass with no report. A missing permission, an absent SIM or
 * an empty number are expected to reject without waiting.
 */
package com.mitavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DirectSmsModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DirectSmsModule module;

    @Before
    public void createModule() {
        // Index 1 of the package's list; the cast depends on that order.
        module = (DirectSmsModule) new AppModulesPackage().createNativeModules(
                new ReactApplicationContext(app)).get(1);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Phone.addSmsService();
        // SmsManager.getDefault() is one object across tests: forget an earlier test's message.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** Sends a message and returns the sent report that the radio is to fire. */
    private PendingIntent send(String phone, RecordingPromise promise) {
        module.sendDirectSms(phone, "Привет", promise);
        ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Null when nothing went out as a single message; the rejection tests assert this.
        return sms == null ? null : sms.getSentIntent();
    }

    private void report(PendingIntent sent, int resultCode) throws Exception {
        // Fires the sent report the way the radio would, with the given result code. Idling the
        // main looper runs its delivery before the test reads the promise.
        sent.send(app, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsTheMessageAndResolvesOnTheRadiosOk() throws Exception {
        RecordingPromise promise = new RecordingPromise();
        PendingIntent sent = send("+79001234567", promise);
        ShadowSmsManager.TextSmsParams sms =
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+79001234567 Привет", sms.getDestinationAddress() + " " + sms.getText());
        // Still pending after the send: only the radio's report may settle it.
        assertNull(promise.toString());
        report(sent, Activity.RESULT_OK);
        // Idling up to the 30 s mark shows the timeout does not settle a second time after OK; a
        // second settle would appear after "; ".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // resultCode -1 is Activity.RESULT_OK passed through unchanged.
        assertEquals("resolve {success=true, resultCode=-1}", promise.toString());

        // Over 70 Cyrillic characters: two parts, and the last one's report settles the promise.
        String text = "Здравствуйте! Напоминаем, что ваша запись к врачу назначена на завтра "
                + "в 10:00, кабинет 214.";
        RecordingPromise longText = new RecordingPromise();
        module.sendDirectSms("+79001234567", text, longText);
        ShadowSmsManager.TextMultipartParams parts =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(text, String.join("", parts.getParts()));
        // The text is 91 characters, 70 + 21 across the two string pieces, which is above the 70
        // that one Cyrillic message holds, so it is split into two parts.
        assertEquals(2, parts.getParts().size());
        // Only the last part carries a sent intent, so the promise follows the final part's report
        // alone.
        assertNull(parts.getSentIntents().get(0));
        report(parts.getSentIntents().get(1), Activity.RESULT_OK);
        assertEquals("resolve {success=true, resultCode=-1}", longText.toString());
    }

    @Test
    public void rejectsWithoutSendingWhenPermissionOrSimIsMissing() {
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        RecordingPromise denied = new RecordingPromise();
        // With the permission denied, nothing reaches SmsManager, so send() returns null.
        assertNull(send("+79001234567", denied));
        assertEquals("reject SMS_PERMISSION_DENIED SEND_SMS permission is not granted",
                denied.toString());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // The permission is granted again first, so this rejection comes from the SIM check alone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        RecordingPromise noSim = new RecordingPromise();
        assertNull(send("+79001234567", noSim));
        assertEquals("reject SMS_NO_SIM SIM-карта не готова (нет SIM или выключен модем)",
                noSim.toString());
    }

    @Test
    public void failedReportRejectsWithItsReasonOrItsCode() throws Exception {
        RecordingPromise noService = new RecordingPromise();
        // RESULT_ERROR_NO_SERVICE is expected to map to a named reason in the message.
        report(send("+79001234567", noService), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("reject SMS_SEND_FAILED SMS не отправлен: Нет сети/услуги SMS",
                noService.toString());

        RecordingPromise unlisted = new RecordingPromise();
        // A code with no named reason is expected to appear in the message as the bare number.
        report(send("+79001234567", unlisted), 7);
        assertEquals("reject SMS_SEND_FAILED SMS не отправлен: код 7", unlisted.toString());
    }

    @Test
    public void silentRadioRejectsAfter30Seconds() {
        RecordingPromise promise = new RecordingPromise();
        send("+79001234567", promise);
        // 29999 ms and then 1 ms: the promise is still pending just before 30 s and rejected
        // exactly at 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29999));
        assertNull(promise.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("reject SMS_RESULT_TIMEOUT Нет результата отправки SMS за 30 с "
                + "(оператор не ответил)", promise.toString());
    }

    @Test
    public void emptyNumberIsAnInvalidArgument() {
        RecordingPromise promise = new RecordingPromise();
        send("", promise);
        // Idling past the timeout shows that the invalid number settles only once, with no later
        // timeout rejection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The rejection carries the exception's simple class name and message; SmsManager throws
        // IllegalArgumentException for an empty destination.
        assertEquals("reject SMS_INVALID_ARGUMENT IllegalArgumentException: "
                + "Invalid destinationAddress", promise.toString());
    }

    @Test
    public void twoSendsInFlightAreEachSettledByTheirOwnReport() throws Exception {
        RecordingPromise first = new RecordingPromise();
        RecordingPromise second = new RecordingPromise();
        PendingIntent firstSent = send("+79001234567", first);
        PendingIntent secondSent = send("+79007654321", second);
        // The second send's report arrives first and settles only the second promise, so each
        // report is matched to its own send rather than to the latest one.
        report(secondSent, SmsManager.RESULT_ERROR_RADIO_OFF);
        assertNull(first.toString());
        assertEquals("reject SMS_SEND_FAILED SMS не отправлен: Радио выключено (режим полёта)",
                second.toString());
        report(firstSent, Activity.RESULT_OK);
        assertEquals("resolve {success=true, resultCode=-1}", first.toString());
    }
}
