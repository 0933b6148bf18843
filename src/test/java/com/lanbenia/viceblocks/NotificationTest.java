/*
 * Checks local notifications end to end. pushNotification schedules an alarm for the payload's
 * timeStamp, and firing that alarm shows a notification. Opening the notification hands
 * frontendParams to the page as sdkNotifactionReceived and stores a row in notification_feedback.
 * Further tests cover pushes for past times, clearing, and sending the stored feedback after
 * login, which succeeds only when the server answers.
 */
package com.lanbenia.viceblocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bravalio.platform.android.database.XinydDBManager;
import com.bravalio.platform.android.microend.MicroEndUtils;
import com.bravalio.platform.android.notification.XinydNotification;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class NotificationTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * timeStamp is in epoch seconds, so 60 means one minute ahead and -60 one minute ago.
     * frontendParams is JSON nested inside a string.
     */
    private static String push(long secondsFromNow) {
        return "{\"title\":\"Energy\",\"text\":\"Full\",\"subText\":\"sub\",\"ticker\":\"tick\",\"frontendParams\":\"{\\\"tab\\\":2}\","
                + "\"timeStamp\":" + (System.currentTimeMillis() / 1000 + secondsFromNow) + "}";
    }

    /**
     * Counts the queued click reports; the cursor is closed so it does not stay open across tests.
     */
    private int feedbackRows() {
        Cursor cursor = XinydDBManager.getInstance(activity).select("notification_feedback", null, null, null, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void aPushedNotificationShowsAndItsClickReachesThePage() throws Exception {
        launchLoaded();
        bridge().pushNotification(push(60));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Sending the alarm's operation directly runs its work without advancing the clock. Idling
        // the main looper then runs what it posted, including showing the notification.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Energy", shadowOf(shown).getContentTitle());
        assertEquals("Full", shadowOf(shown).getContentText());

        // The content intent's saved intent is what a tap would deliver, so passing it to
        // newIntent acts as a click while the app is running.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("{\"tab\":2}", callback("sdkNotifactionReceived").getString("data"));
        assertEquals(1, feedbackRows());
    }

    @Test
    public void aClickThatStartsTheAppIsKept() throws Exception {
        // A click that starts the app arrives as the launch intent with notice_id, and it is still
        // recorded as one feedback row.
        launch(true, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notice_id", "3"));
        assertEquals(1, feedbackRows());
    }

    @Test
    public void aPastTimeSetsNoAlarmAndClearCancelsTheSetOnes() throws Exception {
        launchLoaded();
        bridge().pushNotification(push(-60));
        assertNull(alarms().getNextScheduledAlarm());

        bridge().pushNotification(push(60));
        bridge().pushNotification(push(120));
        assertEquals(2, alarms().getScheduledAlarms().size());
        // A new process starts its count anew; the alarms it sets join the earlier ones.
        setStatic(MicroEndUtils.class, "noticeCount", 0);
        bridge().pushNotification(push(180));
        assertEquals(3, alarms().getScheduledAlarms().size());
        // The count is reset again before clearing, and all three alarms are still cancelled.
        setStatic(MicroEndUtils.class, "noticeCount", 0);
        bridge().clearNotification("{}");
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void doAfterLoginDeliversTheFeedbackOnlyWhenTheServerIsUp() throws Exception {
        launchLoaded();
        // Only the "5" report is stored; the report with an empty id leaves no row, as the count
        // of one shows.
        XinydNotification.reportNotification("", "click");
        XinydNotification.reportNotification("5", "click");
        assertEquals(1, feedbackRows());

        // With the server stopped, doAfterLogin logs that feedback was not sent and keeps the row.
        server.stop();
        bridge().doAfterLogin("{}");
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("afterLogin: notification feedback not sent")));
        assertEquals(1, feedbackRows());

        startServer();
        bridge().doAfterLogin("{}");
        // Once the server is back, the row is removed after the server has received it. The body
        // carries the notice id and type carries the action.
        waitFor(() -> feedbackRows() == 0);
        assertEquals("5", server.feedbacks.get(0).getString("body"));
        assertEquals("click", server.feedbacks.get(0).getString("type"));
    }
}
