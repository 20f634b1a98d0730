/*
 * Runs SDK entry points end to end against the helpdesk server that HelpdeskTestBase starts: login
 * results, start methods gated on login, push-token storage, custom ticket fields, and an
 * attachment upload followed by a download. Asynchronous answers are caught in one-element arrays
 * or lists and awaited by pumping the main looper. Each test logs in first, because what init
 * stores decides how the later calls behave.
 */
package com.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyvelix.api.CallBack;
import com.cyvelix.api.FieldCallBack;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageResult;
import com.cyvelix.model.TicketField;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.SDKPreference;
import com.valvavia.cyvelix.LookFeedBackActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HelpdeskCallsTest extends HelpdeskTestBase {

    @Test
    public void knownAppLogsInAndStoresServedPhone() throws Exception {
        // error 0 marks success. optInt gives -1 when the key is absent, so a reply without the
        // field fails the check instead of passing as 0.
        assertEquals(0, new JSONObject(login("demo-app")).optInt("error", -1));
        // login never sets a phone, so this number must come from the server's reply, stored by
        // init.
        assertEquals("13800000000", SDKPreference.getUserInfo(host).getPhone());
        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        // A successful login lets the start method actually launch the list screen.
        assertEquals(LookFeedBackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAppStoresServerMessageForStartMethods() throws Exception {
        // An unknown app id is refused, and the server's message text comes back in the reply.
        assertEquals("appid无效", new JSONObject(login("other-app")).optString("message"));
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 0);
        // After a refused login no activity starts; the stored refusal text is shown in a dialog
        // instead.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertEquals("appid无效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pushTokenIsSavedThenDeleted() {
        login("demo-app");
        CYVELIXConfig.INSTANCE.savePushToken(host, "token-1");
        // savePushToken takes no callback, so the test polls the server until it holds the token.
        await(() -> server.holdsPushToken("token-1"));
        // A one-element array lets the anonymous callback hand its result to the test thread.
        final String[] answer = new String[1];
        CYVELIXConfig.INSTANCE.deletePushToken(host, "token-1", new CallBack() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(String result) {
                // A fixed marker that cannot contain the success text, so the check below fails
                // and prints it when deletion fails.
                answer[0] = "failure";
            }
        });
        await(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("删除成功"));
        assertFalse(server.holdsPushToken("token-1"));
    }

    @Test
    public void customFieldsReachFieldCallBack() {
        login("demo-app");
        // Collects each callback delivery; only the first list is checked.
        final List<List<TicketField>> fields = new java.util.ArrayList<>();
        CYVELIXConfig.INSTANCE.getCustomField(host, new FieldCallBack() {
            @Override
            public void success(List<TicketField> ticketFields) {
                fields.add(ticketFields);
            }

            @Override
            public void failure(String result) {
            }
        });
        await(() -> !fields.isEmpty());
        // Expects the two fields the server provides, with the order-number field first.
        assertEquals(2, fields.get(0).size());
        assertEquals("订单号", fields.get(0).get(0).getTitle());
    }

    @Test
    public void uploadedFileDownloadsIntoSaveFolder() throws Exception {
        login("demo-app");
        File source = File.createTempFile("note", ".txt");
        Files.write(source.toPath(), "附件内容".getBytes(StandardCharsets.UTF_8));
        Map<String, String> fields = new HashMap<>();
        fields.put("appid", "demo-app");
        fields.put("email", "user@example.com");
        // Uploads through the SDK's own HTTP helper. The first entry of datas in the reply carries
        // the content_url that the download then fetches.
        String answer = HttpUpload.post(NewSDKInterface.uploadAttachment(host), Collections.singletonMap("note.txt", source), fields);
        String url = new JSONObject(answer).getJSONArray("datas").getJSONObject(0).getString("content_url");
        final MessageResult[] result = new MessageResult[1];
        // The file is saved under GlobalVariable.SAVE with the given name, and the last check
        // reads it back as UTF-8 and compares it with what was uploaded.
        NetCloud.sendGetFileRequest(host, url, "note.txt", r -> result[0] = r);
        await(() -> result[0] != null);
        // An error status of 0 marks success.
        assertEquals(0, result[0].getErrorStatus());
        assertEquals("附件内容", new String(Files.readAllBytes(new File(GlobalVariable.SAVE + "note.txt").toPath()), StandardCharsets.UTF_8));
    }
}
