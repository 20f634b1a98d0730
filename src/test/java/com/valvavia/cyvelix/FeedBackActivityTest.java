package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.model.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the feedback form through its views against the test server. A successful submit closes
 * the form and the new ticket heads the feedback list, blank text is rejected locally, and after a
 * refused login both the form and the list show the server's message.
 */
public class FeedBackActivityTest extends HelpdeskTestBase {

    private FeedBackActivity submit(String content) {
        FeedBackActivity activity = open(FeedBackActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content)).setText(content);
        activity.findViewById(R.id.kf5_feed_back_submit).performClick();
        return activity;
    }

    private static String dialogText() {
        // Gives null until an alert dialog has been shown, so await can poll it before any dialog
        // exists.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void submittedFeedbackIsListedFirst() {
        login("demo-app");
        FeedBackActivity activity = submit("无法支付订单");
        // Success is seen as the form finishing itself.
        await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        ListView list = open(LookFeedBackActivity.class, new Intent()).findViewById(R.id.kf5_look_feed_back_listview);
        // Three rows: the new ticket plus those the server already holds, with the newest at row
        // 0.
        await(() -> list.getAdapter().getCount() == 3);
        Message ticket = (Message) list.getAdapter().getItem(0);
        assertEquals("无法支付订单", ticket.getTitle());
        assertEquals("新建", ticket.getStatus());
    }

    @Test
    public void blankContentSendsNothing() {
        login("demo-app");
        FeedBackActivity activity = submit("  \n ");
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        // With no dialog at all, the blank input was rejected before any request was made.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusalsShowServerMessage() {
        login("other-app");
        FeedBackActivity activity = submit("无法支付订单");
        await(() -> "appid无效".equals(dialogText()));
        assertFalse(activity.isFinishing());

        // Clears the recorded dialog, so the next wait sees the list screen's own dialog and not
        // the form's.
        ShadowAlertDialog.reset();
        Activity list = open(LookFeedBackActivity.class, new Intent());
        await(() -> "appid无效".equals(dialogText()));
        // A refused list request leaves the adapter empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.kf5_look_feed_back_listview)).getAdapter().getCount());
    }
}
