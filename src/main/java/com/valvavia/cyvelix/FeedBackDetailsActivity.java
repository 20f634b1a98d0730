/*
 * Shows the comment thread of one support ticket, whose id comes from the launching intent's id
 * extra, and lets the user reply with text plus up to six images. onCreate resolves the layout by
 * name, creates a Volley queue and opens a local database helper. It then binds the views, which
 * also starts the first comment load, and applies optional UI config. sendRequest appends each
 * page of comments to list, which the adapter displays, and a scroll to the bottom loads the next
 * page. Images from the gallery or camera arrive in onActivityResult and are held in files with
 * thumbnails. On submit, UploadImageThread uploads them off the main thread and posts codes to
 * handler, which calls dealContent on the main thread to send the reply and add a pending row.
 */
package com.valvavia.cyvelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.adapter.FeedBackDetailAdapter;
import com.cyvelix.config.ActivityUIConfigParamData;
import com.cyvelix.config.FeedBackDetailsActivityUIConfig;
import com.cyvelix.config.CYVELIXActivityUIManager;
import com.cyvelix.config.api.ChoiceAttachmentItemClickCallBack;
import com.cyvelix.db.KF5SDKtoHelper;
import com.cyvelix.internet.HttpRequest;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.ByteArrayUtil;
import com.cyvelix.utils.FileSizeUtil;
import com.cyvelix.utils.HttpUpload;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.ActionSheetDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own back, attach, submit, picker and detail views. onClick
 * tells them apart by comparing the clicked view with the stored fields.
 */
