/*
 * Builds absolute resource URLs by appending a model object's id, or a reset token, to fixed base
 * paths. Attachments live on a different host from the rest.
 */
package com.siemens.siara;

import com.siemens.siara.model.Asset;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.User;

/**
 * URLs of resources on the web application.
 */
public class ApiUrls {

    public static String userUrl(User user) {
        return "https://portal.example/api/v1/users/" + user.getId();
    }

    public static String resetPasswordUrl(String resetToken) {
        // The token is appended as given, under a page path rather than the API path.
        return "https://portal.example/resetpassword/" + resetToken;
    }

    public static String requestUrl(Request request) {
        return "https://portal.example/api/v1/requests/" + request.getId();
    }

    public static String assetUrl(Asset asset) {
        return "https://portal.example/api/v1/assets/" + asset.getId();
    }

    public static String attachmentUrl(Attachment attachment) {
        return "https://fieldservice.example/api/v1/attachments/" + attachment.getId();
    }
}
