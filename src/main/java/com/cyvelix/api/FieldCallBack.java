/*
 * Success delivers the TicketField list; failure delivers only a message string.
 */
package com.cyvelix.api;

import com.cyvelix.model.TicketField;

import java.util.List;

/**
 * 自定义字段请求的结果回调
 */
public interface FieldCallBack {
    void success(List<TicketField> ticketFields);

    void failure(String result);
}
