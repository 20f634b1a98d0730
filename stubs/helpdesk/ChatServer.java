// Stand-in for the chat server at NewSDKInterface.CHAT_API (wss://sdk-chat.helpdesk.example), which can't be had here:
// a WebSocket server over TLS on 127.0.0.1:443 with the helpdesk stand-in's certificate; the JVM option
// -Djdk.net.hosts.file=stubs/helpdesk/hosts points the chat host at this machine. A visitor connects with the chat token
// the helpdesk's init/ImUser gave ("/?token=..."). Each visitor's conversation is kept in memory and sent as history on
// connect; it grows with what the visitor sends (acknowledged, or refused when it breaks a rule in refusal()) and with
// what a test or the example sends as the agent. Frames are JSON: {"event":"message","message":{...}},
// {"event":"ack","id":..}, {"event":"refused","id":..,"reason":..}; a message is
// {"type":"TEXT|IMAGE|VOICE|FILE|SYSTEM","com":from the agent,"message":text,"upload":{"name","url","type"},"created":seconds}.
package helpdesk;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer extends WebSocketServer {
    /** The longest text a visitor may send. */
    private static final int MAX_TEXT = 500;

    private final HelpdeskServer helpdesk;
    /**
     * Each visitor's conversation, by email. It is guarded by itself, not by this server: WebSocketServer.stop() holds this
     * server's lock while it waits for its threads, and a visitor who connects just then must not block them.
     */
    private final Map<String, JSONArray> histories = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;

    /** Serves the chat for the visitors of this helpdesk stand-in; stop() ends it. */
    public static ChatServer start(HelpdeskServer helpdesk) throws Exception {
        ChatServer chat = new ChatServer(helpdesk);
        chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(HelpdeskServer.sslContext()));
        chat.setReuseAddr(true);
        chat.start();
        chat.started.await();
        if (chat.failure != null) {
            throw chat.failure;
        }
        return chat;
    }

    private ChatServer(HelpdeskServer helpdesk) {
        super(new InetSocketAddress("127.0.0.1", 443));
        this.helpdesk = helpdesk;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) {
            failure = e;
            started.countDown();
        } else {
            e.printStackTrace();
        }
    }

    /** Takes the visitor the token names and sends the conversation so far; an unknown token is closed. */
    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        JSONObject user = helpdesk.chatUser(resource.substring(resource.indexOf("token=") + 6));
        if (user == null) {
            socket.close(4001, "token无效");
            return;
        }
        String email = user.optString("email");
        socket.setAttachment(email);
        synchronized (histories) {
            JSONArray history = history(email);
            for (int i = 0; i < history.length(); i++) {
                socket.send(frame("event", "message", "message", history.opt(i)));
            }
        }
    }

    /** Keeps and acknowledges the visitor's message, or refuses it with the reason. */
    @Override
    public void onMessage(WebSocket socket, String text) {
        Object id = null;
        String reason;
        try {
            JSONObject in = new JSONObject(text);
            id = in.opt("id");
            reason = refusal(in);
            if (reason == null) {
                synchronized (histories) {
                    history(socket.getAttachment()).put(message(in.getString("type"), false, in.optString("message"), in.optJSONObject("upload")));
                }
                socket.send(frame("event", "ack", "id", id));
                return;
            }
        } catch (Exception e) {
            reason = "无法识别的消息";
        }
        socket.send(frame("event", "refused", "id", id, "reason", reason));
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    /** Why the visitor's message can't be taken, or null: texts must be 1 to MAX_TEXT characters, files uploaded here. */
    private String refusal(JSONObject in) throws Exception {
        switch (in.optString("type")) {
            case "TEXT":
                String text = in.optString("message").trim();
                return text.isEmpty() ? "消息为空" : text.length() > MAX_TEXT ? "消息过长" : null;
            case "IMAGE":
            case "VOICE":
            case "FILE":
                JSONObject upload = in.optJSONObject("upload");
                return upload != null && helpdesk.holdsFile(upload.optString("url")) ? null : "文件不存在";
            default:
                return "无法识别的消息";
        }
    }

    /** As the agent, sends a TEXT or SYSTEM message to the visitor with this email. */
    public void agentSend(String email, String type, String text) throws Exception {
        deliver(email, message(type, true, text, null));
    }

    /** As the agent, uploads a file to the helpdesk and sends it to the visitor as an IMAGE, VOICE or FILE message. */
    public void agentSendFile(String email, String type, String name, byte[] bytes) throws Exception {
        JSONObject upload = new JSONObject().put("name", name).put("url", helpdesk.storeFile(name, bytes))
                .put("type", name.substring(name.lastIndexOf('.') + 1));
        deliver(email, message(type, true, name, upload));
    }

    /** The visitor's conversation as kept, oldest first. */
    public JSONArray history(String email) {
        synchronized (histories) {
            return histories.computeIfAbsent(email, key -> new JSONArray());
        }
    }

    private void deliver(String email, JSONObject message) {
        synchronized (histories) {
            history(email).put(message);
            for (WebSocket socket : getConnections()) {
                if (email.equals(socket.getAttachment())) {
                    socket.send(frame("event", "message", "message", message));
                }
            }
        }
    }

    private static JSONObject message(String type, boolean com, String text, JSONObject upload) throws JSONException {
        return new JSONObject().put("type", type).put("com", com).put("message", text).put("upload", upload)
                .put("created", System.currentTimeMillis() / 1000);
    }

    /** A frame of key, value pairs. */
    private static String frame(Object... pairs) {
        try {
            JSONObject frame = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                frame.put((String) pairs[i], pairs[i + 1]);
            }
            return frame.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
