/*
 * Runs the chat screen against a ChatServer that is started on the test base's server before each
 * test and stopped after it, with the activity destroyed first. openChat logs in, builds the
 * screen and waits for its dialog to close. Helpers read IMMessage items and render rows to reach
 * their views. Agent messages are injected through the chat server, and sent messages are checked
 * both by IMMessage status and by the server's history for EMAIL. Media is faked: the Recorder
 * shadow writes bytes on stop, and ShadowMediaPlayer reports fixed media info.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.HelpdeskTestBase;
import com.cyvelix.model.GlobalVariable;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import helpdesk.ChatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Installs Recorder in place of Robolectric's default MediaRecorder shadow for every test in this
 * class.
 */
@Config(shadows = ZaldaRixActivityTest.Recorder.class)
public class ZaldaRixActivityTest extends HelpdeskTestBase {
    /**
     * The address that the chat server's sends and history lookups use in these tests.
     */
    private static final String EMAIL = "user@example.com";
    private ChatServer chat;
    private ActivityController<ZaldaRixActivity> controller;
    private ZaldaRixActivity screen;
    private ListView list;

    /** The device's recorder: what it records is these bytes at its output path. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            try {
                // Without a file at the output path, the voice upload would have nothing to send.
                // The checked exception is rethrown unchecked because stop declares none.
                Files.write(new File(getOutputPath()).toPath(), new byte[]{1, 2, 3});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Called after the write so the shadow's own stop handling still runs.
            super.stop();
        }
    }

    @Before
    public void startChat() throws Exception {
        chat = ChatServer.start(server);
        // Every media source reports a 3000 ms duration and no preparation delay, so preparing a
        // player completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void stopChat() throws Exception {
        // Null when a test fails before openChat runs.
        if (controller != null) {
            controller.destroy();
        }
        chat.stop();
        // Delivers EventBus's pending main-thread post: Robolectric drops queued messages between tests,
        // which would leave the shared EventBus waiting for it and deliver nothing in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the chat and waits until it is connected. */
    private void openChat() {
        login("demo-app");
        controller = Robolectric.buildActivity(ZaldaRixActivity.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.kf5_activity_chat_listview);
        // The screen keeps a dialog showing until it connects, so the dialog's dismissal marks the
        // connection as made.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private int count() {
        return list.getAdapter().getCount();
    }

    private IMMessage item(int position) {
        return (IMMessage) list.getAdapter().getItem(position);
    }

