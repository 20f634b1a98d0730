/*
 * Walks through the help center's screens: the home list of categories, a category's forum list
 * and a forum's post list, plus search on home leading to post details. Screens are launched
 * through CYVELIXConfig or by an item click. The started helper then takes the Intent recorded on
 * the launching activity and builds the target screen from it, so each step checks both where the
 * app navigated and what the new screen loads. The loaded helper waits until a list holds an exact
 * count before any item is read.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.model.HelpCenterItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpCenterActivityTest extends HelpdeskTestBase {

    /** Builds the screen that the last startActivity from "from" asked for. */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the recorded Intent, so each launch can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView loaded(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.kf5_help_center_listview);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static String title(ListView list, int position) {
        return ((HelpCenterItem) list.getAdapter().getItem(position)).getValue();
    }

    @Test
    public void homeListsCategoriesAndOpensTheirForums() {
        login("demo-app");
        HelpCenterActivity home = null;
        // Actions 0 and 1 both open the home screen with the same two categories.
        for (int action = 0; action < 2; action++) {
            CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, action);
            home = started(host, HelpCenterActivity.class);
            assertEquals("常见问题", title(loaded(home, 2), 0));
        }
        assertEquals("帮助中心", ((TextView) home.findViewById(R.id.kf5_title)).getText().toString());
        // Item 1 carries id "2", and its title becomes the forum screen's title.
        loaded(home, 2).performItemClick(null, 1, 1);
        HelpCenterTypeActivity type = started(home, HelpCenterTypeActivity.class);
        assertEquals("2", type.getIntent().getStringExtra("id"));
        assertEquals("使用指南", ((TextView) type.findViewById(R.id.kf5_title)).getText().toString());
        assertEquals("新手入门", title(loaded(type, 1), 0));
    }

    @Test
    public void typeScreenListsAllForumsAndOpensTheirPosts() {
        login("demo-app");
        // Action 2 skips home and opens the forum list, which holds three forums.
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 2);
        HelpCenterTypeActivity type = started(host, HelpCenterTypeActivity.class);
        loaded(type, 3).performItemClick(null, 1, 1);
        HelpCenterTypeChildActivity child = started(type, HelpCenterTypeChildActivity.class);
        assertEquals("12", child.getIntent().getStringExtra("id"));
        assertEquals("退款多久到账", title(loaded(child, 1), 0));
    }

    @Test
    public void searchOnHomeOpensFoundPostDetails() {
        login("demo-app");
        HelpCenterActivity home = open(HelpCenterActivity.class, new Intent());
        ListView list = loaded(home, 2);
        EditText search = home.findViewById(R.id.kf5_search_content_edittext);
        search.setText("客服");
        // Pressing Enter in the search box runs the search, and the one matching post replaces the
        // categories in the same list.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        HelpCenterTypeDetailsActivity details = started(home, HelpCenterTypeDetailsActivity.class);
        assertEquals("201", details.getIntent().getStringExtra("id"));
        assertEquals("如何联系客服", details.getIntent().getStringExtra("title"));
    }
}
