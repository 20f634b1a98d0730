/*
 * Robolectric test of VoicePlayClickListener: playVoice on a cache file registered with a 3000 ms
 * duration must set the static isPlaying flag and start its mediaPlayer, and stopPlayVoice must
 * clear the flag and release that player.
 */
package com.zaldarix.adapter.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zaldarix.model.IMMessage;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayClickListenerTest {

    @Test
    public void playVoicePlaysRecordedFileAndStopPlayVoiceStopsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File voice = new File(activity.getCacheDir(), "voice.amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        // Keyed by the path string rather than by a Uri, so the shadow player knows this file only
        // if playVoice sets its source by that same path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoicePlayClickListener listener = new VoicePlayClickListener(new IMMessage(), new ImageView(activity), null,
                activity, new ArrayAdapter<String>(activity, 0));
        listener.playVoice(voice.getPath());
        // isPlaying is static, so it is shared by every listener rather than held per instance.
        assertTrue(VoicePlayClickListener.isPlaying);
        assertTrue(listener.mediaPlayer.isPlaying());
        listener.stopPlayVoice();
        assertFalse(VoicePlayClickListener.isPlaying);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(listener.mediaPlayer).getState());
    }
}
