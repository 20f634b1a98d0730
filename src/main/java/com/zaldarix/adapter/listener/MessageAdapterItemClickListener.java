/*
 * Plays the locally saved recording of a voice message when its item is clicked. Only IMMessage
 * objects are handled. Built with a Context, the listener has no service and fetches the shared
 * VoicePlayListener instance on its first click.
 */
package com.zaldarix.adapter.listener;

import android.content.Context;
import android.view.View;

import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.Upload;

import java.io.File;

public class MessageAdapterItemClickListener implements View.OnClickListener {

	private Object object;
	private Context context;
	private VoicePlayListener service;
	private int position;

	public MessageAdapterItemClickListener(Object object, Context context) {
		this.object = object;
		this.context = context;
	}

	public MessageAdapterItemClickListener(Object object, VoicePlayListener service, int position) {
		this.object = object;
		this.service = service;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (object instanceof IMMessage) {
			IMMessage voiceMessage = (IMMessage) object;
			if (null == service) {
				service = VoicePlayListener.getInstance();
			}
			Upload upload = voiceMessage.getUpload();
			// only successfully sent voice messages are played
			if (voiceMessage.getStatus() == 0) {
				String url = upload.getUrl();
				// The file name is the part of the upload URL after its last "=", so
				// ".../get?file=a.amr" gives "a.amr". A URL without "=" gives -1 + 1 = 0 and uses
				// the whole URL. Playback runs only when that file already exists under
				// SAVE_RECORDER.
				String name = url.substring(url.lastIndexOf("=") + 1, url.length());
				File file = new File(FilePath.SAVE_RECORDER + name);
				if (file.exists()) {
					service.startPlay(file.getAbsolutePath());
				}
			}
		}
	}
}
