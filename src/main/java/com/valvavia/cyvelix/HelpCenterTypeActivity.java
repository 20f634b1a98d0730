/*
 * Lists forums, up to 100 per page: those of the category whose "id" came from the previous page,
 * or all forums when there is none. Tapping a forum opens HelpCenterTypeChildActivity with its id
 * and title.
 */
package com.valvavia.cyvelix;

/**
 * 帮助中心分区列表：有"id"时为该分类的分区，否则为全部分区
 */
public class HelpCenterTypeActivity extends HelpCenterActivity {

	@Override
	protected void sendRequest() {
		if (getIntent().getStringExtra("id") != null) {
			httpRequest.sendGetTicketForumByIDRequest(activity, getIntent().getStringExtra("id"), nextPage, 100, mRequestQueue, listCallBack("forums"));
		} else {
			httpRequest.sendGetTicketForumListRequest(activity, nextPage, 100, mRequestQueue, listCallBack("forums"));
		}
	}

	@Override
	protected Class<?> nextScreen() {
		return HelpCenterTypeChildActivity.class;
	}
}
