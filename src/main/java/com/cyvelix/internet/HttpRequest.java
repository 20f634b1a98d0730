package com.cyvelix.internet;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统一处理HTTP请求发送类
 */
public class HttpRequest {

    /**
     * Private so the single shared instance can only be reached through getInstance().
     */
    private HttpRequest() {
    }

    /**
     * 静态内部类方式实现单例
     */
    private static class HttpRequestHolder {
        /**
         * The holder class is initialised on the first getInstance() call, so the instance is
         * created lazily. JVM class initialisation also makes sure it is built exactly once, even
         * across threads.
         */
        private static final HttpRequest INSTANCE = new HttpRequest();
    }

    public static final HttpRequest getInstance() {
        return HttpRequestHolder.INSTANCE;
    }

    /**
     * 发送创建工单请求
     *
     * @param context
     * @param params
     * @param mRequestQueue
     * @param callBack
     */
    public void sendCreateTicketRequest(Context context, final Map<String, String> params, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        // Every POST endpoint here goes through sendPostRequest, which adds the shared POST fields
        // to params just before sending.
        sendPostRequest(context, NewSDKInterface.createOrder(context), params, mRequestQueue, callBack);
    }

    /**
     * 发送工单会话请求
     *
     * @param context
     * @param params
     * @param mRequestQueue
     * @param callBack
     */
    public void sendReplyTicketRequest(Context context, final Map<String, String> params, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendPostRequest(context, NewSDKInterface.replyOrder(context), params, mRequestQueue, callBack);
    }

    /**
     * 发送工单回复会话列表请求
     *
     * @param context
     * @param ticket_id
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketReplyDetailRequest(Context context, String ticket_id, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderReplyDetail(ticket_id, page, pagesize, context), mRequestQueue, callBack);
    }

    /**
     * 发送工单类别列表请求
     *
     * @param context
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketCategoriesListRequest(Context context, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderCategoriesList(context, page, pagesize), mRequestQueue, callBack);
    }

    /**
     * 发送文档搜索的请求
     *
     * @param context
     * @param key
     * @param mRequestQueue
     * @param callBack
     */
    public void sendSearchDocumentRequest(Context context, String key, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        // The key is URL-encoded before it goes into the query string, so "a b" is sent as "a+b".
        // A null key throws here, before any request is queued.
        sendGetRequest(context, NewSDKInterface.getSearchDocument(URLEncoder.encode(key), context), mRequestQueue, callBack);
    }

    /**
     * 发送获取所有公文列表的请求
     *
     * @param context
     * @param page
     * @param pageSize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketForumListRequest(Context context, int page, int pageSize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderForumsList(context, page, pageSize), mRequestQueue, callBack);
    }

    /**
     * 发送根据ID获取公文列表的请求
     *
     * @param context
     * @param category_id
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketForumByIDRequest(Context context, String category_id, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderForumsById(category_id, page, pagesize, context), mRequestQueue, callBack);
    }

    /**
     * 发送获取所有主题的请求
     *
     * @param context
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketPostListRequest(Context context, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getAllPostsList(context, page, pagesize), mRequestQueue, callBack);
    }

    /**
     * 发送根据ID获取主题的请求
     *
     * @param context
     * @param forum_id
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketPostByIDRequest(Context context, String forum_id, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderPostById(forum_id, page, pagesize, context), mRequestQueue, callBack);
    }

    /**
     * 发送获取公文详情
     *
     * @param context
     * @param post_id
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetPostDetailRequest(Context context, String post_id, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getPostDetail(post_id, context), mRequestQueue, callBack);
    }

    /**
     * 发送工单列表请求
     *
     * @param context
     * @param page
     * @param pagesize
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketListRequest(Context context, int page, int pagesize, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderList(context, page, pagesize), mRequestQueue, callBack);
    }

    /**
     * 发送请求获取工单属性字段
     *
     * @param context
     * @param ticket_id
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetTicketAttributeRequest(Context context, String ticket_id, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getOrderAttribute(context, ticket_id), mRequestQueue, callBack);
    }

    /**
     * 发送初始化IM用户的接口
     *
     * @param context
     * @param params
     * @param mRequestQueue
     * @param callBack
     */
    public void sendInitIMUserRequest(Context context, final Map<String, String> params, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendPostRequest(context, NewSDKInterface.getInitIMUserApi(context), params, mRequestQueue, callBack);
    }

    /**
     * 发送获取自定义字段接口请求
     *
     * @param context
     * @param mRequestQueue
     * @param callBack
     */
    public void sendGetCustomFieldRequest(Context context, RequestQueue mRequestQueue, HttpRequestCallBack callBack) {
        sendGetRequest(context, NewSDKInterface.getCustomerField(context), mRequestQueue, callBack);
    }

    /**
     * 通过Post方式请求网络
     *
     * @param context
     * @param url
     * @param params
     * @param mRequestQueue
     */
    private void sendPostRequest(final Context context, String url, final Map<String, String> params,
                                 RequestQueue mRequestQueue, final HttpRequestCallBack callBack) {
        StringRequest request = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is passed on unchecked. A reply whose JSON reports an error still
                // arrives through onSuccess.
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage() may be null, so callers' onFailure must accept a null string.
                callBack.onFailure(volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The shared POST fields are put into the caller's map itself. If a key clashes,
                // the shared value replaces the caller's value.
                params.putAll(HttpRequestParams.getPostParams(context));
                return params;
            }
        };
        // The request only goes onto the caller's queue. The callback runs later, once the queue
        // delivers a response.
        mRequestQueue.add(request);
    }

    /**
     * 通过Get方式请求网络
     *
     * @param context
     * @param url
     * @param mRequestQueue
     */
    private void sendGetRequest(final Context context, String url, RequestQueue mRequestQueue, final HttpRequestCallBack callBack) {
        // Every URL builder used here returns a template that already contains "?", so the shared
        // parameters are joined with "&". For example "...list?page=1&per_page=20" becomes
        // "...list?page=1&per_page=20&" plus the shared parameters.
        url = url + "&" + HttpRequestParams.getCommunalParams(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The object is turned back into a string, so GET and POST callers both receive a
                // String.
                callBack.onSuccess(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onFailure(volleyError.getMessage());
            }
        });
        mRequestQueue.add(request);
    }
}
