/*
 * Checks the post details screen. A known post replaces the list title with its own and renders
 * its body with one StyleSpan. An unknown id shows the server's error in a dialog and keeps the
 * title from the Intent, and the return button finishes the screen.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.cyvelix.HelpdeskTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpCenterTypeDetailsActivityTest extends HelpdeskTestBase {

    /**
     * Passes a list title so the error case can show that the screen falls back to it.
     */
    private HelpCenterTypeDetailsActivity open(String id) {
        return open(HelpCenterTypeDetailsActivity.class, new Intent().putExtra("id", id).putExtra("title", "列表标题"));
    }

    @Test
    public void showsServedPostOrErrorMessage() {
        login("demo-app");
        HelpCenterTypeDetailsActivity details = open("101");
        TextView title = details.findViewById(R.id.kf5_title);
        TextView content = details.findViewById(R.id.kf5_help_center_details_content);
        await(() -> content.length() > 0);
        assertEquals("如何重置密码", title.getText().toString());
        assertEquals("在登录页点击忘记密码，按提示操作即可。", content.getText().toString().trim());
        // The body text is a Spanned holding exactly one StyleSpan.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), StyleSpan.class).length);

        details = open("999");
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && "文档不存在".equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        assertEquals("列表标题", ((TextView) details.findViewById(R.id.kf5_title)).getText().toString());
        details.findViewById(R.id.kf5_return_img).performClick();
        assertTrue(details.isFinishing());
    }
}
