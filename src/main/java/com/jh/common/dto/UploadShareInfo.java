package com.jh.common.dto;

/**
 * A share reported to the share service (SNS ShareSV/ShareURL); the field names are the service's
 * JSON names.
 */
public class UploadShareInfo {

    /**
     * Names match the service's JSON keys; renaming a field changes the request.
     */
    private String AppId;
    private String ShareTo;
    private String UserId;
    private String Url;
    private String LocationId;
    private String Content;

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setShareTo(String shareTo) {
        ShareTo = shareTo;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    /**
     * Only Url and Content can be read back.
     */
    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setLocationId(String locationId) {
        LocationId = locationId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
