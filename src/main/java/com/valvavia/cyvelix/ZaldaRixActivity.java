/*
 * Runs the online chat page. onCreate binds all views by name; only when every one is found does
 * it create the adapter over the shared message list, register on the EventBus and connect.
 * connect fetches a chat token over HTTP and opens a ChatSocket with it, after which socket status
 * events and row-listener events arrive in onEvent on the main thread. Text, photos, album images
 * and voice clips become IMMessage rows through sendNew. send uploads any local file first, then
 * hands the message to the socket. onDestroy unregisters, closes the socket and releases any
 * recorder.
 */
package com.valvavia.cyvelix;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestParams;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.MD5Utils;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zaldarix.adapter.MessageAdapter;
import com.zaldarix.adapter.listener.MessageImageLongListener;
import com.zaldarix.adapter.listener.MessageTextLongListener;
import com.zaldarix.internet.ChatSocket;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 在线客服聊天界面：用 init/ImUser 给的聊天token连接聊天服务器，收发的消息由 MessageAdapter 显示
 */
public class ZaldaRixActivity extends BaseActivity implements View.OnClickListener {
    private static final String LAYOUT_NAME = "kf5_activity_chat";
    private RelativeLayout topLayout;
    private TextView tvTitle;
    private ImageView backImg;
    private ImageView choiceImg;
    private EditText etContent;
    private TextView tvSend;
    private TextView tvVoice;
    private ListView listview;
    /**
     * Shared with MessageAdapter; both received and own messages are appended here, and row events
     * refer to messages by index.
     */
    private List<IMMessage> list = new ArrayList<IMMessage>();
    private MessageAdapter adapter;
    /**
     * Null until the token request succeeds; send marks messages as failed while it is null.
     */
    private ChatSocket socket;
    //正在录音时的录音机及其文件
    private MediaRecorder recorder;
    /**
     * recorder is non-null only between a successful start and the stop, so stopRecord uses null
     * to ignore a finger lift after a failed start.
     */
    private File recordFile;
    //相机拍照的文件
    private File picFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        if (layoutID > 0) {
            setContentView(layoutID);
            // Without every view nothing else is set up, so adapter stays null and onDestroy skips
            // the EventBus unregister.
            if (initWidgets()) {
                setTopBarInitialData(topLayout, tvTitle, backImg);
                adapter = new MessageAdapter(activity, list);
                listview.setAdapter(adapter);
                // Registered before connect, so socket events raised once connecting starts are
                // received.
                EventBus.getDefault().register(this);
                connect();
            }
        } else {
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    /**
     * 查找控件，缺少任何一个时提示并返回false
     */
    private boolean initWidgets() {
        // Every lookup runs even after one fails, so each missing ID gets its own toast.
        topLayout = (RelativeLayout) findView("kf5_activity_chat_top_layout", "RelativeLayout");
        tvTitle = (TextView) findView("kf5_activity_chat_title", "TextView");
        backImg = (ImageView) findView("kf5_activity_chat_return_img", "ImageView");
        choiceImg = (ImageView) findView("kf5_activity_chat_choice_img", "ImageView");
        etContent = (EditText) findView("kf5_activity_chat_content", "EditText");
        tvSend = (TextView) findView("kf5_activity_chat_send", "TextView");
        tvVoice = (TextView) findView("kf5_activity_chat_voice", "TextView");
        listview = (ListView) findView("kf5_activity_chat_listview", "ListView");
        if (topLayout == null || tvTitle == null || backImg == null || choiceImg == null || etContent == null || tvSend == null || tvVoice == null || listview == null) {
            return false;
        }
        backImg.setOnClickListener(this);
        choiceImg.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        // 按住录音，松开发送
        tvVoice.setOnTouchListener((v, event) -> {
            // ACTION_DOWN starts recording, and both UP and CANCEL stop it, so a gesture taken
            // over by the system still ends the recording.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecord();
            }
            // Returning true consumes the touch, so the view keeps receiving the later events of
            // the gesture.
            return true;
        });
        return true;
    }

