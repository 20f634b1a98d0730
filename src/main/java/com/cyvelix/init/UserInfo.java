package com.cyvelix.init;

/**
 * 接入方提供的用户信息。helpAddress 为 "host[:port]"，请求时拼接在 "https://" 之后。
 */
public class UserInfo {
    public String name;
    private String email;
    private String phone;
    private String appId;
    private String helpAddress;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }
}
