/*
 * Shows the custom fields of one ticket, whose id comes from the "ticket_id" intent extra, as a
 * list. onCreate resolves the layout by name at runtime, then initWidget finds each view by
 * resource name and ends by sending the request, and only then does setViewInitialData apply the
 * optional UI settings. The reply comes back asynchronously: its "ticket_field" array is built
 * into UserField objects, appended to the list the adapter shares, and the adapter is told to
 * refresh.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.UserFieldAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.OrderAttributeActivityUIConfig;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.UserField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 当前工单属性显示页面
 */
public class OrderAttributeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Resolved through ResourceIDFinder by name instead of through R, so the layout can be missing
     * from the host app.
     */
    private static final String LAYOUT_NAME = "kf5_activity_order_attribute";
    //ListView
    private ListView listview;
    //网络请求
    private HttpRequest httpRequest;
    //自定义适配器
    private UserFieldAdapter adapter;
    //当前工单
    private String ticket_id;
    //自定义字段的数据集合
    private List<UserField> list;
    //返回图片
    private ImageView backImg;
    //标题
    private TextView tvTitle;
    //上方布局
    private RelativeLayout topLayout;

    //UI界面参数配置
    private OrderAttributeActivityUIConfig uiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutID = ResourceIDFinder.getResLayoutID(LAYOUT_NAME);
        // Any ID not above zero counts as missing; the activity then shows only a toast and leaves
        // every field unset.
        if(layoutID>0){
            setContentView(layoutID);
            // getStringExtra gives null when the extra is absent, and that value is passed on to
            // the request unchanged.
            ticket_id = getIntent().getStringExtra("ticket_id");
            httpRequest = HttpRequest.getInstance();
            uiConfig = CYVELIXActivityUIManager.getOrderAttributeActivityUIConfig();
            // initWidget must come first because setViewInitialData writes to the views it looks
            // up.
            initWidget();
            setViewInitialData();
        }else{
            Utils.showMessageToast(activity,"名为："+LAYOUT_NAME+"的布局文件不存在!\n亲检查您的代码");
        }


    }

    /**
     * 设置UI界面参数配置
     */
    private void setViewInitialData() {
        try {
            // The title text is replaced only when the title is visible and the configured text is
            // non-empty. INVISIBLE keeps the title's space in the layout.
            if (uiConfig != null) {
                if (uiConfig.isTvTitleVisible()) {
                    if (!TextUtils.isEmpty(uiConfig.getTvTitleContent())) {
                        tvTitle.setText(uiConfig.getTvTitleContent());
                    }
                } else {
                    tvTitle.setVisibility(View.INVISIBLE);
                }
            }

            // This config is not declared in this class. Each of its settings is applied only when
            // it differs from its sentinel: TITLEBAR_BG, size 22, colour -1 and image 0.
            if (kf5ActivityUiConfig != null) {
                //设置TopBar上半部分的背景
                if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
                    topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
                }
                //设置TopBar上半部分的高度
                int height = kf5ActivityUiConfig.getTopBarHeight();
                if (height > 0) {
                    // Width stays MATCH_PARENT and height takes the configured value in pixels, so
                    // a height of 120 gives a 120-pixel bar. A height of 0 or less keeps the
                    // layout's own height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    topLayout.setLayoutParams(params);
                }
                //设置标题字体大小
                if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
                    tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
                }
                //设置标题字体颜色
                if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
                    tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
                }

                //设置返回图片资源
                if(kf5ActivityUiConfig.getBackImgSource()!=0){
                    backImg.setImageResource(kf5ActivityUiConfig.getBackImgSource());
                }
            }


        } catch (Exception e) {
            // Any exception stops the remaining settings and is only printed.
            e.printStackTrace();
        }
    }

    private void initWidget() {
        int backImgID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_return_img");
        // Each view ID is checked in turn. The first missing one shows a toast naming the layout,
        // the ID and the expected view type, then returns, so the later views and the request are
        // skipped.
        if(backImgID==0){
            Utils.showIDToast(activity,LAYOUT_NAME,"kf5_activity_order_attr_return_img","ImageView");
            return;
        }
        backImg = (ImageView)findViewById(backImgID);
        if(backImg!=null){
            backImg.setOnClickListener(this);
        }
        int listViewID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_list_view");
        if(listViewID==0){
            Utils.showIDToast(activity,LAYOUT_NAME,"kf5_activity_order_attr_list_view","ListView");
            return;
        }
        listview = (ListView)findViewById(listViewID);
        // The adapter keeps this same list, and sendRequest appends to it, so the list must exist
        // before the request is sent.
        list = new ArrayList<UserField>();
        adapter = new UserFieldAdapter(list,activity);
        listview.setAdapter(adapter);


        int tvTitleID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_title");
        if(tvTitleID==0){
            Utils.showIDToast(activity,LAYOUT_NAME,"kf5_activity_order_attr_title","TextView");
            return;
        }
        tvTitle = (TextView)findViewById(tvTitleID);

        int topLayoutID = ResourceIDFinder.getResIdID("kf5_activity_order_attr_top_layout");
        if(topLayoutID==0){
            Utils.showIDToast(activity,LAYOUT_NAME,"kf5_activity_order_attr_top_layout","RelativeLayout");
            return;
        }
        topLayout = (RelativeLayout)findViewById(topLayoutID);


        // The request is reached only when all four IDs were found.
        sendRequest();
    }


    private void sendRequest() {
        // Both callbacks close this dialog.
        showDialog("正在加载...");
        // Each call creates a new request queue, stopped once its one response has arrived.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(activity);
        httpRequest.sendGetTicketAttributeRequest(activity, ticket_id, mRequestQueue, new HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {
                mRequestQueue.stop();
                try {
                    closeDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    // Fields are appended, not replaced. A reply that is not valid JSON is printed
                    // and leaves the list as it was.
                    list.addAll(KFSDKEntityBuilder.buildUserFields(EntityBuilder.safeArray(jsonObject, "ticket_field")));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                // On failure the dialog closes and the list stays empty, with no message to the
                // user.
                mRequestQueue.stop();
                closeDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back image is the only view this class registers as a click source.
        if (v == backImg) {
            finish();
        }
    }
}
