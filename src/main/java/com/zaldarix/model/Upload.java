/*
 * Plain bean for a message attachment. ChatSocket copies its three fields into and out of the
 * upload JSON, and any field missing from a received message is read back as an empty string.
 */
package com.zaldarix.model;

/**
 * 消息附带的文件：名称、地址和类型（扩展名）
 */
public class Upload {
    private String name;
    private String url;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
