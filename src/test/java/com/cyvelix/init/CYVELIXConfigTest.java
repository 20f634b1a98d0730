/*
 * Checks init and a start method without any helpdesk server. A malformed email or phone must be
 * refused before init returns, an unreachable address must end in onFailure, and a stored failure
 * text must block a start method and appear in a dialog.
 */
package com.cyvelix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.api.CallBack;
import com.cyvelix.utils.SDKPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CYVELIXConfigTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String initFailure(String email, String phone) throws Exception {
        // Reads failure[0] at once without awaiting, so this passes only if the format check calls
        // onFailure before init returns.
        return new JSONObject(init(email, phone)[0]).getString("error");
    }

    /** Calls init; [0] holds what reached onFailure, once it has. */
    private String[] init(String email, String phone) {
        UserInfo userInfo = new UserInfo();
        userInfo.setAppId("app");
        userInfo.setEmail(email);
        userInfo.setPhone(phone);
        // No server listens here: a format check answers before any request, else the request fails.
        userInfo.setHelpAddress("127.0.0.1:9");
        final String[] failure = new String[1];
        CYVELIXConfig.INSTANCE.init(activity, userInfo, new CallBack() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String result) {
                failure[0] = result;
            }
        });
        // Returned before any answer arrives; callers either read it at once or await it.
        return failure;
    }

    @Test
    public void initRejectsMalformedEmailAndPhoneBeforeAnyRequest() throws Exception {
        assertEquals("邮箱格式不正确", initFailure("not-an-email", null));
        assertEquals("手机格式不正确", initFailure("user@example.com", "12ab"));
    }

    @Test
    public void initReportsUnreachableServerAsFailure() throws Exception {
        String[] failure = init("user@example.com", null);
        // This failure arrives later through the main looper, so the test waits rather than
        // reading at once.
        HelpdeskTestBase.await(() -> failure[0] != null);
        // Checks only that some error text is present, not its wording.
        assertFalse(new JSONObject(failure[0]).getString("error").isEmpty());
    }

    @Test
    public void startMethodsShowStoredFailureUntilLoggedIn() {
        // Seeds the stored failure directly, as a refused init does, without calling init.
        SDKPreference.saveFailureInfo("应用不存在", activity);
        CYVELIXConfig.INSTANCE.startFeedBackActivity(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用不存在", shadowOf(dialog).getMessage().toString());
    }
}
