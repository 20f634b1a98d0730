/*
 * Wraps one WebSocket connection to the chat server and turns its traffic into EventBus events.
 * Outgoing messages become JSON under a per-connection counter id and wait in a map until a frame
 * answers that id. Incoming message frames are parsed into IMMessage. Every outcome, including the
 * close, is posted as a SocketConnectMessage, so subscribers never hold the socket itself. send
 * may run on a different thread from the client's callbacks, which is why the pending map is
 * concurrent.
 */
package com.zaldarix.internet;

import com.cyvelix.internet.NewSDKInterface;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.SocketConnectMessage;
import com.zaldarix.model.Upload;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * 与聊天服务器的连接：wss 连到 NewSDKInterface.CHAT_API 的主机，带上 init/ImUser 给的聊天token。
 * 连接上发生的事都以 SocketConnectMessage 经 EventBus 发出，status 为下面的常量。
 * 服务器发来 {"event":"message","message":消息}、{"event":"ack","id":..} 或 {"event":"refused","id":..,"reason":..}，
 * 消息为 {"type":"TEXT|IMAGE|VOICE|FILE|SYSTEM","com":客服发的为true,"message":..,"upload":{"name","url","type"},"created":秒}；
 * 自己的消息以 {"id":..,"type":..,"message":..,"upload":..} 发出。
 */
public class ChatSocket extends WebSocketClient {
    /** 已连接，object 为 null */
    public static final int CONNECTED = 100;
    /** 收到一条消息（连接时的历史或新消息），object 为 IMMessage */
    public static final int MESSAGE = 200;
    /** 服务器已收下自己发的消息，object 为该 IMMessage */
    public static final int SEND_SUCCESS = 300;
    /** 自己发的消息被拒绝或没能发出，object 为该 IMMessage */
    public static final int SEND_FAILED = 400;
    /** 连接已关闭，object 为原因 */
    public static final int CLOSED = 500;

    /** 已发出、等待服务器答复的消息，按发送id */
    private final Map<String, IMMessage> sending = new ConcurrentHashMap<String, IMMessage>();
    /**
     * Counter for send ids, local to this connection: it starts at 0, so the first id is "1", and
     * a new ChatSocket starts again from "1".
     */
    private int lastId;

    public ChatSocket(String token) {
        // Only a leading https is swapped for wss; the token is then appended as the query
        // parameter token on the root path.
        super(URI.create(NewSDKInterface.CHAT_API.replaceFirst("^https", "wss") + "/?token=" + token));
        // The platform default SSL socket factory carries the wss connection over TLS.
        setSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /**
     * 发出自己的消息，结果以 SEND_SUCCESS 或 SEND_FAILED 带回
     */
    public void send(IMMessage message) {
        // The pre-increment takes a fresh id on every call, even when building the JSON or sending
        // then fails.
        String id = String.valueOf(++lastId);
        try {
            // The type goes out as the enum constant's name, such as TEXT, which is the same
            // string toMessage turns back into the enum with valueOf.
            JSONObject json = new JSONObject().put("id", id).put("type", message.getMessageType().name()).put("message", message.getMessage());
            Upload upload = message.getUpload();
            if (upload != null) {
                json.put("upload", new JSONObject().put("name", upload.getName()).put("url", upload.getUrl()).put("type", upload.getType()));
            }
            // The message is registered before the frame is sent, so an answer that arrives at
            // once on the socket thread still finds it.
            sending.put(id, message);
            send(json.toString());
        } catch (Exception e) {
            // 未连接时 send 抛出 WebsocketNotConnectedException
            sending.remove(id);
            // Removing it first keeps this message from being reported a second time by onClose.
            post(SEND_FAILED, message);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        post(CONNECTED, null);
    }

    @Override
    public void onMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // Every event other than message is treated as an answer to a send: ack means success,
            // and any other value, such as refused, means failure; the reason field is never read.
            if ("message".equals(json.getString("event"))) {
                post(MESSAGE, toMessage(json.getJSONObject("message")));
            } else {
                // remove rather than get, so each send is answered at most once. An id that is not
                // in the map, because it was already answered or failed during send, is dropped
                // without an event.
                IMMessage message = sending.remove(json.getString("id"));
                if (message != null) {
                    post("ack".equals(json.getString("event")) ? SEND_SUCCESS : SEND_FAILED, message);
                }
            }
        } catch (Exception e) {
            // 无法解析的帧（或未知的消息类型）被忽略
            e.printStackTrace();
        }
    }

    /**
     * 连接关闭时，还没有答复的消息都算发送失败
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Removing entries while iterating a ConcurrentHashMap's keys is allowed; the null check
        // covers an entry already taken by a late ack or by send's catch.
        for (String id : sending.keySet()) {
            IMMessage message = sending.remove(id);
            if (message != null) {
                post(SEND_FAILED, message);
            }
        }
        // Posted after the failures, so subscribers see every pending message resolved before they
        // see the close.
        post(CLOSED, reason);
    }

    @Override
    public void onError(Exception ex) {
        // 出错后 onClose 也会被调用
        ex.printStackTrace();
    }

    /**
     * Builds one IMMessage from a server message object. A missing type or a type that is not an
     * enum constant makes getString or valueOf throw, and onMessage then drops the frame. Missing
     * optional fields fall back to false for com, an empty string for message and 0 for created.
     */
    private static IMMessage toMessage(JSONObject json) throws JSONException {
        IMMessage message = new IMMessage();
        message.setMessageType(IMMessage.MessageType.valueOf(json.getString("type")));
        message.setCom(json.optBoolean("com"));
        message.setMessage(json.optString("message"));
        message.setCreated(json.optLong("created"));
        // An absent upload, or one that is not an object, leaves the message's upload null.
        JSONObject object = json.optJSONObject("upload");
        if (object != null) {
            Upload upload = new Upload();
            upload.setName(object.optString("name"));
            upload.setUrl(object.optString("url"));
            upload.setType(object.optString("type"));
            message.setUpload(upload);
        }
        return message;
    }

    /**
     * Needs no socket state; every event goes to the default EventBus, so subscribers must
     * register there.
     */
    private static void post(int status, Object object) {
        SocketConnectMessage message = new SocketConnectMessage();
        message.setStatus(status);
        message.setObject(object);
        EventBus.getDefault().post(message);
    }
}
