/*
 * Binds a list of IMMessage chat items to ListView rows, picking one of several row layouts for
 * each item from its message type and from whether it came from the other side. getView asks
 * getItemViewType for a type id and hands the row to a builder for that type. Each builder
 * inflates its layout once, keeps the child views in a holder stored as the view tag, and rebinds
 * that holder on every call. Each builder also decides whether to show a time header by comparing
 * the item's creation time with the previous item's. Voice and image rows look for a local copy of
 * their media; when it is missing they load it and then call notifyDataSetInvalidated, so rows
 * rebind from the saved file. The listName field and the two callback fields are the state shared
 * between rows and those asynchronous downloads.
 */
package com.zaldarix.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldarix.adapter.listener.MessageAdapterItemClickListener;
import com.zaldarix.adapter.listener.MessageImageListener;
import com.zaldarix.adapter.listener.MessageImageLongListener;
import com.zaldarix.adapter.listener.MessageImageResendListener;
import com.zaldarix.adapter.listener.MessageTextLongListener;
import com.zaldarix.adapter.listener.MessageTextRecendListener;
import com.zaldarix.adapter.listener.MessageVoiceRecendListener;
import com.zaldarix.adapter.listener.VoicePlayListener;
import com.zaldarix.adapter.viewholder.DateHolder;
import com.zaldarix.adapter.viewholder.DefaultHolder;
import com.zaldarix.adapter.viewholder.FileHolder;
import com.zaldarix.adapter.viewholder.ImageHolder;
import com.zaldarix.adapter.viewholder.TextHolder;
import com.zaldarix.adapter.viewholder.VoiceHolder;
import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.internet.DownLoadAPI;
import com.zaldarix.model.FilePath;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.Upload;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.config.ChatAdapterUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageResult;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.CustomTextView;
import com.cyvelix.utils.ImageUtils;
import com.cyvelix.utils.MD5Utils;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ChatDialog;
import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.MaskImage;
import com.cyvelix.view.RichTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter whose rows are built by hand for each view type. Every builder reads its item
 * through getItem, so the list passed in is read as it stands on each call, and changes to it only
 * reach the screen after a notify call.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
@SuppressLint("NewApi")
public class MessageAdapter extends BaseAdapter {

    /**
     * Row view-type ids. BaseAdapter needs every id returned by getItemViewType to lie in [0,
     * getViewTypeCount()), so ids 0 to 12 fit the count of 13, and adding an id means raising that
     * count. Recycled rows are only handed back to a builder of the same id, which is what lets
     * each builder cast the tag to its own holder class.
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 4;
    private static final int MESSAGE_TYPE_RECV_LOCATION = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    private static final int MESSAGE_TYPE_SENT_FILE = 8;
    private static final int MESSAGE_TYPE_RECV_FILE = 9;
    private static final int MESSAGE_TYPE_SENT_GIF = 10;
    private static final int MESSAGE_TYPE_RECV_GIF = 11;
    private static final int MESSAGE_TYPE_SYSTEME = 12;

    private static final int HANDLE_IMAGE_UPLOAD_SUCCESS = 100;
    private static final int HANDLE_IMAGE_UPLOADING = 200;
    private static final int HANDLE_IMAGE_UPLOAD_FAILED = 300;

    public static final String TAG = "KF5";

    /**
     * The backing message list, held by reference. Positions index straight into it, and each row
     * also reads the item before it for its time header.
     */
    private List<IMMessage> coll;

    private Context context;

    /**
     * Shared listener from VoicePlayListener.getInstance(). Every voice row's click listener gets
     * it, and onDestory forwards teardown to it.
     */
    private VoicePlayListener voicePlayListener;

    /**
     * Names of voice files whose download has been started and not yet reported back. A voice row
     * starts a download only when its name is absent, so the repeated getView calls made while
     * scrolling or rebinding start no second download while one is pending for that name. callBack
     * removes the name when the file arrives.
     */
    private List<String> listName = new ArrayList<String>();

    /**
     * UI colours and text size, read once when the adapter is built; null leaves the layout
     * defaults. Builders apply them only when a row is first inflated, and the holder's views keep
     * that styling when they are recycled, so it is not reset on each bind.
     */
    private ChatAdapterUIConfig chatAdapterUIConfig;

    /**
     * The context is kept for inflation and for the toasts, ChatDialog instances and startActivity
     * calls made later from click handlers.
     */
    public MessageAdapter(Context context, List<IMMessage> coll) {
        this.coll = coll;
        this.context = context;
        voicePlayListener = VoicePlayListener.getInstance();
        chatAdapterUIConfig = CYVELIXActivityUIManager.getChatAdapterUIConfig();
    }

