/*
 * Opens the ticket attribute screen for ticket 2, waits for its two fields, checks the first
 * field's value and checks that the return button finishes the screen.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.model.UserField;

import org.junit.Test;

public class OrderAttributeActivityTest extends HelpdeskTestBase {

    @Test
    public void listsTicketFieldsAndBackFinishes() {
        login("demo-app");
        OrderAttributeActivity activity = open(OrderAttributeActivity.class, new Intent().putExtra("ticket_id", "2"));
        ListView list = activity.findViewById(R.id.kf5_activity_order_attr_list_view);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("B2002", ((UserField) list.getAdapter().getItem(0)).getValue());
        activity.findViewById(R.id.kf5_activity_order_attr_return_img).performClick();
        assertTrue(activity.isFinishing());
    }
}
