/*
 * Robolectric tests of the rows that MessageAdapter.getView builds for one message: a TEXT message
 * with no creation time must show the current time, and VOICE rows must show a registered file's
 * length and release the player that measured it.
 */
package com.zaldarix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvelix.init.CYVELIXInitializer;
import com.cyvelix.utils.Utils;
import com.valvavia.cyvelix.R;
import com.zaldarix.adapter.viewholder.VoiceHolder;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.Upload;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    @Test
    public void firstTextWithoutCreatedTimeShowsNow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CYVELIXInitializer.initialize(activity);
        IMMessage message = new IMMessage();
        message.setMessageType(IMMessage.MessageType.TEXT);
        message.setMessage("你好");
        MessageAdapter adapter = new MessageAdapter(activity, Collections.singletonList(message));
        // Either the time taken before getView or the one taken after it is accepted, so a second
        // boundary crossed in between does not fail the test; getDetailTime is given seconds,
        // hence the division by 1000.
        String before = Utils.getDetailTime(System.currentTimeMillis() / 1000);
        TextView date = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.kf5_tvDate);
        String shown = date.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(Utils.getDetailTime(System.currentTimeMillis() / 1000)));
    }

    @Test
    public void voiceRowsShowLengthAndReleaseThePlayerThatReadIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CYVELIXInitializer.initialize(activity);
        File voice = new File(FilePath.SAVE_RECORDER, "voice.amr");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        // The shadow player knows this file only through this entry, keyed by context and Uri,
        // with a 4500 ms duration and no preparation delay; the row is expected to show that as
        // 5''.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(voice.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(4500, 0));
        Upload upload = new Upload();
        upload.setName("voice.amr");
        // Both values of com are run, each on a fresh adapter, with the same upload and file.
        for (boolean com : new boolean[]{true, false}) {
            IMMessage message = new IMMessage();
            message.setMessageType(IMMessage.MessageType.VOICE);
            message.setCom(com);
            message.setUpload(upload);
            MessageAdapter adapter = new MessageAdapter(activity, Collections.singletonList(message));
            VoiceHolder holder = (VoiceHolder) adapter.getView(0, null, new FrameLayout(activity)).getTag();
            assertEquals("5''", holder.textViewLength.getText().toString());
            // END is the state a MediaPlayer reaches after release(), so the player that read the
            // length must not be left open.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(holder.mediaPlayer).getState());
        }
    }
}
