/*
 * Gives each test a fresh helpdesk server and a started host activity, and after each test stops
 * the server and clears every static UI config so no test's settings leak into the next.
 * Subclasses use login to run init against the server, open to start SDK screens with the host as
 * context, and await to let asynchronous work finish on the main looper.
 */
package com.cyvelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cyvelix.api.CallBack;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.init.CYVELIXInitializer;
import com.cyvelix.init.UserInfo;

import java.util.function.BooleanSupplier;

import helpdesk.HelpdeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the helpdesk stand-in and a host activity that has initialised the SDK, as a host app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HelpdeskTestBase {
    /**
     * Created before each test and stopped after it.
     */
    protected HelpdeskServer server;
    protected Activity host;

    @Before
    public void startHelpdesk() throws Exception {
        server = HelpdeskServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CYVELIXInitializer.initialize(host);
    }

    @After
    public void stopHelpdesk() {
        server.stop();
        // These configs are held statically, so they are reset here; a UI config set by one test
        // would otherwise still apply in later tests in the same JVM.
        CYVELIXActivityUIManager.setKf5ActivityUiConfig(null);
        CYVELIXActivityUIManager.setHelpCenterActivityUIConfig(null);
        CYVELIXActivityUIManager.setFeedBackDetailsActivityUIConfig(null);
        CYVELIXActivityUIManager.setOrderAttributeActivityUIConfig(null);
        CYVELIXActivityUIManager.setChatAdapterUIConfig(null);
    }

    /** Calls init for user@example.com with the app id and returns what reached the CallBack. */
    protected String login(String appId) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAppId(appId);
        userInfo.setEmail("user@example.com");
        // Points the SDK at this test's server.
        userInfo.setHelpAddress(server.address());
        userInfo.name = "张三";
        final String[] result = new String[1];
        // Both callbacks store the reply, so login returns it either way and callers check its
        // error field themselves.
        CYVELIXConfig.INSTANCE.init(host, userInfo, new CallBack() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void onFailure(String response) {
                result[0] = response;
            }
        });
        // Waits until either callback has fired, or fails the test after 10 seconds.
        await(() -> result[0] != null);
        return result[0];
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass sets the target screen, so callers can pass a plain new Intent() carrying only
        // extras.
        return Robolectric.buildActivity(screen, intent.setClass(host, screen)).setup().get();
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a user does. */
    public static void scrollToEnd(ListView list) {
        // The selection takes effect only after a layout pass, so the list is measured and laid
        // out at a fixed 480 by 800.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // No real scroll happens, so the list's private scroll listener is fetched by reflection
        // and told directly that scrolling has stopped; whatever it does on idle then runs.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void await(BooleanSupplier condition) {
        // Each round first idles the main looper, then checks the condition, then sleeps 20 ms so
        // background threads such as network calls can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Running queued main-thread tasks first lets callbacks posted from background threads
            // update the condition's state.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }
}
