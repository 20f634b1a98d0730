/*
 * Builds the endpoint URLs by filling format templates with the stored help address as host and
 * the call's arguments after it. Each getter reads UserInfo from SDKPreference on every call, so a
 * changed address takes effect on the next URL built. The templates use positional specifiers:
 * %1$s is always the host, and %2$s onward take the remaining arguments in order. getCustomerField
 * and deleteToken append the communal parameters directly after a template ending in "?".
 * HttpRequest's GET path adds its own after "&".
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

public class NewSDKInterface {
    /**
     * Every template starts with this prefix, so the help address must be the first format
     * argument in each String.format below.
     */
    private static final String SERVER = "https://%1$s";  //这个地址是每个客户自己独有的，在请求中需要组装进去
    /**
     * getOrderList with page 2 and page size 20 yields ".../requests/list?page=2&per_page=20". The
     * ints pass through %s as their plain decimal text.
     */
    private static final String ORDER_LIST =  SERVER + "/sdkmobile/requests/list?page=%2$s&per_page=%3$s";
    private static final String CREATE_ORDER = SERVER + "/sdkmobile/requests/create";
    private static final String REPLY_ORDER = SERVER + "/sdkmobile/requests/update";
    private static final String SEARCH_ORDER = SERVER + "/sdkmobile/requests/search?query=%2$s";
    /**
     * Takes four format arguments in this order: host, ticket id, page, and page size.
     */
    private static final String REPLY_DETAIL_LIST = SERVER + "/sdkmobile/requests/comments?ticket_id=%2$s&page=%3$s&per_page=%4$s";
    private static final String ORDER_CATEGORIES = SERVER + "/sdkmobile/categories/list?page=%2$s&per_page=%3$s";
    private static final String ORDER_FORUMS = SERVER + "/sdkmobile/forums/list?page=%2$s&per_page=%3$s";
    private static final String ORDER_FORUMS_WITH_ID = SERVER + "/sdkmobile/categories/forums?category_id=%2$s&page=%3$s&per_page=%4$s";
    private static final String ORDER_POSTS_WITH_ID = SERVER + "/sdkmobile/forums/posts?forum_id=%2$s&page=%3$s&per_page=%4$s";
    private static final String POSTS_LIST = SERVER + "/sdkmobile/posts/list?page=%2$s&per_page=%3$s";
    private static final String POST_DETAIL = SERVER + "/sdkmobile/posts/view?post_id=%2$s";
    private static final String UPLOAD_ATTACHMENT = SERVER + "/sdkmobile/attachments/create?version=2";
    private static final String DOUCUMENT_SEARCH = SERVER + "/sdkmobile/posts/search?query=%2$s";
    /**
     * These three templates end in "?", so query text can follow directly without a separator.
     */
    private static final String SAVE_TOKEN = SERVER + "/sdkmobile/init/EndUserSaveToken?";
    private static final String DELETE_TOKEN = SERVER + "/sdkmobile/init/EndUserDelToken?";
    private static final String USER_CUSTOMER_FIELD = SERVER + "/sdkmobile/ticketFields/active?";
    private static final String ORDER_ATTRIBUTE = SERVER + "/sdkmobile/requests/view?ticket_id=%2$s";
    private static String INIT_TICKET_USER = SERVER + "/sdkmobile/init/verify";
    private static String INIT_IM_USER = SERVER + "/sdkmobile/init/ImUser";
    private static String CHAT_UPLOAD_ATTACHMENT = SERVER + "/sdkmobile/kchat/upload?version=3";
    /**
     * This constant has no placeholder and is not formatted here; it is an absolute base used as
     * it stands.
     */
    public static final String CHAT_API = "https://sdk-chat.helpdesk.example";

    /**
     * Uses the chat upload template, which is separate from the ticket attachment template built
     * by uploadAttachment.
     */
    public static String getUploadAttachmentAPI(Context context){
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(CHAT_UPLOAD_ATTACHMENT, userInfo.getHelpAddress());
    }

    /**
     * 初始化用户
     * @param context
     * @return
     */
    public static String getInitTicketUserApi(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // The help address is read fresh from preferences each time, with no caching in this
        // class.
        return String.format(INIT_TICKET_USER, userInfo.getHelpAddress());
    }

    /**
     * 获取IM  即时通讯的的信息
     * @param context
     * @return
     */
    public static String getInitIMUserApi(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(INIT_IM_USER, userInfo.getHelpAddress());
    }

    public static final String getOrderAttribute(Context context, String ticket_id) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // ticket_id is inserted as given, with no encoding applied here.
        return String.format(ORDER_ATTRIBUTE, userInfo.getHelpAddress(), ticket_id);
    }

    /**
     * 获取自定义字段
     * @param context
     * @return
     */
    public static final String getCustomerField(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // The result is the template ending in "?" plus the communal parameters.
        // NetCloud.getCustomField then appends "appid=" and the app id after that.
        return String.format(USER_CUSTOMER_FIELD, userInfo.getHelpAddress()) + HttpRequestParams.getCommunalParams(context);
    }

    public static String saveToken(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // No parameters are appended here, so the URL ends at "?" and the data travels in the POST
        // body that NetCloud.savePushToken builds.
        return String.format(SAVE_TOKEN, userInfo.getHelpAddress());
    }

    public static String deleteToken(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(DELETE_TOKEN, userInfo.getHelpAddress()) + HttpRequestParams.getCommunalParams(context);
    }

    public static String getSearchDocument(String query, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // query is inserted unchanged; HttpRequest encodes the search key before calling this.
        return String.format(DOUCUMENT_SEARCH, userInfo.getHelpAddress(), query);
    }

    public static String getOrderList(Context context, int nextpage, int pagesize) {

        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // Arguments fill %2$s and %3$s in the order page, then page size. Note that context comes
        // first here, but last in getOrderReplyDetail.
        return String.format(ORDER_LIST, userInfo.getHelpAddress(), nextpage, pagesize);
    }

    public static String createOrder(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(CREATE_ORDER, userInfo.getHelpAddress());
    }

    public static String replyOrder(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(REPLY_ORDER, userInfo.getHelpAddress());
    }

    public static String searchOrder(String query,Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // query is inserted as given, so any URL encoding has to happen before this call.
        return String.format(SEARCH_ORDER, userInfo.getHelpAddress(),query);
    }

    public static String getOrderReplyDetail(String orderId,int page,int perpage,Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // orderId becomes the ticket_id value, and page and perpage follow it, so the argument
        // order must match the template.
        return String.format(REPLY_DETAIL_LIST, userInfo.getHelpAddress(), orderId, page, perpage);
    }

    public static String getOrderCategoriesList(Context context, int page,int perpage) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(ORDER_CATEGORIES, userInfo.getHelpAddress(), page, perpage);
    }

    public static String getOrderForumsList(Context context, int page, int perpage) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(ORDER_FORUMS, userInfo.getHelpAddress(), page, perpage);
    }

    public static String getOrderForumsById(String category_id, int page, int perpage, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // category_id fills %2$s, ahead of the paging values.
        return String.format(ORDER_FORUMS_WITH_ID, userInfo.getHelpAddress(), category_id, page, perpage);
    }

    public static String getOrderPostById(String forum_id, int page,int perpage,Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // forum_id fills %2$s, ahead of the paging values.
        return String.format(ORDER_POSTS_WITH_ID, userInfo.getHelpAddress(), forum_id, page, perpage);
    }

    public static String getAllPostsList(Context context, int page,int perpage) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return String.format(POSTS_LIST, userInfo.getHelpAddress(), page, perpage);
    }

    public static String getPostDetail(String post_id,Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // post_id is the only argument after the host.
        return String.format(POST_DETAIL, userInfo.getHelpAddress(),post_id);
    }

    public static String uploadAttachment(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // The version value is fixed inside the template, so it takes only the host argument.
        return String.format(UPLOAD_ATTACHMENT, userInfo.getHelpAddress());
    }

}
