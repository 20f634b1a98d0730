/*
 * Checks the unread marks on the ticket list. Both tickets start unread, and opening one starts
 * FeedBackDetailsActivity with its id and clears its mark. The cleared state survives reopening
 * the list. A reply posted straight through HttpRequest then changes ticket 1 on the server, and a
 * fresh list shows it unread again. The list helper opens a new screen on each call and waits for
 * two tickets.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.Message;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LookFeedBackActivityTest extends HelpdeskTestBase {

    private ListView list() {
        ListView list = open(LookFeedBackActivity.class, new Intent()).findViewById(R.id.kf5_look_feed_back_listview);
        await(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    private static Message ticket(ListView list, int position) {
        return (Message) list.getAdapter().getItem(position);
    }

    private static boolean shownUnread(ListView list, int position) {
        // Renders a fresh row so the unread view reflects the ticket's current state.
        return list.getAdapter().getView(position, null, list)
                .findViewById(R.id.kf5_look_feed_back_item_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tapOpensConversationAndListMarksChangedTicketUnread() {
        login("demo-app");
        ListView list = list();
        assertEquals("1", ticket(list, 0).getId());
        assertTrue(shownUnread(list, 0) && shownUnread(list, 1));

        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            Intent details = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            assertEquals(FeedBackDetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), details.getStringExtra("id"));
            // The mark clears on the tapped row as soon as it is tapped.
            assertFalse(shownUnread(list, i));
        }
        list = list();
        assertFalse(shownUnread(list, 0) || shownUnread(list, 1));

        // A reply moves ticket 1's time on the server.
        Map<String, String> reply = new HashMap<>();
        reply.put("content", "还是无法登录");
        reply.put("ticket_id", "1");
        final String[] answer = new String[1];
        // A separate Volley queue lets the reply go out without any screen open.
        HttpRequest.getInstance().sendReplyTicketRequest(host, reply, Volley.newRequestQueue(host), new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(String result) {
                // Prefixing with "" turns a null failure message into "null", so the wait below
                // always ends once either callback runs.
                answer[0] = "" + result;
            }
        });
        await(() -> answer[0] != null);

        list = list();
        assertEquals("1", ticket(list, 0).getId());
        // Ticket 1 stays first and is unread again, while the untouched ticket 2 stays read.
        assertTrue(shownUnread(list, 0));
        assertFalse(shownUnread(list, 1));
    }
}
