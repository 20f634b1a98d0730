package com.zaldarix.adapter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvelix.init.CYVELIXInitializer;
import com.cyvelix.utils.Utils;
import com.valvavia.cyvelix.R;
import com.zaldarix.model.IMMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        String before = Utils.getDetailTime(System.currentTimeMillis() / 1000);
        TextView date = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.kf5_tvDate);
        String shown = date.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(Utils.getDetailTime(System.currentTimeMillis() / 1000)));
    }
}
