/*
 * Lists help-center categories by reusing HelpCenterTypeChildActivity's page, whose buildContent
 * reads its list under "posts". listCallBack renames the reply's list key to "posts" before
 * passing it on, and subclasses change only the request and nextScreen. Tapping a row opens
 * nextScreen with the item's key as "id" and its value as "title". After a search the list holds
 * posts, and the parent's click handling is used instead.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.HelpCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心首页：分类列表，与文档列表同一页面，只是请求和下一页面不同
 */
public class HelpCenterActivity extends HelpCenterTypeChildActivity {

	// 搜索后列表里是文档，点击打开文档详情
	private boolean showsPosts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 没有"title"时标题为帮助中心，而不是文档列表
		if (getIntent().getStringExtra("title") == null) {
			getIntent().putExtra("title", "帮助中心");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void sendRequest() {
		// Requests up to 100 categories per page, starting at the parent's nextPage.
		httpRequest.sendGetTicketCategoriesListRequest(activity, nextPage, 100, mRequestQueue, listCallBack("categories"));
	}

	/**
	 * 把答复中 key 下的列表当作文档列表交给 buildContent
	 */
	protected HttpRequestCallBack listCallBack(final String key) {
		return new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has(key)) {
						// For example, {"categories":[…]} becomes {"posts":[…]}; a reply without
						// the key is passed on unchanged.
						jsonObject.put("posts", jsonObject.remove(key));
					}
					// Any list loaded here holds categories or forums again, so later taps open
					// nextScreen rather than a post.
					showsPosts = false;
					buildContent(jsonObject.toString());
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String result) {
				closeDialog();
			}
		};
	}

	/**
	 * 点击分类或分区时打开的页面
	 */
	protected Class<?> nextScreen() {
		return HelpCenterTypeActivity.class;
	}

	@Override
	protected void searchContent() {
		showsPosts = true;
		super.searchContent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showsPosts) {
			super.onItemClick(parent, view, position, id);
			return;
		}
		HelpCenterItem item = (HelpCenterItem) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("id", item.getKey());
		intent.putExtra("title", item.getValue());
		intent.setClass(activity, nextScreen());
		startActivity(intent);
	}
}
