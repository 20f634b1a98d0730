/*
 * Shows a paged list of help-center posts and opens a details screen for the one tapped. onCreate
 * inflates a layout found by name, binds the views in initWidgets, applies the UI config and sends
 * the first request on a Volley queue that the activity owns. Every successful list or search
 * response goes through buildContent. buildContent refills or extends listItem, which the adapter
 * displays, and stores nextPage, which the scroll listener reads to fetch later pages. The request
 * is for the "id" string extra when one is given, and for the general post list otherwise.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.HelpCenterAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.HelpCenterActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.HelpCenterTopRightBtnCallBack;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心子分类上面的页面
 */
@SuppressLint("NewApi")
public class HelpCenterTypeChildActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout topLayout;
	private TextView tvTitle;

	private LinearLayout reminderLayout;
	private RelativeLayout searchContentLayout;

	/**
	 * One past the last visible row, set in onScroll and compared with listItem.size() to tell
	 * that the list has reached its bottom.
	 */
	private int lastItem;
	private ListView listview;

	private ImageView imgBack;

	private TextView tvConnectUs;
	private EditText etSearchContent;
	private ImageView imgDeleteContent;

	private HelpCenterAdapter adapter;
	protected RequestQueue mRequestQueue;
	/**
	 * The adapter is built from this list in initWidgets, and buildContent changes it in place, so
	 * notifyDataSetChanged must follow each change.
	 */
	private List<HelpCenterItem> listItem = new ArrayList<HelpCenterItem>();
	protected HttpRequest httpRequest;
	/**
	 * Page to request next; starts at 1 and is replaced by the response's next_page each time
	 * buildContent parses a post array.
	 */
	protected int nextPage = 1;

	/**
	 * The layout and every view id are looked up by name at runtime, so a missing resource shows
	 * up as an id of 0 and not as a build error.
	 */
	private static final String layoutName = "kf5_activity_help_center";

	private HelpCenterActivityUIConfig uiConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourceIDFinder.getResLayoutID(layoutName);
		// When the layout is not found, only a toast is shown and no views, queue or requests are
		// set up.
		if (id > 0) {
			setContentView(id);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			httpRequest = HttpRequest.getInstance();
			mRequestQueue = Volley.newRequestQueue(activity);
			uiConfig = CYVELIXActivityUIManager.getHelpCenterActivityUIConfig();
			// initWidgets has to come first, because the later steps use its views and adapter and
			// it opens the loading dialog that the first request's callback closes.
			initWidgets();
			//加载自定义数据
			setViewInitialData();
			sendRequest();
		} else {
			Utils.showMessageToast(activity, "名为：" + layoutName + "的布局文件不存在!\n亲检查您的代码");
		}
	}

	/**
	 * Applies the help-center config and then the shared activity config, each value only when it
	 * differs from its default marker (TITLEBAR_BG, -1, 22, 20 or 0). Any exception, such as from
	 * a view that initWidgets left unset, skips the remaining settings and is only printed.
	 */
	private void setViewInitialData() {
		try {
			if (uiConfig != null) {
				if (!uiConfig.isTvTitleVisible()) {
					// INVISIBLE keeps the title's space in the top bar, so the layout does not
					// shift.
					tvTitle.setVisibility(View.INVISIBLE);
				}
				if (uiConfig.isTvConnectUsVisible()) {
					if (!TextUtils.isEmpty(uiConfig.getTvConnectUsText())) {
						tvConnectUs.setText(uiConfig.getTvConnectUsText());
					}
				} else {
					tvConnectUs.setVisibility(View.INVISIBLE);
				}
			}
			if (kf5ActivityUiConfig != null) {
				if (kf5ActivityUiConfig.getTopBarBackground() != ActivityUIConfigParamData.TITLEBAR_BG) {
					topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
				}
				int tbHeight = kf5ActivityUiConfig.getTopBarHeight();
				if (tbHeight > 0) {
					// Replaces the top bar's layout params with a full-width LinearLayout height
					// taken as given, in pixels.
					topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tbHeight));
				}
				if (kf5ActivityUiConfig.getTvTitleTextColor() != -1) {
					tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
				}
				if (kf5ActivityUiConfig.getTvTitleTextSize() != 22) {
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}
				if (kf5ActivityUiConfig.getTvRightViewTextColorId() > 0 && getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()) != null) {
					tvConnectUs.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
				}
				if (kf5ActivityUiConfig.getTvRightViewTextSize() != 20) {
					tvConnectUs.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
				}
				if (kf5ActivityUiConfig.getTvRightViewBackgroundSoure() != 0) {
					tvConnectUs.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
				}
				if (kf5ActivityUiConfig.getBackImgSource() != 0) {
					imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley's cancelAll with a tag cancels only requests tagged with this activity; stop ends
		// the queue's dispatcher threads.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
	}

	/**
	 * Resolves each view id in turn. The first id that is missing shows a toast and returns, which
	 * leaves the later fields null and the adapter unset.
	 */
	private void initWidgets() {
		int id = ResourceIDFinder.getResIdID("kf5_search_content_edittext");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_search_content_edittext", "EditText");
			return;
		}
		etSearchContent = (EditText) findViewById(id);
		etSearchContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {

					// Text that is blank after trimming counts as empty, so whitespace is cleared
					// and no search is sent.
					if (TextUtils.equals(etSearchContent.getText().toString(), null) || TextUtils.equals(etSearchContent.getText().toString().trim(), "")) {
						etSearchContent.setText("");
						Utils.showMessageToast(activity, "请输入搜索内容...");
					} else {
						Utils.hideSoftInput(activity, etSearchContent);
						searchContent();
					}
				}
				// Returning false lets the EditText go on handling the key normally.
				return false;
			}
		});
		id = ResourceIDFinder.getResIdID("kf5_help_center_listview");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_help_center_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(id);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Utils.hideSoftInput(activity, etSearchContent);
				// lastItem is set in onScroll as first + visible; e.g. first 5 and visible 5 give
				// 10, so the next page loads when the list holds 10 items. A nextPage of 1 is
				// the starting value, so scrolling never repeats the first load made in onCreate,
				// and a nextPage of NO_VALUE (-100) also stops further loads.
				if (lastItem == listItem.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && nextPage != KFSDKEntityBuilder.NO_VALUE && nextPage != 1) {
					sendRequest();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

		});
		id = ResourceIDFinder.getResIdID("kf5_help_center_connect_us");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_help_center_connect_us", "TextView");
			return;
		}
		tvConnectUs = (TextView) findViewById(id);
		if (tvConnectUs != null) {
			tvConnectUs.setOnClickListener(this);
		}
		id = ResourceIDFinder.getResIdID("kf5_return_img");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(id);
		imgBack.setOnClickListener(this);
		id = ResourceIDFinder.getResIdID("kf5_serch_reminder_layout");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_serch_reminder_layout", "LinearLayout");
			return;
		}
		reminderLayout = (LinearLayout) findViewById(id);
		reminderLayout.setOnClickListener(this);
		id = ResourceIDFinder.getResIdID("kf5_search_layout_content");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_search_layout_content", "RelativeLayout");
			return;
		}
		searchContentLayout = (RelativeLayout) findViewById(id);
		id = ResourceIDFinder.getResIdID("kf5_img_delete_content");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_img_delete_content", "ImageView");
			return;
		}
		imgDeleteContent = (ImageView) findViewById(id);
		imgDeleteContent.setOnClickListener(this);

		id = ResourceIDFinder.getResIdID("kf5_title");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(id);

		id = ResourceIDFinder.getResIdID("kf5_help_center_top_layout");
		if (id == 0) {
			Utils.showIDToast(activity, layoutName, "kf5_help_center_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(id);
		// Uses the "title" extra passed by the caller when it is present, otherwise a fixed
		// default title.
		if (!TextUtils.equals(getIntent().getStringExtra("title"), null)) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		} else {
			tvTitle.setText("文档列表");
		}
		adapter = new HelpCenterAdapter(listItem, activity);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Opened here and closed by whichever callback the first sendRequest receives.
		showDialog("正在加载...");
	}

	/**
	 * Switches the search bar back to its reminder state and sends the typed text. The field is
	 * cleared right after the request is queued, because content has already been read. Results go
	 * through buildContent, which replaces the list when previous_page is absent.
	 */
	protected void searchContent() {
		showDialog("正在加载...");
		reminderLayout.setVisibility(View.VISIBLE);
		searchContentLayout.setVisibility(View.GONE);
		String content = etSearchContent.getText().toString();
		httpRequest.sendSearchDocumentRequest(activity, content, mRequestQueue, new HttpRequestCallBack(){

			@Override
			public void onSuccess(String result) {
				closeDialog();
				buildContent(result);
			}

			@Override
			public void onFailure(String result) {
				closeDialog();
			}
		});
		etSearchContent.setText("");
	}

	/**
	 * Requests one page of 100 posts, filtered by the "id" extra when present. A failure only
	 * closes the dialog and leaves nextPage unchanged, so a later scroll to the bottom asks for
	 * the same page again.
	 */
	protected void sendRequest() {
		if (getIntent().getStringExtra("id") != null) {
			httpRequest.sendGetTicketPostByIDRequest(activity, getIntent().getStringExtra("id"), nextPage, 100, mRequestQueue, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String result) {
					closeDialog();
					buildContent(result);
				}

				@Override
				public void onFailure(String result) {
					closeDialog();
				}
			});
		} else {
			httpRequest.sendGetTicketPostListRequest(activity, nextPage, 100, mRequestQueue, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String result) {
					closeDialog();
					buildContent(result);
				}

				@Override
				public void onFailure(String result) {
					closeDialog();
				}

			});
		}
	}

	/**
	 * Example: a response without previous_page that holds 3 posts and next_page 2 clears the
	 * list, adds 3 items and sets nextPage to 2. Scrolling to the bottom then loads page 2. If
	 * that page has previous_page 1 and no next_page, its posts are appended and nextPage becomes
	 * NO_VALUE, which stops paging.
	 */
	protected void buildContent(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("error")) {
				// A missing "posts" key throws JSONException, and the catch below drops the whole
				// response.
				JSONArray jsonArray = jsonObject.getJSONArray("posts");
				if (jsonArray != null) {
					// A first page (no previous_page, as for a search) replaces the whole list and a
					// following page is appended to it; nextPage is taken from the same response.
					if (KFSDKEntityBuilder.safeInt(jsonObject, "previous_page") == KFSDKEntityBuilder.NO_VALUE) {
						listItem.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						HelpCenterItem helpCenterItem = new HelpCenterItem();
						// The key holds the post id and the value holds its title; onItemClick
						// passes both on.
						helpCenterItem.setKey(KFSDKEntityBuilder.safeGet(object, "id"));
						helpCenterItem.setValue(KFSDKEntityBuilder.safeGet(object, "title"));
						listItem.add(helpCenterItem);
					}
					nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
					adapter.notifyDataSetChanged();
				}
			} else {
				// A response with "error" but no "message" shows the dialog with an empty message.
				String errorMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
				// The null listener means the button only dismisses the dialog.
				showDialogWithOneBtn("温馨提示", errorMessage, "确定", null);
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the stored widget references by identity.
		if (v == imgBack) {
			finish();
		} else if (v == tvConnectUs) {
			Intent intent = new Intent();
			if (uiConfig != null) {
				// A configured callback takes the place of the default feedback screen entirely.
				HelpCenterTopRightBtnCallBack callBack = uiConfig.getHelpCenterTopRightBtnCallBack();
				if (callBack != null) {
					callBack.onTopRightBtnClick(activity);
				} else {
					intent.setClass(activity, LookFeedBackActivity.class);
					startActivity(intent);
				}
			} else {
				intent.setClass(activity, LookFeedBackActivity.class);
				startActivity(intent);
			}
		} else if (v == reminderLayout) {
			// Swaps the reminder layout for the live search field and brings up the keyboard on
			// it, the reverse of the swap done in searchContent.
			reminderLayout.setVisibility(View.GONE);
			searchContentLayout.setVisibility(View.VISIBLE);
			etSearchContent.requestFocus();
			Utils.showSoftInput(activity, etSearchContent);
		} else if (v == imgDeleteContent) {
			etSearchContent.setText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter index matches listItem, so the row tapped yields the id and title parsed in
		// buildContent.
		HelpCenterItem item = adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("id", item.getKey());
		intent.putExtra("title", item.getValue());
		intent.setClass(activity, HelpCenterTypeDetailsActivity.class);
		startActivity(intent);
	}
}
