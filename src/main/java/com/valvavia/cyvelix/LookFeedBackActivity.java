/*
 * Shows the user's tickets and marks those that changed since they were last opened. onCreate sets
 * the layout, the shared HttpRequest, a Volley queue and an opened local database helper, and
 * initWidget binds the views and starts the only load. Each listed ticket is compared with its
 * stored copy by update time to decide its read state. Opening a ticket saves it as read, then
 * starts FeedBackDetailsActivity with its id. The database and queue are closed on destroy.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.LookFeedBackAdapter;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.Message;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户的反馈（工单）列表页面，本地数据库记录每个工单的更新时间和已读状态
 */
public class LookFeedBackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LAYOUT_NAME = "kf5_activity_look_feed_back";
    private ImageView backImg;
    private TextView tvTitle;
    private ListView listview;
    private RelativeLayout topLayout;
    private LookFeedBackAdapter adapter;
    /**
     * The same list object is backing the adapter; it is only ever appended to, and
     * notifyDataSetChanged shows the additions.
     */
    private List<Message> list = new ArrayList<Message>();
    private HttpRequest httpRequest;
    private RequestQueue mRequestQueue;
    /**
     * Opened in onCreate before any request and closed in onDestroy; every ticket lookup and save
     * goes through it.
     */
    private KF5SDKtoHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        if (layoutID > 0) {
            setContentView(layoutID);
            httpRequest = HttpRequest.getInstance();
            mRequestQueue = Volley.newRequestQueue(activity);
            helper = new KF5SDKtoHelper(activity);
            // The database is opened before initWidget, because initWidget starts the request
            // whose reply reads from and writes to it.
            helper.openDatabase();
            initWidget();
            // Runs after initWidget, so the top bar is styled while the list request is already
            // pending.
            setTopBarInitialData(topLayout, tvTitle, backImg);
        } else {
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    private void initWidget() {
        // Each missing ID shows a toast and returns, leaving the later widgets null and skipping the request.
        int id = ResourceIDFinder.getResIdID("kf5_return_img");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_return_img", "ImageView");
            return;
        }
        backImg = (ImageView) findViewById(id);
        backImg.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("kf5_title");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_title", "TextView");
            return;
        }
        tvTitle = (TextView) findViewById(id);
        id = ResourceIDFinder.getResIdID("kf5_look_feed_back_top_layout");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_look_feed_back_top_layout", "RelativeLayout");
            return;
        }
        topLayout = (RelativeLayout) findViewById(id);
        id = ResourceIDFinder.getResIdID("kf5_look_feed_back_listview");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_look_feed_back_listview", "ListView");
            return;
        }
        listview = (ListView) findViewById(id);
        // The adapter wraps the list that the reply fills, so tickets added later appear after
        // notifyDataSetChanged.
        adapter = new LookFeedBackAdapter(list, activity);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        sendRequest();
    }

    private void sendRequest() {
        showDialog("正在加载...");
        // Only the first page, of up to 100 tickets, is loaded.
        httpRequest.sendGetTicketListRequest(activity, 1, 100, mRequestQueue, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Here success means there is no error field at all, unlike FeedBackActivity,
                    // which checks that error is 0.
                    if (!jsonObject.has("error")) {
                        JSONArray jsonArray = EntityBuilder.safeArray(jsonObject, "requests");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Message message = new Message();
                            message.setId(EntityBuilder.safeGet(object, "id"));
                            message.setTitle(EntityBuilder.safeGet(object, "title"));
                            message.setStatus(EntityBuilder.safeGet(object, "status"));
                            message.setUpdateTime(EntityBuilder.safeGet(object, "updated_at"));
                            // Looked up by the server's id string; null means this ticket has
                            // never been stored.
                            Message stored = helper.getDataByID(message.getId());
                            // A ticket not stored yet, or changed on the server since it was stored, is
                            // stored as unread with the server's time; otherwise the stored state shows.
                            if (stored == null || !TextUtils.equals(stored.getUpdateTime(), message.getUpdateTime())) {
                                helper.saveData(message);
                            } else {
                                message.setRead(stored.isRead());
                            }
                            list.add(message);
                        }
                        // One refresh after the whole array has been added, not one per ticket.
                        adapter.notifyDataSetChanged();
                    } else {
                        showDialogWithOneBtn("温馨提示", EntityBuilder.safeGet(jsonObject, "message"), "确定", null);
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; the loading dialog has already been
                    // closed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                closeDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the layout was missing, because onCreate then never creates it.
        if (helper != null) {
            helper.close();
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backImg) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opening a ticket stores it as read with the server's time it was listed with.
        Message message = adapter.getItem(position);
        message.setRead(true);
        helper.saveData(message);
        // Refreshes the rows so the read state changes before the details page opens.
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // Only the ticket id is passed to FeedBackDetailsActivity.
        intent.putExtra("id", message.getId());
        intent.setClass(activity, FeedBackDetailsActivity.class);
        startActivity(intent);
    }
}
