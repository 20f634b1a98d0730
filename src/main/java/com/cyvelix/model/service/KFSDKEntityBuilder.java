package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;
import com.cyvelix.model.TicketField;
import com.cyvelix.model.UserField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的JSON转换成SDK的实体
 */
public class KFSDKEntityBuilder extends EntityBuilder {

    public static List<TicketField> buildTicketFields(JSONArray array) throws JSONException {
        List<TicketField> list = new ArrayList<TicketField>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TicketField field = new TicketField();
            field.setId(safeGet(object, "id"));
            field.setTitle(object.has("title") ? safeGet(object, "title") : safeGet(object, "name"));
            field.setType(safeGet(object, "type"));
            list.add(field);
        }
        return list;
    }

    public static List<UserField> buildUserFields(JSONArray array) throws JSONException {
        List<UserField> list = new ArrayList<UserField>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            UserField field = new UserField();
            field.setName(safeGet(object, "name"));
            field.setValue(safeGet(object, "value"));
            list.add(field);
        }
        return list;
    }

    public static Comment buildComment(JSONObject object) throws JSONException {
        Comment comment = new Comment();
        comment.setContent(safeGet(object, "content"));
        comment.setCreated_at(safeGet(object, "created_at"));
        comment.setAuthor_name(safeGet(object, "author_name"));
        JSONArray array = safeArray(object, "attachments");
        for (int i = 0; i < array.length(); i++) {
            comment.getList().add(buildAttachment(array.getJSONObject(i)));
        }
        return comment;
    }

    public static Requester buildRequest(JSONObject object) {
        Requester requester = new Requester();
        requester.setStatus(safeGet(object, "status"));
        return requester;
    }

    public static Attachment buildAttachment(JSONObject object) {
        Attachment attachment = new Attachment();
        attachment.setName(safeGet(object, "name"));
        attachment.setToken(safeGet(object, "token"));
        attachment.setContent_url(safeGet(object, "content_url"));
        return attachment;
    }
}
