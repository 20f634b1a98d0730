/*
 * Lets the user type feedback and submit it as a new ticket. onCreate resolves the layout by name,
 * takes the shared HttpRequest and a Volley queue for this activity, finds the widgets, then
 * applies the UI configuration. Submit checks the content and sends it as the "content" field. A
 * reply with error 0 shows a toast and closes the page, and any other reply shows its message in a
 * one-button dialog. The queue is stopped when the activity is destroyed.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交反馈（创建工单）页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up by name at runtime through ResourceIDFinder.
     */
    private static final String LAYOUT_NAME = "kf5_activity_feed_back";
    //返回图片
    private ImageView backImg;
    //标题
    private TextView tvTitle;
    //提交
    private TextView tvSubmit;
    //反馈内容
    private EditText etContent;
    //上方布局
    private RelativeLayout topLayout;
    /**
     * The shared HttpRequest instance, set in onCreate only when the layout exists.
     */
    private HttpRequest httpRequest;
    /**
     * Created per activity in onCreate and stopped in onDestroy; it stays null when the layout is
     * missing.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // An ID that is not positive counts as a missing layout; the page then only shows a toast,
        // and no widgets or queue are created.
        if (layoutID > 0) {
            setContentView(layoutID);
            httpRequest = HttpRequest.getInstance();
            mRequestQueue = Volley.newRequestQueue(activity);
            initWidget();
            setViewInitialData();
        } else {
            Utils.showMessageToast(activity, "名为：" + LAYOUT_NAME + "的布局文件不存在!\n亲检查您的代码");
        }
    }

    /**
     * 设置UI界面参数配置，只应用与默认值不同的设置
     */
    private void setViewInitialData() {
        // Top bar styling comes first; the submit button is then restyled only for settings that
        // differ from the defaults checked below.
        setTopBarInitialData(topLayout, tvTitle, backImg);
        try {
            if (kf5ActivityUiConfig != null) {
                // A colour ID of 0 or below means unset; the colour state list is looked up twice,
                // once to check it and once to apply it.
                if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0 && getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
                    tvSubmit.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
                }
                // 20 is treated as the default text size, so only other values are applied.
                if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
                    tvSubmit.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
                }
                // A background resource of 0 means unset.
                if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
                    tvSubmit.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
                }
            }
        } catch (Exception e) {
            // Any failure while styling, such as a resource that cannot be found, is only logged,
            // and the button keeps its look from the layout.
            e.printStackTrace();
        }
    }

    private void initWidget() {
        // Each missing ID shows a toast and returns, leaving the later widgets null.
        int id = ResourceIDFinder.getResIdID("kf5_return_img");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_return_img", "ImageView");
            return;
        }
        backImg = (ImageView) findViewById(id);
        // Back and submit share this activity as click listener, and onClick tells them apart by
        // identity.
        backImg.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("kf5_title");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_title", "TextView");
            return;
        }
        tvTitle = (TextView) findViewById(id);
        id = ResourceIDFinder.getResIdID("kf5_feed_back_submit");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_feed_back_submit", "TextView");
            return;
        }
        tvSubmit = (TextView) findViewById(id);
        tvSubmit.setOnClickListener(this);
        id = ResourceIDFinder.getResIdID("kf5_feed_back_content");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_feed_back_content", "EditText");
            return;
        }
        etContent = (EditText) findViewById(id);
        id = ResourceIDFinder.getResIdID("kf5_feed_back_top_layout");
        if (id == 0) {
            Utils.showIDToast(activity, LAYOUT_NAME, "kf5_feed_back_top_layout", "RelativeLayout");
            return;
        }
        topLayout = (RelativeLayout) findViewById(id);
    }

    private void sendRequest() {
        // The progress dialog stays open until one of the callbacks closes it.
        showDialog("正在提交...");
        Map<String, String> map = new ArrayMap<String, String>();
        // The raw, untrimmed text is sent; trimming is used only to reject blank input in onClick.
        map.put("content", etContent.getText().toString());
        httpRequest.sendCreateTicketRequest(activity, map, mRequestQueue, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                closeDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only an error value of 0 counts as success; any other value shows the
                    // server's message and leaves the page open.
                    if (EntityBuilder.safeInt(jsonObject, "error") == 0) {
                        Utils.showMessageToast(activity, "提交成功");
                        finish();
                    } else {
                        showDialogWithOneBtn("温馨提示", EntityBuilder.safeGet(jsonObject, "message"), "确定", null);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON is only logged; the dialog is already closed and
                    // the page stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                // A failed request leaves the content in place, so the user can submit again.
                closeDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the layout was missing, because onCreate then never builds the queue.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in initWidget.
        if (v == backImg) {
            finish();
        } else if (v == tvSubmit) {
            // Blank or whitespace-only content is rejected before anything is sent.
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                Utils.showMessageToast(activity, "请输入内容...");
                return;
            }
            sendRequest();
        }
    }
}
