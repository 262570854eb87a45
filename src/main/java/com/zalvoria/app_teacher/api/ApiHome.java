/*
 * Posts the home/getProviderHomePage request with only the current user's id and token from
 * UserInfo, encoded by toUriBytes, and returns DataCenter's DataResult.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 首页必要数据
 */
public class ApiHome {

    public static DataResult getProviderHomePage() {
        DataItem post = new DataItem();
        post.setString("userId", UserInfo.getUserId());
        post.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("home/getProviderHomePage", post.toUriBytes());
    }
}
