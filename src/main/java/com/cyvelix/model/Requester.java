package com.cyvelix.model;

/**
 * 工单本身的信息
 */
public class Requester {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
