package com.xh.android.bean;

/**
 * Why a request failed: the error code, the server's business message, a tip for the user and a
 * message set by the caller itself.
 */
public class RequestFailBean {
    private int errorCode;
    private String businessErrorMsg;
    private String tipInfo;
    private String customMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getBusinessErrorMsg() {
        return businessErrorMsg;
    }

    public void setBusinessErrorMsg(String businessErrorMsg) {
        this.businessErrorMsg = businessErrorMsg;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }
}
