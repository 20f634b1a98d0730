/*
 * Shows one help-center post. onCreate binds the layout and widgets by name, and any missing one
 * stops setup with a toast. It then fetches the post whose ID came in the "id" extra. On success
 * the title and HTML content from the reply's "post" object replace the title passed in; an error
 * reply shows its message instead. The request queue is created only after every widget is found,
 * and it is cancelled and stopped on destroy.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心文档详情页面
 */
public class HelpCenterTypeDetailsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imgBack;
	private TextView tvTitle;
	private RelativeLayout topLayout;
	private TextView tvContent;
	private RequestQueue mRequestQueue;

	/**
	 * Resolved by name at runtime; a lookup result of 0 means the resource is absent.
	 */
	private static final String layoutName = "kf5_activity_help_center_details";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourceIDFinder.getResLayoutID(layoutName);
		if (id == 0) {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
			return;
		}
		setContentView(id);
		id = ResourceIDFinder.getResIdID("kf5_return_img");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(id);
		imgBack.setOnClickListener(this);
		id = ResourceIDFinder.getResIdID("kf5_title");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(id);
		// 加载完成前先显示列表传来的标题
		tvTitle.setText(getIntent().getStringExtra("title"));
		id = ResourceIDFinder.getResIdID("kf5_help_center_details_top_layout");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_help_center_details_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(id);
		// Top bar styling runs before the content view is looked up, so it still happens if that
		// view is missing.
		setTopBarInitialData(topLayout, tvTitle, imgBack);
		id = ResourceIDFinder.getResIdID("kf5_help_center_details_content");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_help_center_details_content", "TextView");
			return;
		}
		tvContent = (TextView) findViewById(id);
		// Created only once all views exist, so onDestroy finds it null after any early return
		// above.
		mRequestQueue = Volley.newRequestQueue(activity);
		showDialog("正在加载...");
		HttpRequest.getInstance().sendGetPostDetailRequest(activity, getIntent().getStringExtra("id"), mRequestQueue, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt reads a missing error field as 0, so such a reply counts as success.
					if (jsonObject.optInt("error") != 0) {
						// If that reply has no "message", getString throws and the empty catch
						// ignores it, so no dialog appears.
						showDialogWithOneBtn("温馨提示", jsonObject.getString("message"), "确定", null);
						return;
					}
					JSONObject post = KFSDKEntityBuilder.safeObject(jsonObject, "post");
					tvTitle.setText(KFSDKEntityBuilder.safeGet(post, "title"));
					// The content is HTML and is turned into styled text by Html.fromHtml.
					tvContent.setText(Html.fromHtml(KFSDKEntityBuilder.safeGet(post, "content")));
				} catch (JSONException e) {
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
		if (mRequestQueue != null) {
			// Drops requests tagged with this activity, then stops the queue's threads.
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imgBack) {
			finish();
		}
	}
}
