// Example host app: does only what an app embedding the SDK does, against the helpdesk stand-in, under Robolectric.
// Run: mvn -B -q test -Dtest=ExampleHost
// The chat host (NewSDKInterface.CHAT_API) reaches ChatServer through the surefire argLine option
// -Djdk.net.hosts.file=stubs/helpdesk/hosts, so this command already carries it.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.CallBack;
import com.cyvelix.api.FieldCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.init.CYVELIXInitializer;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Message;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.TicketField;
import com.valvavia.cyvelix.FeedBackDetailsActivity;
import com.valvavia.cyvelix.OrderAttributeActivity;
import com.valvavia.cyvelix.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import helpdesk.ChatServer;
import helpdesk.HelpdeskServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs one Robolectric test that walks the SDK screens in order: init, push token, custom fields,
 * help center lists and a post, ticket attributes, a ticket reply, a new feedback, the feedback
 * list and a chat exchange. Each step prints what the screen shows and relies on the step before
 * having finished.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Blank Activity acting as the embedding app. The SDK start methods are given it, and launch()
     * reads the intents it recorded.
     */
    private Activity host;

    @Test
    public void run() throws Exception {
        // Started first because its address goes into UserInfo below, and every later request is
        // sent to it.
        HelpdeskServer server = HelpdeskServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        CYVELIXInitializer.initialize(host);

        UserInfo userInfo = new UserInfo();
        userInfo.setAppId("demo-app");
        userInfo.setEmail("user@example.com");
        userInfo.setHelpAddress(server.address());
        userInfo.name = "张三";
        // A one-element array lets the anonymous callbacks set a flag that the waitFor lambda
        // reads. Both outcomes set it, so a failed init still lets the run continue and print the
        // reason.
        final boolean[] done = new boolean[1];
        CYVELIXConfig.INSTANCE.init(host, userInfo, new CallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println("init: " + result);
                done[0] = true;
            }

            @Override
            public void onFailure(String result) {
                System.out.println("init failed: " + result);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);

        CYVELIXConfig.INSTANCE.savePushToken(host, "example-device-token");
        // Polls the server, since this savePushToken call takes no callback. It passes once the
        // server holds this exact token.
        waitFor(() -> server.holdsPushToken("example-device-token"));
        System.out.println("push token saved");

        // Reset before reuse; otherwise the wait below would pass at once on the value left over
        // from init.
        done[0] = false;
        CYVELIXConfig.INSTANCE.getCustomField(host, new FieldCallBack() {
            @Override
            public void success(List<TicketField> ticketFields) {
                for (TicketField field : ticketFields) {
                    System.out.println("custom field: " + field.getId() + " " + field.getTitle() + " (" + field.getType() + ")");
                }
                done[0] = true;
            }

            @Override
            public void failure(String result) {
                System.out.println("custom fields failed: " + result);
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);

        // The two help center starts differ only in the int argument. The first screen is kept in
        // posts and clicked only after the second screen has been explored.
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 3);
        // launch() consumes the intent the host just fired. Each start call therefore needs
        // exactly one launch(), or later screens read the wrong intent.
        Activity posts = launch();
        printList(posts, R.id.kf5_title, R.id.kf5_help_center_listview);

        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 0);
        Activity home = launch();
        printList(home, R.id.kf5_title, R.id.kf5_help_center_listview);
        ((ListView) home.findViewById(R.id.kf5_help_center_listview)).performItemClick(null, 0, 0);
        // The row click fires its intent from home rather than from host, so the intent is read
        // from home.
        Activity forums = launch(home);
        printList(forums, R.id.kf5_title, R.id.kf5_help_center_listview);
        ((ListView) posts.findViewById(R.id.kf5_help_center_listview)).performItemClick(null, 0, 0);
        // Opens the first row of the screen kept from the first launch; that intent is recorded on
        // posts.
        Activity details = launch(posts);
        TextView content = details.findViewById(R.id.kf5_help_center_details_content);
        // The post body fills in asynchronously, so the wait keeps idling the looper until the
        // view has text.
        waitFor(() -> content.length() > 0);
        System.out.println("post: " + ((TextView) details.findViewById(R.id.kf5_title)).getText() + "\n  " + content.getText().toString().trim());

        // Built directly with a ticket_id extra instead of through an SDK start method, so no
        // intent is taken from host.
        Activity attributes = Robolectric.buildActivity(OrderAttributeActivity.class,
                new Intent(host, OrderAttributeActivity.class).putExtra("ticket_id", "1")).setup().get();
        printList(attributes, R.id.kf5_activity_order_attr_title, R.id.kf5_activity_order_attr_list_view);

        host.startActivity(new Intent(host, FeedBackDetailsActivity.class).putExtra("id", "1"));
        Activity ticket = launch();
        ListView comments = ticket.findViewById(R.id.kf5_activity_feed_back_details_listview);
        waitFor(() -> comments.getAdapter().getCount() > 0);
        System.out.println("ticket 1:");
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Comment comment = (Comment) comments.getAdapter().getItem(i);
            System.out.println("  " + comment.getAuthor_name() + "  " + comment.getCreated_at() + "  " + comment.getContent());
        }
        ((TextView) ticket.findViewById(R.id.kf5_activity_feed_back_content)).setText("重置后可以登录了");
        ticket.findViewById(R.id.kf5_activity_feed_back_submit).performClick();
        // Read right after the click, before any looper idling, so this is whatever was last in
        // the adapter at that moment. The wait then watches that same Comment until its status
        // leaves SENDING.
        Comment reply = (Comment) comments.getAdapter().getItem(comments.getAdapter().getCount() - 1);
        waitFor(() -> reply.getMessageStatu() != MessageStatu.SENDING);
        System.out.println("reply \"" + reply.getContent() + "\": " + reply.getMessageStatu());

        CYVELIXConfig.INSTANCE.startFeedBackActivity(host);
        Activity feedBack = launch();
        ((EditText) feedBack.findViewById(R.id.kf5_feed_back_content)).setText("支付后订单仍显示未付款");
        feedBack.findViewById(R.id.kf5_feed_back_submit).performClick();
        // If the screen never finishes within waitFor's limit, the next line prints "not
        // submitted" instead of the latest toast.
        waitFor(feedBack::isFinishing);
        System.out.println("feedback: " + (feedBack.isFinishing() ? ShadowToast.getTextOfLatestToast() : "not submitted"));

        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        ListView tickets = launch().findViewById(R.id.kf5_look_feed_back_listview);
        waitFor(() -> tickets.getAdapter().getCount() > 0);
        System.out.println("我的反馈:");
        for (int i = 0; i < tickets.getAdapter().getCount(); i++) {
            Message item = (Message) tickets.getAdapter().getItem(i);
            System.out.println("  " + item.getId() + " " + item.getTitle() + "  " + item.getStatus() + "  "
                    + item.getUpdateTime() + (item.isRead() ? "  已读" : "  未读"));
        }

        // The chat: the visitor sends a text, the example answers as the agent through the chat stand-in.
        ChatServer chat = ChatServer.start(server);
        CYVELIXConfig.INSTANCE.startZaldaRixActivity(host);
        Activity chatScreen = launch();
        // Waits until the most recent dialog stops showing, so the text is typed only after the
        // screen's opening dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) chatScreen.findViewById(R.id.kf5_activity_chat_content)).setText("你好，我的订单还没有发货");
        chatScreen.findViewById(R.id.kf5_activity_chat_send).performClick();
        JSONArray history = chat.history("user@example.com");
        waitFor(() -> history.length() > 0);
        System.out.println("chat sent: " + history.getJSONObject(0).getString("message"));
        // Sends a TEXT message as the agent to the same address the app was initialised with.
        chat.agentSend("user@example.com", "TEXT", "您好，已为您催促仓库，今天内发货");
        ListView messages = chatScreen.findViewById(R.id.kf5_activity_chat_listview);
        // The wait expects exactly two rows; index 1 is then rendered as the agent's reply.
        waitFor(() -> messages.getAdapter().getCount() == 2);
        View agentRow = messages.getAdapter().getView(1, null, messages);
        System.out.println("agent replied: " + ((TextView) agentRow.findViewById(R.id.kf5_message_item_with_text)).getText());
        // The chat is stopped before the helpdesk server it was started with.
        chat.stop();
        server.stop();
    }

    /** Builds the screen that the host's last startActivity asked for, as Android would. */
    private Activity launch() throws Exception {
        return launch(host);
    }

    /** Builds the screen that a tap on "from" asked for. */
    private static Activity launch(Activity from) throws Exception {
        // Pops the next recorded intent, so repeated calls walk the intents in the order they were
        // fired. With none pending it yields null, and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is loaded from the intent's component name and built with that same
        // intent, so extras such as ids reach the new screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Waits until the list has an adapter with rows, prints the screen title, then prints each
     * freshly built row through text().
     */
    private void printList(Activity screen, int titleId, int listId) {
        ListView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println(((TextView) screen.findViewById(titleId)).getText() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + text(list.getAdapter().getView(i, null, list)));
        }
    }

    /** The texts a row shows, in order. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder builder = new StringBuilder();
        // The instanceof check in the loop condition makes a view that is neither a TextView nor a
        // ViewGroup yield an empty string. Example: a row holding TextViews "A" and "B" gives "A
        // B". Children "" and "B" give just "B", because the separator is added only after
        // existing text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            builder.append(builder.length() > 0 ? "  " : "").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
    }

    /**
     * Polls up to 500 times. Each round runs pending main-looper work, where UI callbacks land,
     * then sleeps 20 ms so background threads can progress; that is about ten seconds of sleep in
     * all. At the limit it returns quietly, and the caller reads whatever state exists.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
