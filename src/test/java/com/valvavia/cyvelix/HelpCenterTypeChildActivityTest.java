/*
 * Covers the post list screen, which shows every post when no id extra is given, or one forum's
 * posts when it is. The tests also cover search, paging, the top-right button and host-supplied UI
 * settings. Settings are stored statically on CYVELIXActivityUIManager and are set before the
 * screen is opened, so the screen picks them up as it builds. A loading callback in
 * KF5ActivityUiConfig takes the place of the built-in loading dialog, and the same title-bar
 * settings are checked on the details and chat screens. Teardown is checked by comparing the live
 * Volley NetworkDispatcher threads before and after destroy.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.config.api.HttpRequestLoadingDialogCallBack;
import com.cyvelix.model.HelpCenterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HelpCenterTypeChildActivityTest extends HelpdeskTestBase {

    private ListView loaded(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.kf5_help_center_listview);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static void search(Activity activity, String text) {
        EditText search = activity.findViewById(R.id.kf5_search_content_edittext);
        search.setText(text);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void listsAllPostsOrForumPostsAndSearches() {
        login("demo-app");
        // Without an id the screen lists all four posts; with forum 11 it lists only that forum's
        // two posts and shows the title extra.
        loaded(open(HelpCenterTypeChildActivity.class, new Intent()), 4);

        HelpCenterTypeChildActivity activity = open(HelpCenterTypeChildActivity.class,
                new Intent().putExtra("id", "11").putExtra("title", "账号与登录"));
        ListView list = loaded(activity, 2);
        assertEquals("账号与登录", ((TextView) activity.findViewById(R.id.kf5_title)).getText().toString());

        // A whitespace-only search is refused with a toast, and the list is left unchanged.
        search(activity, "  ");
        assertEquals("请输入搜索内容...", ShadowToast.getTextOfLatestToast());
        search(activity, "退款");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("退款多久到账", ((HelpCenterItem) list.getAdapter().getItem(0)).getValue());

        // Tapping a result starts the details screen with the post's id and title.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpCenterTypeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("id"));
        assertEquals("退款多久到账", details.getStringExtra("title"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageAndDestroyStopsTheQueue() throws Exception {
        login("demo-app");
        // The 100 new posts plus the forum's one existing post make 101. The first page shows 100,
        // so scrolling fetches the single remaining post, "文档99", at index 100.
        for (int i = 0; i < 100; i++) {
            server.addPost("21", "文档" + i);
        }
        // Taken before the screen exists, so no dispatcher thread the screen starts is in this
        // set.
        Set<Thread> dispatchers = volleyThreads();
        ActivityController<HelpCenterTypeChildActivity> screen = Robolectric.buildActivity(HelpCenterTypeChildActivity.class,
                new Intent(host, HelpCenterTypeChildActivity.class).putExtra("id", "21")).setup();
        ListView list = loaded(screen.get(), 100);
        scrollToEnd(list);
        await(() -> list.getAdapter().getCount() == 101);
        assertEquals("如何联系客服", ((HelpCenterItem) list.getAdapter().getItem(0)).getValue());
        assertEquals("文档99", ((HelpCenterItem) list.getAdapter().getItem(100)).getValue());

        screen.destroy();
        // After destroy, every live dispatcher must be one that existed before, which shows the
        // screen's request queue stopped its threads.
        await(() -> dispatchers.containsAll(volleyThreads()));
    }

    private static Set<Thread> volleyThreads() {
        // Scans all live threads for Volley's NetworkDispatcher, the worker threads a request
        // queue starts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void connectUsOpensFeedbackListOrHostCallBack() {
        login("demo-app");
        HelpCenterTypeChildActivity activity = open(HelpCenterTypeChildActivity.class, new Intent());
        // With no host callback set, the button opens the feedback list.
        activity.findViewById(R.id.kf5_help_center_connect_us).performClick();
        assertEquals(LookFeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final List<Activity> clicks = new ArrayList<>();
        HelpCenterActivityUIConfig config = new HelpCenterActivityUIConfig();
        // Once a callback is set, it receives the activity and no screen is started.
        config.setHelpCenterTopRightBtnCallBack(clicks::add);
        CYVELIXActivityUIManager.setHelpCenterActivityUIConfig(config);
        activity = open(HelpCenterTypeChildActivity.class, new Intent());
        activity.findViewById(R.id.kf5_help_center_connect_us).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity, clicks.get(0));
    }

    @Test
    public void hostSettingsChangeScreenAndReplaceLoadingDialog() {
        login("demo-app");
        HelpCenterActivityUIConfig helpConfig = new HelpCenterActivityUIConfig();
        helpConfig.setTvConnectUsText("反馈");
        CYVELIXActivityUIManager.setHelpCenterActivityUIConfig(helpConfig);
        final List<String> loading = new ArrayList<>();
        KF5ActivityUiConfig config = new KF5ActivityUiConfig();
        // A red top bar and green title text at 30 sp; assertTitleBar checks all three.
        config.setTopBarBackground(0xFFFF0000);
        config.setTvTitleTextColor(0xFF00FF00);
        config.setTvTitleTextSize(30);
        config.setHttpRequestLoadingDialogCallBack(new HttpRequestLoadingDialogCallBack() {
            @Override
            public void onHttpRequestStart(Activity activity, String content) {
                loading.add(content);
            }

            @Override
            public void onHttpRequestFinish(Activity activity) {
                loading.add("finish");
            }
        });
        CYVELIXActivityUIManager.setKf5ActivityUiConfig(config);

        HelpCenterTypeChildActivity activity = open(HelpCenterTypeChildActivity.class, new Intent());
        loaded(activity, 4);
        assertEquals("反馈", ((TextView) activity.findViewById(R.id.kf5_help_center_connect_us)).getText().toString());
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(R.id.kf5_help_center_top_layout).getBackground()).getColor());
        // The callback gets the loading text when the request starts and "finish" when it ends. No
        // dialog is shown, because the callback replaces it.
        assertEquals("[正在加载..., finish]", loading.toString());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Post details and chat take the same title-bar settings.
        assertTitleBar(open(HelpCenterTypeDetailsActivity.class, new Intent().putExtra("id", "101")),
                R.id.kf5_help_center_details_top_layout, R.id.kf5_title);
        // The details screen's own load adds a second start and finish, making four entries.
        await(() -> loading.size() == 4);
        ActivityController<ZaldaRixActivity> chat = Robolectric.buildActivity(ZaldaRixActivity.class,
                new Intent(host, ZaldaRixActivity.class)).setup();
        assertTitleBar(chat.get(), R.id.kf5_activity_chat_top_layout, R.id.kf5_activity_chat_title);
        // No chat server runs here: wait for the refused connection before the screen goes.
        await(() -> "连接已断开".equals(ShadowToast.getTextOfLatestToast()));
        chat.destroy();
    }

    private static void assertTitleBar(Activity activity, int topLayout, int title) {
        assertEquals(0xFFFF0000, ((ColorDrawable) activity.findViewById(topLayout).getBackground()).getColor());
        TextView tvTitle = activity.findViewById(title);
        assertEquals(0xFF00FF00, tvTitle.getCurrentTextColor());
        // getTextSize returns pixels, so dividing by scaledDensity turns it back into the 30 sp
        // set above, within 0.01.
        assertEquals(30f, tvTitle.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
