/*
 * Drives the ticket conversation screen against the test base's helpdesk server. Each test logs
 * in, opens FeedBackDetailsActivity with a ticket id extra and waits until its list holds the
 * expected comment count. Small helpers read the list's adapter and render rows through getView so
 * their views can be checked. Another helper types and submits a reply and returns the newest
 * Comment, so its MessageStatu can be watched as the server answers. Server state is changed
 * mid-test, by setting the ticket status, stopping the server or adding comments, to steer replies
 * into failure, retry or paging. Attachment tests hand image paths back through onActivityResult
 * or Robolectric's receiveResult, as the picker and camera would.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.KF5ActivityUiConfig;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackDetailsActivityTest extends HelpdeskTestBase {

    /**
     * Returns only once the adapter holds exactly count items, so callers can index rows without
     * racing the initial load.
     */
    private FeedBackDetailsActivity opened(String id, int count) {
        login("demo-app");
        FeedBackDetailsActivity activity = open(FeedBackDetailsActivity.class, new Intent().putExtra("id", id));
        await(() -> list(activity).getCount() == count);
        return activity;
    }

    private static ListView listView(Activity activity) {
        return activity.findViewById(R.id.kf5_activity_feed_back_details_listview);
    }

    private static ListAdapter list(Activity activity) {
        return listView(activity).getAdapter();
    }

    private static Comment last(Activity activity) {
        // The newest item is at count - 1; on an empty list this index would be -1, so callers use
        // it only after a load or a send.
        return (Comment) list(activity).getItem(list(activity).getCount() - 1);
    }

    private static View row(Activity activity, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the view shows the
        // item's current state rather than that of a recycled row.
        return list(activity).getView(position, null, listView(activity));
    }

    private static Comment send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.kf5_activity_feed_back_content)).setText(text);
        activity.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        // Reads the last adapter item right after the click, so it relies on the screen appending
        // the pending comment before any network answer arrives.
        return last(activity);
    }

    /** An image file with a name of its own (uploads are matched by name). */
    private static String image(File folder, String name) throws Exception {
        // mkdirs accepts a folder that already exists, but Files.copy fails if the target name is
        // taken, so each call in one folder needs a fresh name.
        folder.mkdirs();
        return Files.copy(Paths.get("src/main/res/drawable/kf5_agent.png"), new File(folder, name).toPath()).toString();
    }

    @Test
    public void listsCommentsAndClosedTicketHidesSendBar() {
        // Ticket 1 opens with two comments, and row 1 is the agent's reply; because the ticket is
        // open, the send bar stays visible.
        FeedBackDetailsActivity activity = opened("1", 2);
        View row = row(activity, 1);
        assertEquals("客服小王", ((TextView) row.findViewById(R.id.kf5_comment_author)).getText().toString());
        assertEquals("请尝试重置密码", ((TextView) row.findViewById(R.id.kf5_comment_content)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kf5_send_layout).getVisibility());

        // Ticket 2 is closed on the server, so the screen hides the send bar and shows the
        // replacement text view instead.
        FeedBackDetailsActivity closed = open(FeedBackDetailsActivity.class, new Intent().putExtra("id", "2"));
        await(() -> list(closed).getCount() == 2);
        assertEquals(View.GONE, closed.findViewById(R.id.kf5_send_layout).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.kf5_activity_feed_back_replace_tv).getVisibility());
    }

    @Test
    public void sendsTextAndRefusesBlank() {
        FeedBackDetailsActivity activity = opened("1", 2);
        // Whitespace-only input counts as empty: the screen shows a toast and adds no row, so the
        // count stays at 2.
        send(activity, "  ");
        assertEquals("请输入内容...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(activity).getCount());

        Comment comment = send(activity, "重置后可以登录了");
        // The new row starts as SENDING with its progress bar visible, and the input box is
        // cleared at once.
        assertEquals(MessageStatu.SENDING, comment.getMessageStatu());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.kf5_progressbar).getVisibility());
        assertEquals("", ((EditText) activity.findViewById(R.id.kf5_activity_feed_back_content)).getText().toString());
        // A second reply before the first one's answer: each answer marks its own row.
        Comment second = send(activity, "谢谢");
        // Both replies must end SUCCESS; if answers were matched only to the newest row, the first
        // comment would stay SENDING.
        await(() -> comment.getMessageStatu() == MessageStatu.SUCCESS && second.getMessageStatu() == MessageStatu.SUCCESS);

        // A fresh screen reloads from the server. The 2 original comments plus the 2 sent ones
        // give 4, and the first reply sits at index 2, so the server kept their order.
        FeedBackDetailsActivity again = open(FeedBackDetailsActivity.class, new Intent().putExtra("id", "1"));
        await(() -> list(again).getCount() == 4);
        assertEquals("重置后可以登录了", ((Comment) list(again).getItem(2)).getContent());
    }

    @Test
    public void refusedReplyFailsAndResendSucceeds() throws Exception {
        FeedBackDetailsActivity activity = opened("1", 2);
        // Closing the ticket on the server makes it refuse the reply, which drives the row to
        // FAILED and shows its failure mark.
        server.setTicketStatus("1", "已关闭");
        Comment comment = send(activity, "还是不行");
        await(() -> comment.getMessageStatu() == MessageStatu.FAILED);
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.kf5_comment_failed).getVisibility());

        // Once the ticket is reopened, the same Comment object reaches SUCCESS on resend, so a
        // resend updates the existing row instead of adding one.
        server.setTicketStatus("1", "处理中");
        resend(activity, 2);
        await(() -> comment.getMessageStatu() == MessageStatu.SUCCESS);
    }

    private static void resend(Activity activity, int position) {
        // Calls the list's long-click listener directly, with a null view and the position as id;
        // the screen answers with a dialog whose positive button resends.
        listView(activity).getOnItemLongClickListener().onItemLongClick(listView(activity), null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog hands the click on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreachableServerFailsReplyResendAndUpload() throws Exception {
        FeedBackDetailsActivity activity = opened("1", 2);
        // With the server stopped, both the first send and the resend end FAILED.
        server.stop();
        Comment comment = send(activity, "还是不行");
        await(() -> comment.getMessageStatu() == MessageStatu.FAILED);
        resend(activity, 2);
        await(() -> comment.getMessageStatu() == MessageStatu.FAILED);

        ArrayList<String> paths = new ArrayList<>();
        paths.add(image(Files.createTempDirectory("picked").toFile(), "p.png"));
        // Request code 100 with a "select_result" path list has the same shape the picker returns,
        // and is passed straight to onActivityResult.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        send(activity, "截图见附件");
        await(() -> "网络未连接，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The image reply still adds one row (2 + 1 = 3) even though the upload cannot reach the
        // server, and the network toast appears.
        assertEquals(3, list(activity).getCount());
        // After the failed upload the attachment button still has a click listener, so the screen
        // stays usable.
        assertTrue(activity.findViewById(R.id.kf5_activity_feed_back_choice_img).hasOnClickListeners());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfComments() throws Exception {
        // The 99 added comments plus the 2 existing ones make 101. The first page holds 100, so
        // scrolling to the end must fetch exactly one more: the last added, "回复98", since i runs
        // from 0 to 98.
        for (int i = 0; i < 99; i++) {
            server.addComment("1", "回复" + i);
        }
        FeedBackDetailsActivity activity = opened("1", 100);
        scrollToEnd(listView(activity));
        await(() -> list(activity).getCount() == 101);
        assertEquals("回复98", last(activity).getContent());
    }

    @Test
    public void picksCapturesRemovesAndSendsImages() throws Exception {
        FeedBackDetailsActivity activity = opened("1", 2);
        ViewGroup previews = activity.findViewById(R.id.kf5_image_container_layout);
        // After the choice button is clicked, the add button opens a dialog in which item 1 starts
        // the picker and item 0 starts the camera.
        activity.findViewById(R.id.kf5_activity_feed_back_choice_img).performClick();
        View add = activity.findViewById(R.id.kf5_activity_feed_back_select_img);
        add.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // With no previews yet, the picker is allowed the full limit of 6.
        assertEquals(6, picker.getIntExtra(ImageChoiceActivity.MAX_COUNT, 0));
        File folder = Files.createTempDirectory("picked").toFile();
        ArrayList<String> paths = new ArrayList<>();
        // Five picked images plus one camera shot fill all 6 preview slots.
        for (int i = 0; i < 5; i++) {
            paths.add(image(folder, "p" + i + ".png"));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));

        add.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries its output Uri. The test writes an image at that path, then
        // returns RESULT_OK with no data, as a camera app would.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(photo.getParentFile(), photo.getName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(6, previews.getChildCount());

        add.performClick();
        // With 6 previews, a seventh add is refused with the limit toast and no dialog opens.
        assertEquals("文件数不能超过6个", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) previews.getChildAt(5)).getChildAt(0).performClick();
        // Tapping the first child of the sixth preview asks to remove it, and confirming drops the
        // preview count to 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> previews.getChildCount() == 5);

        send(activity, "截图见附件");
        // A second tap while the images upload is not taken.
        assertFalse(activity.findViewById(R.id.kf5_activity_feed_back_submit).performClick());
        // The text and five images make a single comment row, which reaches SUCCESS once the
        // uploads finish; the preview strip is then emptied.
        await(() -> list(activity).getCount() == 3 && last(activity).getMessageStatu() == MessageStatu.SUCCESS);
        assertEquals(0, previews.getChildCount());
        // The sent row renders one image view per attachment.
        assertEquals(5, ((ViewGroup) row(activity, 2).findViewById(R.id.kf5_comment_image_layout)).getChildCount());

        FeedBackDetailsActivity again = open(FeedBackDetailsActivity.class, new Intent().putExtra("id", "1"));
        await(() -> list(again).getCount() == 3);
        // Reloading shows that the server kept all five attachments in order, with their names
        // intact and their URLs on the test server's address.
        assertEquals(5, last(again).getList().size());
        assertEquals("p4.png", last(again).getList().get(4).getName());
        assertTrue(last(again).getList().get(4).getContent_url().startsWith("https://" + server.address()));
    }

    @Test
    public void pickerReturnsTickedPathsUpToMax() throws Exception {
        KF5ActivityUiConfig config = new KF5ActivityUiConfig();
        // The callback receives the screen and a choice object. Calling choicePicturFromFile makes
        // the add button go straight to the picker, with no dialog.
        config.setTicketChoiceAttachmentCallBack((screen, choice) -> choice.choicePicturFromFile());
        CYVELIXActivityUIManager.setKf5ActivityUiConfig(config);
        FeedBackDetailsActivity activity = opened("1", 2);
        activity.findViewById(R.id.kf5_activity_feed_back_select_img).performClick();
        // The images are written after the click but before the picker screen is built, so the
        // picker must scan the public pictures folder when it opens.
        for (int i = 0; i < 7; i++) {
            image(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo" + i + ".jpg");
        }
        ImageChoiceActivity picker = open(ImageChoiceActivity.class, shadowOf(activity).getNextStartedActivity());
        // The picker's content root holds a confirm control at child 0 and the image list at child
        // 1; the test depends on that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView images = (ListView) layout.getChildAt(1);
        assertEquals(7, images.getCount());
        for (int i = 0; i < 7; i++) {
            // All seven images are ticked in turn. The seventh is refused with the max toast,
            // which leaves six ticked.
            images.performItemClick(null, i, i);
        }
        assertEquals("最多选择6张图片", ShadowToast.getTextOfLatestToast());
        layout.getChildAt(0).performClick();
        // Confirming sets RESULT_OK and returns six existing file paths under "select_result".
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(6, result.size());
        assertTrue(new File(result.get(5)).exists());
    }

    @Test
    public void attributesOpenWithTicketIdAndBackFinishes() {
        FeedBackDetailsActivity activity = opened("1", 2);
        // The detail button opens OrderAttributeActivity and passes the ticket id under
        // "ticket_id", not "id".
        activity.findViewById(R.id.kf5_message_detail).performClick();
        Intent attributes = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderAttributeActivity.class.getName(), attributes.getComponent().getClassName());
        assertEquals("1", attributes.getStringExtra("ticket_id"));
        activity.findViewById(R.id.kf5_return_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentsErrorShowsServerMessage() {
        login("demo-app");
        // Ticket 99 is unknown to the server. Its error message appears in an alert dialog, and
        // the dialog's dismiss button is the negative one.
        open(FeedBackDetailsActivity.class, new Intent().putExtra("id", "99"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "工单不存在".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("确定", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