    private View findView(String name, String viewType) {
        int id = ResourceIDFinder.getResIdID(name);
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, name, viewType);
            return null;
        }
        // findViewById can still return null if the ID is not in this layout, and initWidgets also
        // treats that as missing.
        return findViewById(id);
    }

    /**
     * 取得聊天token后连接聊天服务器，连上之前显示加载框
     */
    private void connect() {
        showDialog("正在连接...");
        // A one-off queue used only for the token request, stopped in both callbacks.
        final RequestQueue queue = Volley.newRequestQueue(activity);
        HttpRequest.getInstance().sendInitIMUserRequest(activity, new ArrayMap<String, String>(), queue, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                queue.stop();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The default of -1 makes a reply without an error field count as failure.
                    if (jsonObject.optInt("error", -1) == 0) {
                        socket = new ChatSocket(jsonObject.getString("token"));
                        // The dialog stays open; the CONNECTED or CLOSED event closes it.
                        socket.connect();
                        return;
                    }
                    closeDialog();
                    showDialogWithOneBtn("温馨提示", jsonObject.optString("message"), "确定", null);
                } catch (Exception e) {
                    // A reply that is not JSON or has no token closes the dialog without a
                    // message.
                    e.printStackTrace();
                    closeDialog();
                }
            }

            @Override
            public void onFailure(String result) {
                queue.stop();
                closeDialog();
                showToast("连接失败");
            }
        });
    }

    /**
     * 连接上发生的事（ChatSocket 的状态）和消息行监听器发出的事
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketConnectMessage event) {
        switch (event.getStatus()) {
            case ChatSocket.CONNECTED:
                closeDialog();
                break;
            case ChatSocket.MESSAGE:
                list.add((IMMessage) event.getObject());
                adapter.notifyDataSetChanged();
                // Scrolls to the new last row, e.g. index 4 after the fifth message.
                listview.setSelection(list.size() - 1);
                break;
            // Status 0 means sent, 1 sending and -1 failed, as set here and in send.
            case ChatSocket.SEND_SUCCESS:
                ((IMMessage) event.getObject()).setStatus(0);
                adapter.notifyDataSetChanged();
                break;
            case ChatSocket.SEND_FAILED:
                ((IMMessage) event.getObject()).setStatus(-1);
                adapter.notifyDataSetChanged();
                break;
            case ChatSocket.CLOSED:
                closeDialog();
                showToast("连接已断开");
                break;
            // 600 重发文字，2000 重发图片，2300 重发语音
            case 600:
            case 2000:
            case 2300:
                // The event object is the row position; the same message object is sent again, and
                // an upload already on the server is not uploaded again.
                send(adapter.getItem((Integer) event.getObject()));
                break;
            case MessageTextLongListener.STATUS:
                // Copies the row's text; the event object is the row position.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", adapter.getItem((Integer) event.getObject()).getMessage()));
                showToast("已复制");
                break;
            case MessageImageLongListener.STATUS:
                // saveImage does nothing for images that have not been uploaded yet.
                saveImage(adapter.getItem((Integer) event.getObject()).getUpload());
                break;
            // 点击图片，用查看图片的应用打开
            case 1300:
                openImage(adapter.getItem((Integer) event.getObject()).getUpload());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backImg) {
            finish();
        } else if (v == tvSend) {
            // The untrimmed text is sent; only blank input is refused.
            String content = etContent.getText().toString();
            if (TextUtils.isEmpty(content.trim())) {
                Utils.showMessageToast(activity, "请输入内容...");
                return;
            }
            sendNew(IMMessage.MessageType.TEXT, content, null);
            // Cleared right after the message is queued, whatever the send outcome.
            etContent.setText("");
        } else if (v == choiceImg) {
            new ActionSheetDialog(activity)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, which -> {
                        // 照片直接存入聊天图片目录，发送中的图片行从那里显示
                        picFile = new File(FilePath.IMAGES_PATH + UUID.randomUUID() + ".jpg");
                        // Creates the images folder if needed; onActivityResult sends this file
                        // when a result with request code 200 arrives.
                        picFile.getParentFile().mkdirs();
                        Utils.capturePicture(activity, picFile);
                    })
                    .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, which -> Utils.choiceImage(activity, 1))
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera sends nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A camera result may carry no Intent, so data is read only when present.
        List<String> paths = data == null ? null : data.getStringArrayListExtra("select_result");
        if (requestCode == 100 && paths != null) {
            // 相册的图片先复制到聊天图片目录
            for (String path : paths) {
                // The copy keeps the source file name and replaces any file of that name already
                // in the images folder.
                File file = new File(FilePath.IMAGES_PATH + new File(path).getName());
                try {
                    file.getParentFile().mkdirs();
                    Files.copy(new File(path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Each image is sent as its own message.
                    sendNew(IMMessage.MessageType.IMAGE, null, localUpload(file));
                } catch (IOException e) {
                    // A failed copy skips only that image; the remaining ones are still sent.
                    showToast("图片读取失败");
                }
            }
        } else if (requestCode == 200 && picFile != null && picFile.exists()) {
            sendNew(IMMessage.MessageType.IMAGE, null, localUpload(picFile));
        }
    }

    private void startRecord() {
        try {
            new File(FilePath.SAVE_RECORDER).mkdirs();
            // Named by the current time in milliseconds, with an .amr extension to match the
            // AMR-NB format set below.
            recordFile = new File(FilePath.SAVE_RECORDER + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            // prepare must follow the source, format, encoder and output settings, and start must
            // follow prepare; MediaRecorder throws otherwise.
            recorder.prepare();
            recorder.start();
            tvVoice.setText("松开 发送");
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing here keeps recorder null after a failed start, so the finger lift then
            // does nothing in stopRecord.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            showToast("录音失败");
        }
    }

    private void stopRecord() {
        if (recorder == null) {
            return;
        }
        tvVoice.setText("按住 说话");
        try {
            recorder.stop();
            // Sent only after stop succeeds, so the file is complete.
            sendNew(IMMessage.MessageType.VOICE, null, localUpload(recordFile));
        } catch (RuntimeException e) {
            // 录音太短时 stop 失败，没有可发送的内容
            recordFile.delete();
            showToast("录音时间太短");
        } finally {
            // Released on every path, so each press gets a new recorder.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 还未上传的文件：url 为本地路径
     */
    private static Upload localUpload(File file) {
        Upload upload = new Upload();
        upload.setName(file.getName());
        upload.setUrl(file.getAbsolutePath());
        // The type is the text after the last dot, e.g. jpg for a.b.jpg; a name with no dot gives
        // the whole name.
        upload.setType(file.getName().substring(file.getName().lastIndexOf('.') + 1));
        return upload;
    }

    /**
     * 加入一条自己的消息并发送
     */
    private void sendNew(IMMessage.MessageType type, String content, Upload upload) {
        IMMessage message = new IMMessage();
        message.setMessageType(type);
        message.setMessage(content);
        message.setUpload(upload);
        // Creation time in whole seconds, e.g. 12345678 ms becomes 12345.
        message.setCreated(System.currentTimeMillis() / 1000);
        list.add(message);
        // Scrolls before send runs; the notifyDataSetChanged in send then shows the new row.
        listview.setSelection(list.size() - 1);
        send(message);
    }

    /**
     * 发送（或重发）自己的消息：状态先为1，本地文件先用 HttpUpload 上传，上传失败时状态为-1
     */
    private void send(final IMMessage message) {
        message.setStatus(1);
        adapter.notifyDataSetChanged();
        final Upload upload = message.getUpload();
        // A URL starting with http counts as already uploaded; anything else is a local path.
        if (upload != null && !upload.getUrl().startsWith("http")) {
            new Thread(() -> {
                // The upload runs off the UI thread, and its result is applied back on the UI
                // thread.
                String url = upload(new File(upload.getUrl()));
                runOnUiThread(() -> {
                    if (url == null) {
                        message.setStatus(-1);
                        adapter.notifyDataSetChanged();
                    } else {
                        upload.setUrl(url);
                        // With the server URL in place, calling send again skips this branch and
                        // goes to the socket.
                        send(message);
                    }
                });
            }).start();
        } else if (socket != null) {
            socket.send(message);
        } else {
            // There is no socket yet, e.g. before the token reply, so the message is marked failed
            // and can be retried.
            message.setStatus(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 在调用线程上上传文件，返回其地址，失败时返回null
     */
    private String upload(File file) {
        try {
            Map<String, File> fileMap = new ArrayMap<String, File>();
            // The file is keyed by its own name in the multipart map.
            fileMap.put(file.getName(), file);
            String values = HttpUpload.post(NewSDKInterface.getUploadAttachmentAPI(activity), fileMap, HttpRequestParams.getPostParams(activity));
            // The URL comes from the first entry of the reply's datas array; any missing field
            // throws, and the method returns null.
            return new JSONObject(values).getJSONArray("datas").getJSONObject(0).getString("content_url");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 已上传的图片保存到 GlobalVariable.SAVE，文件名为地址中最后一个'='之后的文字
     */
    private void saveImage(Upload upload) {
        String url = upload.getUrl();
        // Local images that have not been uploaded are not saved.
        if (!url.startsWith("http")) {
            return;
        }
        // The saved file name is everything after the last '=' in the URL, or the whole URL if it
        // has no '='.
        NetCloud.sendGetFileRequest(activity, url, url.substring(url.lastIndexOf("=") + 1),
                result -> showToast(result.getErrorStatus() == 0 ? "图片已保存到：" + GlobalVariable.SAVE : "保存失败"));
    }

    /**
     * 图片的本地文件（已上传的为 MessageAdapter 缓存的文件）交给能打开它的应用
     */
    private void openImage(Upload upload) {
        String url = upload.getUrl();
        // For an uploaded image the expected cache file is the MD5 of the URL plus the upload
        // type, e.g. <md5>.jpg.
        File file = url.startsWith("http") ? new File(FilePath.IMAGES_PATH + MD5Utils.GetMD5Code(url) + "." + upload.getType()) : new File(url);
        if (!file.exists()) {
            showToast("图片还未加载完成");
            return;
        }
        // The intent carries only the file path as its data, with no MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getAbsolutePath()));
        if (Utils.isIntentAvailable(activity, intent)) {
            startActivity(intent);
        } else {
            showToast("未找到匹配程序");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is non-null only when onCreate registered on the EventBus, so unregister always
        // matches a register.
        if (adapter != null) {
            EventBus.getDefault().unregister(this);
            adapter.onDestory();
        }
        if (socket != null) {
            socket.close();
        }
        if (recorder != null) {
            // A recording still running when the page closes is released without being sent.
            recorder.release();
        }
    }
}