    @Override
    public int getCount() {
        // The row count follows the list size at call time; an empty list gives 0 rows and no
        // getView calls.
        return coll.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: inserting a message before a row
        // shifts the id of every row after it.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Adds nothing to BaseAdapter's behavior; it calls straight through to super.
        super.notifyDataSetChanged();
    }

    /**
     * Messages from the other side (isCom true) map to the RECV type and own messages map to SENT,
     * which picks the left or right layout. SYSTEM messages have no direction. Any other type
     * gives AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are left out of view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        switch (message.getMessageType()) {
            case TEXT:
                return message.isCom() ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
            case IMAGE:
                return message.isCom() ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
            case VOICE:
                return message.isCom() ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
            case FILE:
                return message.isCom() ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
            case SYSTEM:
                return MESSAGE_TYPE_SYSTEME;
            default:
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest id getItemViewType can return, which is 12.
        // ITEM_VIEW_TYPE_IGNORE is negative and does not count against this.
        return 13;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed first so each builder receives a convertView of its own layout. The
        // default branch serves rows of type ITEM_VIEW_TYPE_IGNORE.
        int type = getItemViewType(position);
        IMMessage message = getItem(position);

        switch (type) {
            case MESSAGE_TYPE_SENT_TXT:
                return messageWithTextSend(context, position, convertView, parent, message);
            case MESSAGE_TYPE_RECV_TXT:
                return messageWithTextReceive(context, position, convertView, parent, message);
            case MESSAGE_TYPE_SENT_IMAGE:
                return messageWithImageSend(context, position, convertView, parent, message);
            case MESSAGE_TYPE_RECV_IMAGE:
                return messageWithImageReceive(context, position, convertView, parent, message);
            case MESSAGE_TYPE_SENT_VOICE:
                return messageWithVoiceSend(context, position, convertView, parent, message);
            case MESSAGE_TYPE_RECV_VOICE:
                return messageWithVoiceReceive(context, position, convertView, parent, message);
            case MESSAGE_TYPE_SENT_FILE:
                return messageWithFileSend(context, position, convertView, parent, message);
            case MESSAGE_TYPE_RECV_FILE:
                return messageWithFileReceive(context, position, convertView, parent, message);
            case MESSAGE_TYPE_SYSTEME:
                return getMessageViewWithSystem(context, position, convertView, parent, message);
            default:
                return getDefaultView(context, position, convertView, parent);
        }
    }

    /**
     * Builds the placeholder row for message types that getItemViewType does not map. It inflates
     * the default layout and binds nothing from the message; the holder only marks the view as
     * this kind.
     */
    private View getDefaultView(Context context, int position, View convertView, ViewGroup parent) {
        DefaultHolder defaultHolder = null;
        // Inflating with a null parent and attachToRoot false gives a detached view. The holder
        // set as its tag is what later calls read back for this type.
        if (convertView == null) {
            defaultHolder = new DefaultHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_with_default"), null, false);
            convertView.setTag(defaultHolder);

        } else {
            defaultHolder = (DefaultHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Builds an incoming file row: the file name shown as a link, the agent avatar and an optional
     * time header. A tap asks whether to open the downloaded copy, and a long press offers to
     * download it. Both handlers derive the local name from the upload URL and look for it under
     * GlobalVariable.SAVE, so a tap can only open a file after a download to that same name.
     */
    private View messageWithFileReceive(Context context, final int position, View convertView, ViewGroup parent, final IMMessage message) {
        FileHolder fileHolder = null;
        if (convertView == null) {
            fileHolder = new FileHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The file row reuses the left text layout and its ids. The link text sits in the text
            // view and the avatar in the text head image.
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_text_left"), null, false);
            fileHolder.imageView = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
            fileHolder.tvFileName = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
            fileHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            convertView.setTag(fileHolder);
        } else {
            fileHolder = (FileHolder) convertView.getTag();
        }

        // Any exception while binding is printed, and the partly bound row is still returned so
        // the list keeps drawing. An example is a message whose getUpload() returns null reaching
        // getName().
        try {

            ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_agent"), fileHolder.imageView);
            // Wrapping the name in an anchor with an empty href only styles it as a link; the
            // click listener below does the work.
            fileHolder.tvFileName.setText((Html.fromHtml("<a href=\"\">" + message.getUpload().getName() + "</a>")));
            // Time header rule, repeated in every builder. The first row always shows it. Later
            // rows show it only when more than 2 * 60 = 120 seconds passed since the previous
            // item, and hide it otherwise so a recycled row drops a stale header. With the
            // previous item at 1000 and this one at 1121 the gap is 121 and the header shows; at
            // 1120 it is hidden.
            if (position == 0) {
                fileHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                fileHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    fileHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    fileHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.tvDate.setVisibility(View.GONE);
                }
            }

            // Each bind installs fresh listeners that capture this message, which replaces the
            // ones a recycled view held for its previous item.
            fileHolder.tvFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog only asks for confirmation. The left button has no handler, and
                    // the right one dismisses the dialog before looking up the file.
                    new ChatDialog(context).setTitle("温馨提示").setMessage("是否打开文件?")
                            .setLeftButton("取消", null).setRightButton("打开", new ChatDialog.onClickListener() {
                        @Override
                        public void onClick(ChatDialog dialog) {
                            dialog.dismiss();
                            Upload mUpload = message.getUpload();
                            // Returning on a null upload keeps the action a no-op. The bind-time
                            // try/catch no longer covers code that runs inside a click handler.
                            if (mUpload == null)
                                return;
                            String mUrl = mUpload.getUrl();
                            if (!TextUtils.isEmpty(mUrl)) {
                                // The local name is everything after the last '='. For a URL
                                // ending in '?id=9&name=a.pdf' that gives 'a.pdf'; with no '='
                                // lastIndexOf returns -1, so the whole URL is used.
                                String filePath = mUrl.substring(mUrl.lastIndexOf("=") + 1, mUrl.length());
                                File mFile = new File(GlobalVariable.SAVE + filePath);
                                if (mFile.exists()) {
                                    // The intent's data is built by Uri.parse from the bare
                                    // absolute path, and Browser.EXTRA_APPLICATION_ID names this
                                    // package. Utils.isIntentAvailable is checked first so
                                    // startActivity is not called when no app matches.
                                    Uri uri = Uri.parse(mFile.getAbsolutePath());
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                            context.getPackageName());
                                    // 判断有没有软件能打开这个文件
                                    if (!Utils.isIntentAvailable(context, intent))
                                        Toast.makeText(context, "未找到匹配程序", Toast.LENGTH_LONG).show();
                                    else
                                        context.startActivity(intent);
                                } else
                                    Toast.makeText(context, "请下载该文件...", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).show();

                }
            });

            // A long press checks the same derived file. An existing copy only gets a toast.
            // Otherwise, when the name passes isPlainFileName, a confirmation dialog starts the
            // download to that name through NetCloud.sendGetFileRequest, and its result goes to
            // listener. A name that fails the check makes the long press show nothing.
            fileHolder.tvFileName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Upload mUpload = message.getUpload();
                    if (mUpload != null) {
                        String mUrl = mUpload.getUrl();
                        if (!TextUtils.isEmpty(mUrl)) {
                            final String filePath = mUrl.substring(mUrl.lastIndexOf("=") + 1, mUrl.length());
                            File mFile = new File(GlobalVariable.SAVE + filePath);
                            if (mFile.exists())
                                Toast.makeText(context, "文件已下载...", Toast.LENGTH_LONG).show();
                            else if (isPlainFileName(filePath))
                                new ChatDialog(context).setTitle("温馨提示").setMessage("是否下载该文件?")
                                        .setLeftButton("取消", null).setRightButton("下载", new ChatDialog.onClickListener() {
                                    @Override
                                    public void onClick(ChatDialog dialog) {
                                        dialog.dismiss();
                                        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
                                        // The shared listener field receives the result, so every
                                        // file download reports through the same toast whichever
                                        // row started it.
                                        NetCloud.sendGetFileRequest(context, mUrl, filePath, listener);
                                    }
                                }).show();
                        }
                    }
                    // Returning true consumes the long press, so the view's click handler does not
                    // also fire after it.
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds an outgoing file row with the same binding and handlers as the incoming one. It
     * differs only in the right-hand layout and the end-user avatar, so a change to one usually
     * needs the same change in the other.
     */
    private View messageWithFileSend(Context context, final int position, View convertView, ViewGroup parent, final IMMessage message) {
        FileHolder fileHolder = null;
        if (convertView == null) {
            fileHolder = new FileHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_text_right"), null, false);
            fileHolder.imageView = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
            fileHolder.tvFileName = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
            fileHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            convertView.setTag(fileHolder);
        } else {
            fileHolder = (FileHolder) convertView.getTag();
        }

        try {

            ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), fileHolder.imageView);
            fileHolder.tvFileName.setText((Html.fromHtml("<a href=\"\">" + message.getUpload().getName() + "</a>")));
            if (position == 0) {
                fileHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                fileHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    fileHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    fileHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    fileHolder.tvDate.setVisibility(View.GONE);
                }
            }

            fileHolder.tvFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChatDialog(context).setTitle("温馨提示").setMessage("是否打开文件?")
                            .setLeftButton("取消", null).setRightButton("打开", new ChatDialog.onClickListener() {
                        @Override
                        public void onClick(ChatDialog dialog) {
                            dialog.dismiss();
                            Upload mUpload = message.getUpload();
                            if (mUpload == null)
                                return;
                            String mUrl = mUpload.getUrl();
                            if (!TextUtils.isEmpty(mUrl)) {
                                // Same derivation as the incoming row: the text after the last '='
                                // names the file under GlobalVariable.SAVE.
                                String filePath = mUrl.substring(mUrl.lastIndexOf("=") + 1, mUrl.length());
                                File mFile = new File(GlobalVariable.SAVE + filePath);
                                if (mFile.exists()) {
                                    Uri uri = Uri.parse(mFile.getAbsolutePath());
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                            context.getPackageName());
                                    // 判断有没有软件能打开这个文件
                                    if (!Utils.isIntentAvailable(context, intent))
                                        Toast.makeText(context, "未找到匹配程序", Toast.LENGTH_LONG).show();
                                    else
                                        context.startActivity(intent);
                                } else
                                    Toast.makeText(context, "请下载该文件...", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).show();

                }
            });

            fileHolder.tvFileName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Upload mUpload = message.getUpload();
                    if (mUpload != null) {
                        String mUrl = mUpload.getUrl();
                        if (!TextUtils.isEmpty(mUrl)) {
                            final String filePath = mUrl.substring(mUrl.lastIndexOf("=") + 1, mUrl.length());
                            File mFile = new File(GlobalVariable.SAVE + filePath);
                            if (mFile.exists())
                                Toast.makeText(context, "文件已下载...", Toast.LENGTH_LONG).show();
                            else if (isPlainFileName(filePath))
                                new ChatDialog(context).setTitle("温馨提示").setMessage("是否下载该文件?")
                                        .setLeftButton("取消", null).setRightButton("下载", new ChatDialog.onClickListener() {
                                    @Override
                                    public void onClick(ChatDialog dialog) {
                                        dialog.dismiss();
                                        Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
                                        NetCloud.sendGetFileRequest(context, mUrl, filePath, listener);
                                    }
                                }).show();
                        }
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds an incoming voice row. When the recorded file already exists under
     * FilePath.SAVE_RECORDER, its duration sets both the label and a bubble width that grows with
     * length. When it is missing, a spinner shows and a single download is queued. callBack then
     * invalidates the list, so this row is rebound and takes the first path.
     */
    private View messageWithVoiceReceive(Context context, final int position, View convertView, ViewGroup parent, final IMMessage message) {
        VoiceHolder voiceHolder = null;
        if (convertView == null) {
            voiceHolder = new VoiceHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_voice_left"), null, false);
            voiceHolder.headImg = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_voice_head_img"));
            voiceHolder.textViewLength = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_voice"));
            voiceHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            voiceHolder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"));
            convertView.setTag(voiceHolder);

            // Styling is applied only on inflate, because the holder's views keep it when they are
            // recycled.
            if (chatAdapterUIConfig != null) {
                voiceHolder.textViewLength.setTextColor(chatAdapterUIConfig.getMsgComeTextColor());
                voiceHolder.textViewLength.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
            }
        } else {
            voiceHolder = (VoiceHolder) convertView.getTag();
        }

        try {

            // Measuring with UNSPECIFIED specs of size 0 gives the label's natural width for its
            // current text. That width is the base the bubble grows from.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            voiceHolder.textViewLength.measure(width, height);
            int length = voiceHolder.textViewLength.getMeasuredWidth();
            // A new click listener on each bind ties the label to this message and position,
            // together with the shared voicePlayListener.
            voiceHolder.textViewLength.setOnClickListener(new MessageAdapterItemClickListener(message, voicePlayListener, position));

            Upload mUpload = message.getUpload();
            // The local voice file is named by the upload name alone. A null upload throws here,
            // and the catch below leaves the rest of the row unbound.
            File voiceFile = new File(FilePath.SAVE_RECORDER + mUpload.getName());
            if (voiceFile.exists()) {
                voiceHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(voiceFile.getAbsolutePath()));
                if (voiceHolder.mediaPlayer != null) {
                    // The duration in milliseconds becomes seconds by integer division plus one:
                    // 4500 gives 5, 3000 gives 4, and 0 gives 1.
                    int seconds = (voiceHolder.mediaPlayer.getDuration()) / 1000 + 1;
                    // The player only reads the duration, so it is released at once.
                    voiceHolder.mediaPlayer.release();
                    voiceHolder.textViewLength.setText(seconds + "''");

                    // Bubble width = measured width + seconds × (two thirds of the screen −
                    // measured width) / 60. On a 1080-px screen with a 120-px label, maxWidth is
                    // 720 and unit is 10, so a 5 s clip gets 120 + 50 = 170 px and a 60 s clip
                    // reaches exactly 720.
                    double maxWidth = Utils.getDisplayWidth(context) / 3 * 2;
                    double unit = (maxWidth - length) / 60;
                    ViewGroup.LayoutParams layoutParams = voiceHolder.textViewLength.getLayoutParams();
                    layoutParams.width = (int) (length + unit * seconds);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    voiceHolder.textViewLength.setLayoutParams(layoutParams);
                }
                // The spinner hides once a local file exists, even if MediaPlayer.create returned
                // null and no length could be read.
                voiceHolder.progressBar.setVisibility(View.GONE);
            } else {
                voiceHolder.progressBar.setVisibility(View.VISIBLE);
                // The download starts only for a plain name that is not already pending in
                // listName. Adding the name before the call means a rebind during the download
                // keeps the spinner without starting another.
                if (isPlainFileName(mUpload.getName()) && !listName.contains(mUpload.getName())) {
                    listName.add(mUpload.getName());
                    DownLoadAPI.INSTANCE.startVoiceDownLoad(context, mUpload.getUrl(), mUpload.getName(), callBack);
                }
            }

            // The avatar and time header are bound after the media, so an exception thrown by the
            // media steps leaves them as the recycled view had them.
            ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_agent"), voiceHolder.headImg);
            if (position == 0) {
                voiceHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                voiceHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    voiceHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    voiceHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    voiceHolder.tvDate.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Result handler for file downloads started by a long press. It shows the save directory in a
     * toast only when getErrorStatus() is 0 and shows nothing for any other status.
     */
    private DataLoadListener listener = new DataLoadListener() {

        @Override
        public void onLoadData(MessageResult result) {
            if (result.getErrorStatus() == 0) {
                Toast.makeText(context, String.format("下载成功,文件保存在：\n%1$s", GlobalVariable.SAVE), Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Completion hook for voice downloads. It clears the finished name from listName and
     * invalidates the adapter so every visible row is rebound; a voice row then finds the file and
     * shows its length. A name that is empty or not pending is ignored, and no rebind happens for
     * it.
     */
    private FileDownLoadCallBack callBack = new FileDownLoadCallBack() {

        @Override
        public void onResult(String fileName) {
            if (!TextUtils.isEmpty(fileName) && listName != null)
                if (listName.contains(fileName)) {
                    listName.remove(fileName);
                    notifyDataSetInvalidated();
                }
        }

    };

    /**
     * Builds an outgoing voice row. It sizes the bubble and queues a missing download like the
     * incoming row. Its spinner, however, shows the send status rather than the download, and a
     * failed send turns the status area into a resend button.
     */
    private View messageWithVoiceSend(Context context, final int position, View convertView, ViewGroup parent, final IMMessage message) {
        VoiceHolder voiceHolder = null;
        if (convertView == null) {
            voiceHolder = new VoiceHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_voice_right"), null, false);
            voiceHolder.headImg = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_voice_head_img"));
            voiceHolder.textViewLength = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_voice"));
            voiceHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            voiceHolder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"));
            // Only the send layout has the status area, so only this builder fills relativeLayout
            // in the holder.
            voiceHolder.relativeLayout = (RelativeLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progress_layout"));
            convertView.setTag(voiceHolder);

            if (chatAdapterUIConfig != null) {
                voiceHolder.textViewLength.setTextColor(chatAdapterUIConfig.getMsgSendTextColor());
                voiceHolder.textViewLength.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
            }

        } else {
            voiceHolder = (VoiceHolder) convertView.getTag();
        }

        try {

            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            voiceHolder.textViewLength.measure(width, height);
            int length = voiceHolder.textViewLength.getMeasuredWidth();
            voiceHolder.textViewLength.setOnClickListener(new MessageAdapterItemClickListener(message, voicePlayListener, position));

            Upload mUpload = message.getUpload();
            File voiceFile = new File(FilePath.SAVE_RECORDER + mUpload.getName());
            if (voiceFile.exists()) {
                voiceHolder.mediaPlayer = MediaPlayer.create(context, Uri.parse(voiceFile.getAbsolutePath()));
                if (voiceHolder.mediaPlayer != null) {
                    int seconds = (voiceHolder.mediaPlayer.getDuration()) / 1000 + 1;
                    // The player only reads the duration, so it is released at once.
                    voiceHolder.mediaPlayer.release();
                    voiceHolder.textViewLength.setText(seconds + "''");

                    double maxWidth = Utils.getDisplayWidth(context) / 3 * 2;
                    double unit = (maxWidth - length) / 60;
                    ViewGroup.LayoutParams layoutParams = voiceHolder.textViewLength.getLayoutParams();
                    layoutParams.width = (int) (length + unit * seconds);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    voiceHolder.textViewLength.setLayoutParams(layoutParams);
                }
            } else {
                // Unlike the incoming row, a missing file here leaves the spinner alone; its
                // visibility is set only by the status below.
                if (isPlainFileName(mUpload.getName()) && !listName.contains(mUpload.getName())) {
                    listName.add(mUpload.getName());
                    DownLoadAPI.INSTANCE.startVoiceDownLoad(context, mUpload.getUrl(), mUpload.getName(), callBack);
                }
            }

            ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), voiceHolder.headImg);
            // Status drives the send indicator. 1 shows the spinner and 0 clears it. -1 hides the
            // spinner, shows the failure drawable and makes the area resend this position through
            // MessageVoiceRecendListener. Both non-failed branches reset the background and click
            // listener, so a recycled row that had failed does not keep them.
            if (message.getStatus() == 1) {
                voiceHolder.progressBar.setVisibility(View.VISIBLE);
                voiceHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                voiceHolder.relativeLayout.setOnClickListener(null);
            } else if (message.getStatus() == 0) {
                voiceHolder.progressBar.setVisibility(View.GONE);
                voiceHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                voiceHolder.relativeLayout.setOnClickListener(null);
            } else if (message.getStatus() == -1) {
                voiceHolder.progressBar.setVisibility(View.GONE);
                voiceHolder.relativeLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceIDFinder.getResDrawableID("kf5_message_send_failed_img_drawable")));
                voiceHolder.relativeLayout.setOnClickListener(new MessageVoiceRecendListener(position));
            }

            if (position == 0) {
                voiceHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                voiceHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    voiceHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    voiceHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    voiceHolder.tvDate.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds an incoming image row. A remote image, whose URL starts with http, is cached on disk
     * under the MD5 of its URL plus the upload type. It is shown from that file when present;
     * otherwise it is loaded from the network and then written to that file. Any other URL is
     * treated as a local image named by the upload name.
     */
    private View messageWithImageReceive(final Context context, int position, View convertView, final ViewGroup viewGroup, final IMMessage message) {
        ImageHolder imageHolder = null;
        if (convertView == null) {
            imageHolder = new ImageHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_image_left"), null, false);
            imageHolder.imageView = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_image_head_img"));
            imageHolder.maskImage = (MaskImage) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_image_content_img"));
            imageHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            convertView.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }

        // The click and long-click listeners are given only the position, not the message.
        final Upload mUpload = message.getUpload();
        imageHolder.maskImage.setOnClickListener(new MessageImageListener(position));
        imageHolder.maskImage.setOnLongClickListener(new MessageImageLongListener(position));

        String url = mUpload.getUrl();
        // An empty or null URL skips image binding entirely, so maskImage keeps whatever it last
        // displayed.
        if (!TextUtils.isEmpty(url)) {

            // Any URL beginning with 'http', https included, goes down the remote path.
            if (url.startsWith("http")) {
                // For remote images, a file stored under the plain upload name is deleted first
                // when the name passes isPlainFileName, so only the MD5-keyed copy remains for
                // them.
                File deleteFile = new File(FilePath.IMAGES_PATH + mUpload.getName());
                if (isPlainFileName(mUpload.getName()) && deleteFile.exists())
                    deleteFile.delete();

                // Cache key example: a URL u with type 'jpg' maps to FilePath.IMAGES_PATH +
                // MD5Utils.GetMD5Code(u) + '.jpg', so binding the same URL again finds the same
                // file.
                final File file = new File(FilePath.IMAGES_PATH + MD5Utils.GetMD5Code(url) + "." + mUpload.getType());
                if (file.exists()) {
                    // ImageUtils.setImageSize gets the file path with Utils.getImageMaxEdge and
                    // getImageMinEdge before display. Only the cached-file branch makes that call;
                    // the network branch relies on the rebind after saving.
                    ImageUtils.setImageSize(file.getAbsolutePath(), imageHolder.maskImage,
                            Utils.getImageMaxEdge(context), Utils.getImageMinEdge(context));
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageHolder.maskImage);
                } else
                    ImageLoader.getInstance().displayImage(mUpload.getUrl(), imageHolder.maskImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {

                                // After a network load, the bitmap is written to the MD5-keyed
                                // file if no file is there yet and the type passes
                                // isPlainFileName. The adapter is then invalidated so this row is
                                // rebound through the cached-file branch. Failures while saving
                                // are printed, and the bitmap already shown stays.
                                if (!file.exists() && isPlainFileName(mUpload.getType())) {
                                    ByteArrayUtil.cacheBitmapToSDCard(loadedImage, mUpload.getType(), file);
                                    notifyDataSetInvalidated();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            } else {
                // For a URL that does not start with http, the image is expected under
                // FilePath.IMAGES_PATH by its upload name; if that file is missing, the
                // loading-failed drawable is shown instead.
                final File file = new File(FilePath.IMAGES_PATH + mUpload.getName());
                if (file.exists()) {
                    ImageUtils.setImageSize(file.getAbsolutePath(), imageHolder.maskImage,
                            Utils.getImageMaxEdge(context), Utils.getImageMinEdge(context));
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageHolder.maskImage);
                } else
                    ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_image_loading_failed"), imageHolder.maskImage);
            }

        }

        ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_agent"), imageHolder.imageView);
        if (position == 0) {
            imageHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
            imageHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            IMMessage preIMMessage = getItem(position - 1);
            if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                imageHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                imageHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                imageHolder.tvDate.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Builds an outgoing image row. It resolves the image the same way as the incoming row and
     * adds a send-status area that shows progress or a resend action.
     */
    private View messageWithImageSend(final Context context, int position, View convertView, final ViewGroup viewGroup, final IMMessage message) {
        ImageHolder imageHolder = null;
        if (convertView == null) {
            imageHolder = new ImageHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_image_right"), null, false);
            imageHolder.imageView = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_image_head_img"));
            imageHolder.maskImage = (MaskImage) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_image_content_img"));
            imageHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            imageHolder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"));
            imageHolder.relativeLayout = (RelativeLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progress_layout"));
            convertView.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }

        final Upload mUpload = message.getUpload();
        imageHolder.maskImage.setOnClickListener(new MessageImageListener(position));
        imageHolder.maskImage.setOnLongClickListener(new MessageImageLongListener(position));

        String url = mUpload.getUrl();
        if (!TextUtils.isEmpty(url)) {

            if (url.startsWith("http")) {
                File deleteFile = new File(FilePath.IMAGES_PATH + mUpload.getName());
                if (isPlainFileName(mUpload.getName()) && deleteFile.exists())
                    deleteFile.delete();
                // Same cache key as the incoming row, so a sent image and a received one with the
                // same URL share one cached file.
                final File file = new File(FilePath.IMAGES_PATH + MD5Utils.GetMD5Code(url) + "." + mUpload.getType());
                if (file.exists()) {
                    ImageUtils.setImageSize(file.getAbsolutePath(), imageHolder.maskImage,
                            Utils.getImageMaxEdge(context), Utils.getImageMinEdge(context));
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageHolder.maskImage);
                } else
                    ImageLoader.getInstance().displayImage(mUpload.getUrl(), imageHolder.maskImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {

                                if (!file.exists() && isPlainFileName(mUpload.getType())) {
                                    ByteArrayUtil.cacheBitmapToSDCard(loadedImage, mUpload.getType(), file);
                                    notifyDataSetInvalidated();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            } else {
                final File file = new File(FilePath.IMAGES_PATH + mUpload.getName());
                if (file.exists()) {
                    ImageUtils.setImageSize(file.getAbsolutePath(), imageHolder.maskImage,
                            Utils.getImageMaxEdge(context), Utils.getImageMinEdge(context));
                    ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageHolder.maskImage);
                } else
                    ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_image_loading_failed"), imageHolder.maskImage);
            }

        }

        ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), imageHolder.imageView);
        // Status handling matches the voice and text send rows: 1 shows progress, 0 is idle, and
        // -1 shows the failure drawable with MessageImageResendListener for this position.
        if (message.getStatus() == 1) {
            imageHolder.progressBar.setVisibility(View.VISIBLE);
            imageHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            imageHolder.relativeLayout.setOnClickListener(null);
        } else if (message.getStatus() == 0) {
            imageHolder.progressBar.setVisibility(View.GONE);
            imageHolder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            imageHolder.relativeLayout.setOnClickListener(null);
        } else if (message.getStatus() == -1) {
            imageHolder.progressBar.setVisibility(View.GONE);
            imageHolder.relativeLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceIDFinder.getResDrawableID("kf5_message_send_failed_img_drawable")));
            imageHolder.relativeLayout.setOnClickListener(new MessageImageResendListener(position));
        }

        if (position == 0) {
            imageHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
            imageHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            IMMessage preIMMessage = getItem(position - 1);
            if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                imageHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                imageHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                imageHolder.tvDate.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Builds an incoming text row. The agent avatar is set outside the try block, so it is still
     * shown when rendering the text throws.
     */
    private View messageWithTextReceive(Context context, int position, View convertView, ViewGroup viewGroup, IMMessage message) {
        TextHolder textHolder = null;
        if (convertView == null) {
            textHolder = new TextHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_text_left"), null, false);
            textHolder.headImg = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
            textHolder.contentText = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
            textHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            convertView.setTag(textHolder);

            if (chatAdapterUIConfig != null) {
                textHolder.contentText.setTextColor(chatAdapterUIConfig.getMsgComeTextColor());
                textHolder.contentText.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
                textHolder.contentText.setLinkTextColor(chatAdapterUIConfig.getMsgComeLinkTextColor());
            }

        } else {
            textHolder = (TextHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_agent"), textHolder.headImg);
        try {
            // The text goes through CustomTextView.stripUnderlines together with the UI config
            // rather than setText. The long-press listener is tied to this position.
            CustomTextView.stripUnderlines(context, textHolder.contentText, message.getMessage(), chatAdapterUIConfig);
            textHolder.contentText.setOnLongClickListener(new MessageTextLongListener(position));

            if (position == 0) {
                // On the first row, a creation time below 1 is treated as unset, so the current
                // time, in seconds like getCreated, is shown instead.
                if (message.getCreated() < 1) {
                    textHolder.tvDate.setText(Utils.getDetailTime(System.currentTimeMillis() / 1000));
                } else
                    textHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                textHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    textHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    textHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    textHolder.tvDate.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds an outgoing text row with the end-user avatar and a send-status area. failLayout
     * holds the same kf5_progress_layout view that the voice and image rows keep as
     * relativeLayout.
     */
    private View messageWithTextSend(Context context, int position, View convertView, ViewGroup viewGroup, IMMessage message) {
        TextHolder textHolder = null;
        if (convertView == null) {
            textHolder = new TextHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_text_right"), null, false);
            textHolder.headImg = (CircleImageView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text_head_img"));
            textHolder.contentText = (RichTextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_with_text"));
            textHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));
            textHolder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progressbar"));
            textHolder.failLayout = (RelativeLayout) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_progress_layout"));
            convertView.setTag(textHolder);

            if (chatAdapterUIConfig != null) {
                textHolder.contentText.setTextColor(chatAdapterUIConfig.getMsgSendTextColor());
                textHolder.contentText.setTextSize(chatAdapterUIConfig.getTvContentTextSize());
                textHolder.contentText.setLinkTextColor(chatAdapterUIConfig.getMsgSendLinkTextColor());
            }

        } else {
            textHolder = (TextHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage("drawable://" + ResourceIDFinder.getResDrawableID("kf5_end_user"), textHolder.headImg);
        try {
            CustomTextView.stripUnderlines(context, textHolder.contentText, message.getMessage(), chatAdapterUIConfig);
            textHolder.contentText.setOnLongClickListener(new MessageTextLongListener(position));
            // Same three status cases as the other send rows; a resend goes through
            // MessageTextRecendListener.
            if (message.getStatus() == 1) {
                textHolder.progressBar.setVisibility(View.VISIBLE);
                textHolder.failLayout.setBackgroundColor(Color.TRANSPARENT);
                textHolder.failLayout.setOnClickListener(null);
            } else if (message.getStatus() == 0) {
                textHolder.progressBar.setVisibility(View.GONE);
                textHolder.failLayout.setBackgroundColor(Color.TRANSPARENT);
                textHolder.failLayout.setOnClickListener(null);
            } else if (message.getStatus() == -1) {
                textHolder.progressBar.setVisibility(View.GONE);
                textHolder.failLayout.setBackgroundDrawable(context.getResources().getDrawable(ResourceIDFinder.getResDrawableID("kf5_message_send_failed_img_drawable")));
                textHolder.failLayout.setOnClickListener(new MessageTextRecendListener(position));
            }

            if (position == 0) {
                // Same fallback as the incoming text row: on the first row, a time below 1 is
                // replaced by the current time in seconds.
                if (message.getCreated() < 1) {
                    textHolder.tvDate.setText(Utils.getDetailTime(System.currentTimeMillis() / 1000));
                } else
                    textHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                textHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                IMMessage preIMMessage = getItem(position - 1);
                if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                    textHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                    textHolder.tvDate.setVisibility(View.VISIBLE);
                } else {
                    textHolder.tvDate.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds a system notice row: the message text and the shared time-header rule, with no
     * avatar, listeners or send status.
     */
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public View getMessageViewWithSystem(Context context, int position, View convertView, ViewGroup parent, IMMessage message) {
        DateHolder dateHolder = null;
        if (convertView == null) {
            dateHolder = new DateHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_message_item_with_system"), null, false);
            dateHolder.textView = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_message_item_system"));
            dateHolder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_tvDate"));

            convertView.setTag(dateHolder);
        } else {
            dateHolder = (DateHolder) convertView.getTag();
        }

        // System rows set plain text with setText, unlike text rows, which go through
        // CustomTextView.
        dateHolder.textView.setText(message.getMessage());
        if (position == 0) {
            dateHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
            dateHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            IMMessage preIMMessage = getItem(position - 1);
            if (preIMMessage != null && (message.getCreated() - preIMMessage.getCreated()) > 2 * 60) {
                dateHolder.tvDate.setText(Utils.getDetailTime(message.getCreated()));
                dateHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                dateHolder.tvDate.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Treats a name as a bare file name. It returns false if the name contains '/' or '\\' or is
     * exactly '.' or '..', and true otherwise; null also returns true. Examples: 'a.amr' gives
     * true, 'x/a.amr' false, '..' false and '..a' true.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null)
            return true;
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * Forwards teardown to the shared VoicePlayListener. The adapter holds no player of its own,
     * since each row's MediaPlayer is released right after its duration is read.
     */
    public void onDestory() {
        if (voicePlayListener != null)
            voicePlayListener.onDestroy();
    }

}