public class FeedBackDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView imgBack;
	private ImageView imgChiceImg;
	private TextView tvSubmit;
	private EditText etContent;
	private ListView listview;
	/**
	 * Holds the comments the adapter shows, in the order they were added. That order is loaded
	 * pages first, then any pending replies added locally by dealContent.
	 */
	private List<Comment> list;
	private FeedBackDetailAdapter adapter;
	/**
	 * Gives the page number passed to each load. It starts at 1 and is overwritten from the
	 * response after every successful load.
	 */
	private int next_page = 1;
	private int previous_page;
	private int count;
	private RequestQueue mRequestQueue;
	private HttpRequest httpRequest;
	private  ImageLoader imageLoader;
	/**
	 * Holds the images chosen for the next reply, each with a thumbnail in imageContainerLayout.
	 * The picker keeps it at six or fewer, and a reply response clears it.
	 */
	private List<File> files = new ArrayList<File>();
	private LinearLayout imageLayout;
	private LinearLayout imageContainerLayout;
	private ImageView selectImg;
	private ImageView backToContentImg;
	private RelativeLayout contentLayout;
	/**
	 * Holds the uploaded attachments for the reply being sent. UploadImageThread fills it, and
	 * dealContent turns it into the uploads token array and then clears it.
	 */
	private List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Maps file path to the uploaded Attachment. It lives for the whole activity, so a file resent
	 * from the same path skips uploading.
	 */
	private Map<String, Attachment> tokens = new TreeMap<String, Attachment>();
	private TextView tvReplace;
	private TextView tvDetail;
	/**
	 * Holds the target file for a camera capture. It is set just before the camera starts and read
	 * back in onActivityResult for request code 200.
	 */
	private File picFile;
	private RelativeLayout sendLayout;
	private RelativeLayout topLayout;
	private TextView tvTitle;
	/**
	 * Opened in onCreate and closed in onDestroy. Reply responses write the ticket's update time
	 * through it.
	 */
	private KF5SDKtoHelper helper;
	private FeedBackDetailsActivityUIConfig feedBackDetailsActivityUIConfig;
	/**
	 * Names the screen's layout resource, which is resolved to an id at runtime. The same name
	 * appears in the toasts shown when a view id cannot be found.
	 */
	private String layoutName = "kf5_activity_feed_back_details";
	
	/**
	 * Sets the file that onActivityResult treats as the camera result for request code 200.
	 */
	public void setPicFile(File picFile) {
		this.picFile = picFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of 0 or less means no layout of that name exists. The screen is then left empty
		// and only a toast is shown, so no queue, database or views are set up.
		int resId = ResourceIDFinder.getResLayoutID(layoutName);
		if(resId>0){
			setContentView(resId);
			mRequestQueue = Volley.newRequestQueue(activity);
			httpRequest = HttpRequest.getInstance();
			imageLoader = ImageLoader.getInstance();
			feedBackDetailsActivityUIConfig = CYVELIXActivityUIManager.getFeedBackDetailsActivityUIConfig();
			helper = new KF5SDKtoHelper(activity);
			// The database stays open for the activity's lifetime. Both reply callbacks write to
			// it, and onDestroy closes it.
			helper.openDatabase();
			// initWidgets must run before setViewInitialData, which styles the views it finds.
			// initWidgets also sends the first page request.
			initWidgets();
			setViewInitialData();
		}else{
			Utils.showMessageToast(activity, "名为："+layoutName+"的布局文件不存在!\n亲检查您的代码");
		}
	}
	
	/**
	 * 给UI控件设置初始化的ui
	 */
	private void setViewInitialData() {
		// Any exception here is caught and printed, including one from a view left null when
		// initWidgets stopped early. A styling failure therefore does not end the activity.
		try {
			// Each setting overrides the layout only when it differs from its default: non-empty
			// text, a non-zero resource, or a value other than the ActivityUIConfigParamData
			// constant.
			if(feedBackDetailsActivityUIConfig!=null){
				// A hidden title uses INVISIBLE rather than GONE, so it still takes its space in
				// the top bar.
				if(feedBackDetailsActivityUIConfig.isTvTitleVisible()){
					if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvTitleContent())){
						tvTitle.setText(feedBackDetailsActivityUIConfig.getTvTitleContent());
					}
				}else{
					tvTitle.setVisibility(View.INVISIBLE);
				}
				
				if(feedBackDetailsActivityUIConfig.isTvAttrVisible()){
					if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvAttrContent())){
						tvDetail.setText(feedBackDetailsActivityUIConfig.getTvAttrContent());
					}
				}else{
					tvDetail.setVisibility(View.INVISIBLE);
				}
				
				// A positive colour resource id is loaded as a ColorStateList, so the send
				// button's text colour can change with its state.
				if(feedBackDetailsActivityUIConfig.getTvSubmitTextColor()>0 && getResources().getColorStateList(feedBackDetailsActivityUIConfig.getTvSubmitTextColor())!=null){
					tvSubmit.setTextColor(getResources().getColorStateList(feedBackDetailsActivityUIConfig.getTvSubmitTextColor()));
				}
				
				if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getTvSendText())){
					tvSubmit.setText(feedBackDetailsActivityUIConfig.getTvSendText());
				}
				
				if(feedBackDetailsActivityUIConfig.getTvSendBackgroundSource()!=0){
					tvSubmit.setBackgroundResource(feedBackDetailsActivityUIConfig.getTvSendBackgroundSource());
				}
				
				if(!TextUtils.isEmpty(feedBackDetailsActivityUIConfig.getEtContentHint())){
					etContent.setHint(feedBackDetailsActivityUIConfig.getEtContentHint());
				}
				
				if(feedBackDetailsActivityUIConfig.getEtContentTextColor()!=ActivityUIConfigParamData.ET_CONTENT_TEXT_COLOR){
					etContent.setTextColor(feedBackDetailsActivityUIConfig.getEtContentTextColor());
				}
				
				// 18 is treated as the default input text size, and any other value replaces it.
				if(feedBackDetailsActivityUIConfig.getEtTextSize()!=18){
					etContent.setTextSize(feedBackDetailsActivityUIConfig.getEtTextSize());
				}
				
				if(feedBackDetailsActivityUIConfig.getEtHintTextColor()!=ActivityUIConfigParamData.ET_HINT_TEXT_COLOR){
					etContent.setHintTextColor(feedBackDetailsActivityUIConfig.getEtHintTextColor());
				}
				
				if(feedBackDetailsActivityUIConfig.getEtBackgroundSource()!=0){
					etContent.setBackgroundResource(feedBackDetailsActivityUIConfig.getEtBackgroundSource());
				}
				
				if(feedBackDetailsActivityUIConfig.getShowImageLayoutImageSource()!=0){
					imgChiceImg.setImageResource(feedBackDetailsActivityUIConfig.getShowImageLayoutImageSource());
				}
				
				if(feedBackDetailsActivityUIConfig.getShowChoiceImageDialogImageSource()!=0){
					selectImg.setImageResource(feedBackDetailsActivityUIConfig.getShowChoiceImageDialogImageSource());
				}
				
				if(feedBackDetailsActivityUIConfig.getBackContentLayoutImageSource()!=0){
					backToContentImg.setImageResource(feedBackDetailsActivityUIConfig.getBackContentLayoutImageSource());
				}
			}
			
			// kf5ActivityUiConfig is not declared here and is inherited. It styles the top bar
			// shared with other screens.
			if(kf5ActivityUiConfig!=null){
				if(kf5ActivityUiConfig.getTopBarBackground()!=ActivityUIConfigParamData.TITLEBAR_BG){
					topLayout.setBackgroundColor(kf5ActivityUiConfig.getTopBarBackground());
				}
				
				int height = kf5ActivityUiConfig.getTopBarHeight();
				if(height>0){
					// The new params carry only full width and the configured height. Any rules or
					// margins set for the top bar in the layout file are replaced.
					topLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height));
				}
				
				// 22 and 20 are treated as the default title and right-view text sizes, and -1 as
				// the default title colour.
				if(kf5ActivityUiConfig.getTvTitleTextSize()!=22){
					tvTitle.setTextSize(kf5ActivityUiConfig.getTvTitleTextSize());
				}
				
				if(kf5ActivityUiConfig.getTvTitleTextColor()!=-1){
					tvTitle.setTextColor(kf5ActivityUiConfig.getTvTitleTextColor());
				}
				
				if(kf5ActivityUiConfig.getTvRightViewTextColorId()>0 && getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId())!=null){
					tvDetail.setTextColor(getResources().getColorStateList(kf5ActivityUiConfig.getTvRightViewTextColorId()));
				}
				
				if(kf5ActivityUiConfig.getTvRightViewTextSize()!=20){
					tvDetail.setTextSize(kf5ActivityUiConfig.getTvRightViewTextSize());
				}
				
				if(kf5ActivityUiConfig.getBackImgSource()!=0){
					imgBack.setImageResource(kf5ActivityUiConfig.getBackImgSource());
				}
				
				if(kf5ActivityUiConfig.getTvRightViewBackgroundSoure()!=0){
					tvDetail.setBackgroundResource(kf5ActivityUiConfig.getTvRightViewBackgroundSoure());
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对控件进行注册
	 */
	private void initWidgets() {
		
		// Each view is found by resource name. A name with no id shows a toast and returns, which
		// leaves later views unbound and skips the first load.
		int resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_content");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_content", "EditText");
			return;
		}
		etContent = (EditText) findViewById(resId);
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Turning on focusable-in-touch-mode at the first touch lets the field take focus.
				// Returning false leaves the touch to the EditText's own handling.
				if(!etContent.hasFocus()){
					etContent.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
		
		resId = ResourceIDFinder.getResIdID("kf5_send_layout");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_send_layout", "RelativeLayout");
			return;
		}
		sendLayout = (RelativeLayout) findViewById(resId);
		
		resId = ResourceIDFinder.getResIdID("kf5_return_img");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_return_img", "ImageView");
			return;
		}
		imgBack = (ImageView) findViewById(resId);
		imgBack.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_choice_img");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_choice_img", "ImageView");
			return;
		}
		imgChiceImg = (ImageView) findViewById(resId);
		imgChiceImg.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_details_listview");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_details_listview", "ListView");
			return;
		}
		listview = (ListView) findViewById(resId);
		
		// PauseOnScrollListener forwards scroll events to the inner listener given here. Its two
		// true flags pause image loading during touch scrolls and flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true,new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_FLING){
					ImageLoader.getInstance().pause();
				}else{
					ImageLoader.getInstance().resume();
				}
				// Every change of scroll state hides the keyboard.
				Utils.hideSoftInput(activity, etContent);
				
				// A scroll-triggered load fires only when idle at the end, while next_page is
				// neither NO_VALUE (-100) nor its starting value 1. This stops a scroll load before the first
				// response has replaced next_page.
				if(lastItem==list.size() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && next_page != EntityBuilder.NO_VALUE && next_page != 1){
					sendRequest();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// lastItem is the index just past the last visible row. For example, first 0 and 10
				// visible give 10, and the next page loads once the list holds exactly 10 comments.
				lastItem = firstVisibleItem+visibleItemCount;
			}
		}));
		
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with status FAILED offer a resend. The long press is consumed for
				// every row.
				final Comment comment = adapter.getItem(position);
				if(comment.getMessageStatu() == MessageStatu.FAILED){
					showDialogWithTwoBtn("温馨提示", "是否重新发送?", "取消", "重发", new OnDialogBtnClickCallBack() {
						
						@Override
						public void onRightBtnClick() {
							// The resend rebuilds the same fields as dealContent from the stored
							// row. These are the content, the row's attachment tokens as a JSON
							// array under uploads, and the ticket id.
							Map<String,String> map = new ArrayMap<String, String>();
							map.put("content",comment.getContent());
							List<Attachment> attachments = comment.getList();
							if(attachments.size()>0){
								JSONArray jsonArray = new JSONArray();
								if(attachments!= null){
									int len = attachments.size();
									for(int i=0;i<len;i++){
										try {
											jsonArray.put(i, attachments.get(i).getToken());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								map.put("uploads",jsonArray.toString());
							}
							map.put("ticket_id", getIntent().getStringExtra("id"));
							httpRequest.sendReplyTicketRequest(activity, map, mRequestQueue, new HttpRequestCallBack() {
								
								@Override
								public void onSuccess(String result) {
									// A resend response also clears the selected images and their
									// thumbnails, as a fresh reply's response does.
									files.clear();
									imageContainerLayout.removeAllViews();
									
									// Success depends on whether the raw response text contains
									// error anywhere. The text is checked before it is parsed.
									if(!result.contains("error")){
										comment.setMessageStatu(MessageStatu.SUCCESS);
									}else{
										comment.setMessageStatu(MessageStatu.FAILED);
									}
									adapter.notifyDataSetChanged();
									try {
										JSONObject jsonObject = new JSONObject(result);
										// When the response carries a request object with both id
										// and updated_at, the stored record with that id gets the
										// new update time and is marked unread.
										if(jsonObject.has("request")){
											JSONObject requestObj = jsonObject.getJSONObject("request");
											if(requestObj!=null){
												if(requestObj.has("id") && requestObj.has("updated_at")){
													int requester_id = requestObj.getInt("id");
													String updated_at = requestObj.getString("updated_at");
													com.cyvelix.model.Message updateMessage = new com.cyvelix.model.Message();
													updateMessage.setId(String.valueOf(requester_id));
													updateMessage.setUpdateTime(updated_at);
													updateMessage.setRead(false);
													helper.updateDataByID(updateMessage);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onFailure(String result) {
									comment.setMessageStatu(MessageStatu.FAILED);
									adapter.notifyDataSetChanged();
								}
							});
							// The row shows SENDING as soon as the request is queued. The
							// callbacks later overwrite this with SUCCESS or FAILED.
							comment.setMessageStatu(MessageStatu.SENDING);
							adapter.notifyDataSetChanged();
						}
						
						@Override
						public void onLeftBtnClick() {
							
						}
					});
				}
				return true;
			}
		});
		
		// The adapter shares this list, so rows appear by adding to it and calling
		// notifyDataSetChanged.
		list = new ArrayList<Comment>();
		adapter = new FeedBackDetailAdapter(activity,list,imageLoader);
		listview.setAdapter(adapter);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_submit");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_submit", "TextView");
			return;
		}
		tvSubmit = (TextView) findViewById(resId);
		tvSubmit.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_image_container_layout");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_image_container_layout", "LinearLayout");
			return;
		}
		imageContainerLayout = (LinearLayout) findViewById(resId);
		imageContainerLayout.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_image_layout");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_image_layout", "LinearLayout");
			return;
		}
		imageLayout = (LinearLayout) findViewById(resId);
		imageLayout.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_select_img");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_select_img", "ImageView");
			return;
		}
		selectImg = (ImageView) findViewById(resId);
		selectImg.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_back_img");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_back_img", "ImageView");
			return;
		}
		backToContentImg = (ImageView) findViewById(resId);
		backToContentImg.setOnClickListener(this);
		
		resId = ResourceIDFinder.getResIdID("kf5_send_content_layout");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_send_content_layout", "RelativeLayout");
			return;
		}
		contentLayout = (RelativeLayout) findViewById(resId);
		
		resId = ResourceIDFinder.getResIdID("kf5_activity_feed_back_replace_tv");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_activity_feed_back_replace_tv", "TextView");
			return;
		}
		tvReplace = (TextView) findViewById(resId);
		
		resId = ResourceIDFinder.getResIdID("kf5_message_detail");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_message_detail", "TextView");
			return;
		}
		tvDetail = (TextView) findViewById(resId);
		if(tvDetail!=null) {
			tvDetail.setOnClickListener(this);
		}
		
		
		resId = ResourceIDFinder.getResIdID("kf5_feed_back_detail_top_layout");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_detail_top_layout", "RelativeLayout");
			return;
		}
		topLayout = (RelativeLayout) findViewById(resId);
		
		resId = ResourceIDFinder.getResIdID("kf5_feed_back_detail_title");
		if(resId == 0){
			Utils.showIDToast(activity, layoutName, "kf5_feed_back_detail_title", "TextView");
			return;
		}
		tvTitle = (TextView) findViewById(resId);
		
		// The first page is requested only after every view above has been found.
		sendRequest();
	}

	/**
	 * Updated on every scroll callback and compared with list.size() when scrolling stops.
	 */
	private int lastItem;

	/**
	 * 发送请求获取对应的数据
	 */
	private void sendRequest() {
		// The loading dialog is closed first in both the success and the failure callback.
		showDialog("正在加载...");
		httpRequest.sendGetTicketReplyDetailRequest(activity, getIntent().getStringExtra("id"),next_page, 100, mRequestQueue, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A response with an error key shows its message in a one-button dialog, and
					// next_page stays as it was.
					if(!jsonObject.has("error")){
						// getJSONArray throws when comments is absent. Control then skips to the
						// catch, so neither rows nor paging fields change.
						JSONArray jsonArray = jsonObject.getJSONArray("comments");
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object = jsonArray.getJSONObject(i);
								Comment comment = KFSDKEntityBuilder.buildComment(object);
								// Comments are appended and the list is never cleared, so each
								// page lands after the rows already shown.
								list.add(comment);
							}
							
							JSONObject obj = KFSDKEntityBuilder.safeObject(jsonObject, "request");
							Requester requester = KFSDKEntityBuilder.buildRequest(obj);
							// When the ticket's status equals the closed-status text, the send bar
							// is hidden and tvReplace is shown in its place, so no further reply
							// can be typed.
							if(TextUtils.equals(requester.getStatus(),"已关闭")){
								tvReplace.setVisibility(View.VISIBLE);
								sendLayout.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
						// The value read here is the page requested by the next scroll-triggered
						// load.
						next_page = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
						count = KFSDKEntityBuilder.safeInt(jsonObject, "count");
						previous_page = KFSDKEntityBuilder.safeInt(jsonObject, "previous_page");
					}else{
						String message = KFSDKEntityBuilder.safeGet(jsonObject,"message");
						showDialogWithOneBtn("温馨提示", message, "确定", null);
					}
					
				} catch (JSONException e) {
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
		// Cancels queued requests tagged with this activity, so no callback touches destroyed
		// views, and ends the queue's dispatcher threads.
		if(mRequestQueue!=null){
			mRequestQueue.cancelAll(this);
			mRequestQueue.stop();
		}
		if(helper!=null){
			helper.close();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		if(v == imgBack){
			finish();
		}else if(v == tvSubmit){
			// Blank or whitespace-only text is rejected before the network check or any upload.
			if(TextUtils.equals(etContent.getText().toString(), null) || TextUtils.equals(etContent.getText().toString().trim(), "")){
				Utils.showMessageToast(activity, "请输入内容...");
				return;
			}
			if(!Utils.isNetworkUable(activity)){
			    // Routing through the handler reuses its no-network toast.
			    handler.sendEmptyMessage(0); 
				return;
			}
			if(files.size()>0){
				// Cleared before uploading so that attachments from an earlier attempt are not
				// sent again. The thread refills it.
				attachments.clear();
				new UploadImageThread(files).start();
				// The attach and submit buttons are disabled while the background upload runs. The
				// handler re-enables them.
				imgChiceImg.setOnClickListener(null);
				tvSubmit.setOnClickListener(null);
			}else{
				// With no images selected, the reply is sent at once on the main thread.
				dealContent();
			}
		}else if(v == imgChiceImg){
			Utils.hideSoftInput(activity, etContent);
			// Swaps the bottom area from the text row to the image panel. backToContentImg swaps
			// it back.
			imageLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}else if(v == selectImg){
			// The gallery picker is asked only for the remaining slots. For example, 2 selected
			// images leave 6 - 2 = 4.
			if(files.size()<6){
				if(kf5ActivityUiConfig!=null){
					// A callback supplied by the app replaces the built-in camera and gallery
					// sheet. It receives both actions to invoke.
					if(kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack()!=null){
						kf5ActivityUiConfig.getTicketChoiceAttachmentCallBack().onChoiceAttachment(activity, new ChoiceAttachmentItemClickCallBack() {
							
							@Override
							public void choicePicturFromFile() {
								Utils.choiceImage(activity, 6-files.size());
							}
							
							@Override
							public void capturePictureFromCamera() {
								// Each capture writes to a new randomly named jpg at the root of
								// external storage. onActivityResult deletes that file if the
								// capture does not return RESULT_OK.
								picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + UUID.randomUUID() + ".jpg");
								Utils.capturePicture(activity, picFile);
							}
						});
					}else{
						new ActionSheetDialog(activity)
						.builder()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + UUID.randomUUID() + ".jpg");
								Utils.capturePicture(activity, picFile);
							}
						}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Utils.choiceImage(activity, 6-files.size());
							}
						}).show();
					}
				}else{
					// This sheet is used when the base UI config is null. It offers the same
					// camera and gallery items as the sheet above.
					new ActionSheetDialog(activity)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							picFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + UUID.randomUUID() + ".jpg");
							Utils.capturePicture(activity, picFile);
						}
					}).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Utils.choiceImage(activity, 6-files.size());
						}
					}).show();
				}
			}else{
				Utils.showMessageToast(activity, "文件数不能超过6个");
			}
		}else if(v == backToContentImg){
			imageLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}else if(v == tvDetail){
			// Opens OrderAttributeActivity and passes this screen's id extra under the key
			// ticket_id.
			Intent intent = new Intent();
			intent.setClass(activity, OrderAttributeActivity.class);
			intent.putExtra("ticket_id", getIntent().getStringExtra("id"));
			startActivity(intent);
		}
	}
	
	/**
	 * 处理发送的基本内容
	 */
	private void dealContent() {
		try {
			// The pending row, shown as SENDING until this reply's response marks it.
			final Comment comment = new Comment();
			// The text is read here for the request and again below for the pending row. Both
			// reads happen before the field is emptied.
			String content = etContent.getText().toString();
			Map<String,String> map = new ArrayMap<String, String>();
			map.put("content",content);
			// Attachment tokens go in as a JSON array string under uploads. The field is then
			// cleared, so a later text-only reply carries none.
			if(attachments.size()>0){
				JSONArray jsonArray = new JSONArray();
				for(int i=0;i<attachments.size();i++){
					try {
						jsonArray.put(i, attachments.get(i).getToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				map.put("uploads",jsonArray.toString());
				attachments.clear();
			}
			map.put("ticket_id", getIntent().getStringExtra("id"));
			httpRequest.sendReplyTicketRequest(activity, map, mRequestQueue, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String result) {
					// Thumbnails and files are cleared only when a response arrives. After
					// onFailure they remain selected for the next submit.
					imageContainerLayout.removeAllViews();
					files.clear();
					
					if(!result.contains("error")){
						comment.setMessageStatu(MessageStatu.SUCCESS);
					}else{
						comment.setMessageStatu(MessageStatu.FAILED);
					}
					adapter.notifyDataSetChanged();
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.has("request")){
							JSONObject requestObj = jsonObject.getJSONObject("request");
							if(requestObj!=null){
								if(requestObj.has("id") && requestObj.has("updated_at")){
									int requester_id = requestObj.getInt("id");
									String updated_at = requestObj.getString("updated_at");
									com.cyvelix.model.Message updateMessage = new com.cyvelix.model.Message();
									updateMessage.setId(String.valueOf(requester_id));
									updateMessage.setUpdateTime(updated_at);
									updateMessage.setRead(false);
									helper.updateDataByID(updateMessage);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(String result) {
					comment.setMessageStatu(MessageStatu.FAILED);
					adapter.notifyDataSetChanged();
				}
			});
			
			// The pending row is added after the request is queued, and the response arrives
			// later on this thread.
			comment.setContent(etContent.getText().toString());
			// The pending row's time comes from the device clock, formatted by Utils.
			comment.setCreated_at(Utils.getAllTimeSecond(System.currentTimeMillis()));
			comment.setMessageStatu(MessageStatu.SENDING);
			comment.setAuthor_name(SDKPreference.getUserInfo(activity).name);
			
			// This local list shadows the field and holds only display data for the pending row.
			// Tokens are looked up by file path where already known.
			List<Attachment> attachments = new ArrayList<Attachment>();
			// Each selected file becomes a display attachment. Its content_url is the local
			// absolute path and its name is the file name.
			for(int i=0;i<files.size();i++){
				Attachment attachment = new Attachment();
				attachment.setContent_url(files.get(i).getAbsolutePath());
				attachment.setName(files.get(i).getName());
				if(tokens.containsKey(files.get(i).getAbsolutePath())){
					attachment.setToken(tokens.get(files.get(i).getAbsolutePath()).getToken());
				}
				attachments.add(attachment);
			}
			comment.setList(attachments);
			
			list.add(comment);
			// Scrolls to the new row, then empties the input.
			listview.setSelection(list.size()-1);
			etContent.setText("");
		}catch (Exception e){

		}
	}

	/**
	 * 动态加载ImageView,并实现对该控件的点击事件
	 */
	private View getItemImageView(String path) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(ResourceIDFinder.getResLayoutID("kf5_item_imageview"), null,false);
		ImageView imageView = (ImageView)layout.findViewById(ResourceIDFinder.getResIdID("kf5_imageview"));
		ImageLoader.getInstance().displayImage("file://"+path, imageView);
		imageView.setOnClickListener(new ImageClickListener(layout,path));
		return layout;
	}
	
	/**
	 * Remembers one thumbnail's container view and file path. A confirmed delete then removes both
	 * the view and the matching entry in files.
	 */
	private class ImageClickListener implements View.OnClickListener{
		private String path;
		private View view;
		
		public ImageClickListener(View view,String path){
			this.view = view;
			this.path = path;
		}
		
		@Override
		public void onClick(View v) {
			showDialogWithTwoBtn("温馨提示", "是否删除当前文件?", "取消", "删除", new OnDialogBtnClickCallBack() {
				
				@Override
				public void onRightBtnClick() {
					imageContainerLayout.removeView(view);
					// File.equals compares pathnames, so this removes the stored file whose path
					// matches exactly.
					files.remove(new File(path));
				}
				
				@Override
				public void onLeftBtnClick() {
				}
			});
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK stops here. For camera request 200, the prepared target
		// file is deleted.
		if(resultCode != Activity.RESULT_OK){
			if(requestCode == 200){
				if(picFile!=null){
					picFile.delete();
				}
			}
			return;
		}
		File f = null;
		switch(requestCode){
		// Request code 100 carries gallery paths in the select_result extra. Code 200 is a camera
		// capture into picFile.
		case 100:
			try {
				if(null != data){
					//相册
					List<String> pathList = data.getStringArrayListExtra("select_result");
					if(pathList!=null){
						for(int i=0;i<pathList.size();i++){
							String path = pathList.get(i);
							if(!TextUtils.isEmpty(path)){
								// A file whose size, as FileSizeUtil returns it with unit argument
								// 1, is below 2097152 is used as it is. A larger one is replaced
								// by the file ByteArrayUtil.needFile returns.
								double fileSize = FileSizeUtil.getFileOrFilesSize(path, 1);
								if(fileSize<2097152){
									f = new File(path);
								}else{
									f = ByteArrayUtil.needFile(path);
								}
								// Only a file that exists is added, and each one gets a thumbnail
								// in the container.
								if(f!=null && f.exists()){
									files.add(f);
									imageContainerLayout.addView(getItemImageView(f.getAbsolutePath()));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
                break;
		case 200:
			try {
				if(picFile!=null){
					double fileSize = FileSizeUtil.getFileOrFilesSize(picFile.getAbsolutePath(), 1);
					if(fileSize<2097152){
						f = picFile;
					}else{
						f = ByteArrayUtil.needFile(picFile.getAbsolutePath());
					}
					if(f!=null && f.exists()){
						files.add(f);
						imageContainerLayout.addView(getItemImageView(f.getAbsolutePath()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
                break;
		}
	}
	
	/**
	 * Uploads the copied files one at a time off the main thread and reuses cached tokens. It
	 * reports through handler codes: 3 after the last file, or 0 or 5 to stop early.
	 */
	private class UploadImageThread extends Thread{
		private List<File> files;
		
		
		public UploadImageThread(List<File> files) {
			// Keeps a copy of the activity's files list, which the UI thread may change meanwhile.
			this.files = new ArrayList<File>(files);
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();
			for(int i=0;i<files.size();i++){
				// A file whose path already has a token is not uploaded again. Its cached
				// attachment is reused.
				if(!tokens.containsKey(files.get(i).getAbsolutePath())){
					Map<String,File> fileMap = new ArrayMap<String, File>();
					fileMap.put(files.get(i).getName(), files.get(i));
					Map<String,String> map = new ArrayMap<String, String>();
					// Each upload sends the stored user's appid and email as form fields along
					// with the file.
					map.put("appid", SDKPreference.getUserInfo(activity).getAppId());
					map.put("email", SDKPreference.getUserInfo(activity).getEmail());
					try {
						// HttpUpload.post returns the reply body as its result, so this thread
						// waits for each upload in turn.
						String values = HttpUpload.post(NewSDKInterface.uploadAttachment(activity), fileMap, map);
						// An empty reply counts as a failure. It sends code 0 and stops the loop.
						if(values.length()>=1){
							try {
								JSONObject object = new JSONObject(values);
								if(object!=null){
									// An error value of 0 means success, and every object in datas
									// becomes an attachment.
									int error = EntityBuilder.safeInt(object, "error");
									if(error == 0){
										JSONArray jsonArray = object.getJSONArray("datas");
										if(jsonArray!=null){
											for(int j=0;j<jsonArray.length();j++){
												JSONObject obj = jsonArray.getJSONObject(j);
												Attachment attachment = KFSDKEntityBuilder.buildAttachment(obj);
												attachments.add(attachment);
												// The entry for this path is replaced, so the newest
												// token wins if the same path is uploaded again.
												if(tokens.containsKey(files.get(i).getAbsolutePath())){
													tokens.remove(files.get(i).getAbsolutePath());
												}
												tokens.put(files.get(i).getAbsolutePath(), attachment);
											}
											// Code 3 goes out only after the last file, so
											// dealContent runs once after all uploads. A break on
											// an earlier file means code 3 is never sent.
											if(i==files.size()-1){
												handler.sendEmptyMessage(3);
											}
										}
									}else{
										// This Message is android.os.Message. The model class of
										// the same name is written with its full package wherever
										// this file uses it.
										Message message = new Message();
										message.what = 5;
										// The raw reply goes to the handler as code 5, which shows
										// its message field, and the remaining uploads are
										// skipped.
										message.obj = values;
										handler.sendMessage(message);
										break;
									}
								}
							} catch (JSONException e) {
								// A reply that is not JSON stops the uploads, as a failed upload does.
								handler.sendEmptyMessage(0);
								break;
							}
						}else{
							handler.sendEmptyMessage(0);
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A failed upload stops the remaining uploads and is reported as no network.
						handler.sendEmptyMessage(0);
						break;
					}
				}else{
					attachments.add(tokens.get(files.get(i).getAbsolutePath()));
					if(i==files.size()-1){
						handler.sendEmptyMessage(3);
					}
				}
			}
		}
		
	}

	/**
	 * 处理的handler
	 */
	private Handler handler = new Handler() {
		// Message codes: 0 no network or a failed upload, 2 upload-success toast, 3 uploads
		// finished so send the reply, 5 server error JSON in obj.
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// Every handler message restores the attach and submit listeners removed while
			// uploading, including the no-network case.
			imgChiceImg.setOnClickListener(FeedBackDetailsActivity.this);
			tvSubmit.setOnClickListener(FeedBackDetailsActivity.this);
			// The handler was created with the activity on the main thread. These cases therefore
			// run there even when UploadImageThread posts them.
			switch (msg.what) {
			case 0:
				Utils.showMessageToast(activity, "网络未连接，请检查网络");
				break;
			case 2:
				Utils.showMessageToast(activity, getString(ResourceIDFinder.getResStringID("kf5_upload_success")));
				break;
			case 3:
				dealContent();
				break;
			case 5:
				try {
					// msg.obj holds the upload reply string, and its message field is shown in a
					// dialog. A reply with no message field is only logged.
					JSONObject object = new JSONObject((String)msg.obj);
					showDialogWithOneBtn("温馨提示", object.getString("message"), "确定", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