    private View row(int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private IMMessage sendText(String text) {
        ((EditText) screen.findViewById(R.id.kf5_activity_chat_content)).setText(text);
        screen.findViewById(R.id.kf5_activity_chat_send).performClick();
        // Relies on the screen appending the message row before the send is answered.
        return item(count() - 1);
    }

    private static void clickDialogButton() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler the dialog posted, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithHistoryThenShowsAgentTextOnLeftAndSystemRow() throws Exception {
        // Sent before the screen opens, this message arrives as history, which gives one row.
        chat.agentSend(EMAIL, "TEXT", "您好，有什么可以帮您？");
        openChat();
        await(() -> count() == 1);
        chat.agentSend(EMAIL, "TEXT", "请稍等");
        chat.agentSend(EMAIL, "SYSTEM", "客服已结束会话");
        await(() -> count() == 3);
        // Agent messages have isCom true, and the system message uses its own row view.
        assertTrue(item(1).isCom());
        assertEquals("请稍等", ((TextView) row(1, R.id.kf5_message_item_with_text)).getText().toString());
        assertEquals("客服已结束会话", ((TextView) row(2, R.id.kf5_message_item_system)).getText().toString());
    }

    @Test
    public void sentTextTurnsSent() throws Exception {
        openChat();
        IMMessage sent = sendText("你好");
        // Status is 1 while sending and 0 once the server confirms; the text is then in the
        // server's history.
        assertEquals(1, sent.getStatus());
        await(() -> sent.getStatus() == 0);
        assertEquals("你好", chat.history(EMAIL).getJSONObject(0).getString("message"));
    }

    @Test
    public void refusedTextShowsFailureMarkAndTapResendsIt() {
        openChat();
        // The server refuses 501 characters, so the status goes to -1 and the row's mark shows the
        // failed drawable.
        IMMessage sent = sendText("长".repeat(501));
        await(() -> sent.getStatus() == -1);
        View mark = row(0, R.id.kf5_progress_layout);
        assertEquals(R.drawable.kf5_message_send_failed_img_drawable, shadowOf(mark.getBackground()).getCreatedFromResId());
        // Tapping the mark resends: the status returns to 1, then fails again, and the history
        // stays empty.
        mark.performClick();
        assertEquals(1, sent.getStatus());
        await(() -> sent.getStatus() == -1);
        assertEquals(0, chat.history(EMAIL).length());
    }

    @Test
    public void chosenImageIsUploadedAndSent() throws Exception {
        openChat();
        File photo = new File(screen.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        screen.findViewById(R.id.kf5_activity_chat_choice_img).performClick();
        // Item 1 of the attachment dialog starts the picker, whose result returns the photo's
        // path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ArrayList<String> paths = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        IMMessage sent = item(0);
        await(() -> sent.getStatus() == 0);
        // The upload URL ends with "=photo.png", the uploaded file's name, and the server history
        // stores an IMAGE message with that same URL.
        assertTrue(sent.getUpload().getUrl().endsWith("=photo.png"));
        JSONObject kept = chat.history(EMAIL).getJSONObject(0);
        assertEquals("IMAGE", kept.getString("type"));
        assertEquals(sent.getUpload().getUrl(), kept.getJSONObject("upload").getString("url"));
    }

    @Test
    public void heldTalkControlRecordsUploadsAndSendsVoice() throws Exception {
        openChat();
        View talk = screen.findViewById(R.id.kf5_activity_chat_voice);
        // Pressing and releasing the talk control makes a recording. Recorder's stop writes the
        // bytes that are then uploaded as the voice file.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        IMMessage sent = item(0);
        await(() -> sent.getStatus() == 0);
        assertTrue(sent.getUpload().getUrl().endsWith("=" + sent.getUpload().getName()));
        assertEquals("VOICE", chat.history(EMAIL).getJSONObject(0).getString("type"));
    }

    @Test
    public void agentVoiceDownloadsAndPlaysOnTap() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openChat();
        chat.agentSendFile(EMAIL, "VOICE", "agent.amr", new byte[]{4, 5, 6});
        await(() -> count() == 1);
        // Rendering the row starts the download of the agent's voice file into
        // FilePath.SAVE_RECORDER.
        row(0, R.id.kf5_message_item_with_voice);
        await(() -> new File(FilePath.SAVE_RECORDER + "agent.amr").exists());
        row(0, R.id.kf5_message_item_with_voice).performClick();
        // The newest player created is the one for the tapped row, and it is playing.
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    @Test
    public void agentFileDownloadsOnLongPressAndOpensOnTap() throws Exception {
        openChat();
        chat.agentSendFile(EMAIL, "FILE", "guide.pdf", new byte[]{7, 8});
        await(() -> count() == 1);
        File file = new File(GlobalVariable.SAVE + "guide.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getAbsolutePath()));
        // Registers a handler for the ACTION_VIEW intent so it resolves in Robolectric's package
        // manager.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
        View name = row(0, R.id.kf5_message_item_with_text);
        // A long press asks to download the file. Once the file exists, a tap asks to open it, and
        // confirming starts a view intent carrying the file's path.
        name.performLongClick();
        clickDialogButton();
        await(file::exists);
        name.performClick();
        clickDialogButton();
        assertEquals(view.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void longPressedTextLandsOnClipboard() throws Exception {
        openChat();
        chat.agentSend(EMAIL, "TEXT", "订单号A1001");
        await(() -> count() == 1);
        // Long-pressing an agent text copies it to the clipboard as the first item of the primary
        // clip.
        row(0, R.id.kf5_message_item_with_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("订单号A1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
