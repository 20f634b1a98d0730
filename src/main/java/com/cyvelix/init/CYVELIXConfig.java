/*
 * Public entry point of the SDK, held as the single INSTANCE of an enum. init wipes the stored
 * preferences, saves the new user and hands email, phone and app id to NetCloud. The four start
 * methods later check the login state kept by SDKPreference and either open a screen or show a
 * dialog with the stored failure text. Push token calls pass straight to NetCloud, while
 * getCustomField runs its own Volley request and answers through a FieldCallBack.
 */
package com.cyvelix.init;

import android.content.Context;
import android.content.Intent;

import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.cyvelix.api.CallBack;
import com.cyvelix.api.FieldCallBack;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.TicketField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.view.ChatDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum CYVELIXConfig {
    INSTANCE;  //枚举实例化一个类
    /**
     * 保存用户信息并初始化用户
     *
     * @param c         context对象
     * @param userInfo  用户信息
     * @param callBack         初始化回掉
     */
    public void init(Context c, UserInfo userInfo, final CallBack callBack) {
        // The order matters: clearing after saving would drop the user that was just stored.
        SDKPreference.clear(c);
        SDKPreference.saveUserInfo(userInfo, c);
        // Only the email, phone and app id from UserInfo are sent, and the outcome goes back
        // through callBack.
        NetCloud.initUserInfo(c, callBack, userInfo.getEmail(), userInfo.getPhone(), userInfo.getAppId());
    }

    /**
     * 保存推送PushToken
     *
     * @param c
     * @param pushToken
     */
    public void savePushToken(Context c, String pushToken) {
        NetCloud.savePushToken(c, pushToken);
    }

    /**
     * 删除推送PushToken
     *
     * @param c
     * @param pushToken 依然是推送PushToken
     *
     */
    public void deletePushToken(Context c, String pushToken, CallBack callBack) {
        NetCloud.deletePushToken(c, pushToken, callBack);
    }

    /**
     * 启动帮助中心界面
     *
     * @param c      用户的context对象
     * @param action 帮助中心请求的目的页面： <p>
     *               0 帮助中心首页
     *               </P><p>
     *               1 帮助中心分类首页
     *               </P><p>
     *               2 帮助中心文章分类
     *               </P><p>
     *               3 帮助中心文章列表及文章详情
     */
    public void startHelpCenterActivity(Context c, int action) {
        Intent intent = new Intent();
        // Actions 0 and 1 both open HelpCenterActivity. Any other value leaves the intent without
        // a target class.
        switch (action) {
            case 0:
                intent.setClass(c, HelpCenterActivity.class);
                break;
            case 1:
                intent.setClass(c, HelpCenterActivity.class);
                break;
            case 2:
                intent.setClass(c, HelpCenterTypeActivity.class);
                break;
            case 3:
                intent.setClass(c, HelpCenterTypeChildActivity.class);
                break;
        }
        // Each start method uses this same check. When it is false, nothing is started, and a
        // dialog shows the stored failure text with a confirm button that has no listener.
        if (SDKPreference.isLoginSuccess(c)) {
            c.startActivity(intent);
        } else {
            new ChatDialog(c).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(c)).setRightButton("确定", null).show();
        }
    }

    /**
     * 启动提交反馈界面
     *
     * @param c 用户的context对象
     */
    public void startFeedBackActivity(Context c) {
        Intent intent = new Intent(c, FeedBackActivity.class);
        if (SDKPreference.isLoginSuccess(c)) {
            c.startActivity(intent);
        } else {
            new ChatDialog(c).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(c)).setRightButton("确定", null).show();
        }
    }

    /**
     * 启动跟客服聊天的界面
     *
     * @param c 用户的context对象
     */
    public void startZaldaRixActivity(Context c) {
        Intent intent = new Intent(c, ZaldaRixActivity.class);
        if (SDKPreference.isLoginSuccess(c)) {
            c.startActivity(intent);
        } else {
            new ChatDialog(c).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(c)).setRightButton("确定", null).show();
        }
    }

    /**
     * 查看当前用户提了那些建议的问题
     *
     * @param c 用户的context对象
     */
    public void startFeedBackListActivity(Context c) {
        Intent intent = new Intent(c, LookFeedBackActivity.class);
        if (SDKPreference.isLoginSuccess(c)) {
            c.startActivity(intent);
        } else {
            new ChatDialog(c).setTitle("温馨提示").setMessage(SDKPreference.getFailureInfo(c)).setRightButton("确定", null).show();
        }
    }


    /**
     * 请求自定义字段上的数据
     *
     * @param context  context对象
     * @param callBack 请求结果的回掉
     */
    public void getCustomField(Context context, final FieldCallBack callBack) {
        // Each call builds a new request queue instead of sharing one, stopped once its one
        // response has arrived.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        String path = NewSDKInterface.getCustomerField(context);
        // The body is an empty string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path, "", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The queue is stopped before parsing, so it is stopped even if parsing throws or
                // the callback fails.
                mQueue.stop();
                try {
                    // safeArray reads the ticket_fields array. A JSONException while building the
                    // fields is reported as a failure that carries the whole response text.
                    List<TicketField> ticketFields = KFSDKEntityBuilder.buildTicketFields(EntityBuilder.safeArray(response, "ticket_fields"));
                    callBack.success(ticketFields);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.failure(response.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                // Network and server errors pass only the error message, which can be null when
                // Volley sets none.
                callBack.failure(error.getMessage());
            }
        });
        // The request runs asynchronously. With Volley's default delivery, both listeners are
        // called on the main thread.
        mQueue.add(jsonObjectRequest);
    }
}
