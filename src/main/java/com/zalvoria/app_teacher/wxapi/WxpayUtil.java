/*
 * Starts a WeChat payment from order fields that the server returned in a DataResult's detailinfo.
 * The constructor registers the app id with the SDK. beginToPay checks that the client is
 * installed and supports the API, alerting the user otherwise, and only then builds a PayReq from
 * the same fields and sends it.
 */
package com.zalvoria.app_teacher.wxapi;

import android.app.Activity;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxpayUtil {

    private IWXAPI mWxApi;
    private DataResult mResult;

    public WxpayUtil(Activity ctx, DataResult result) {
        mResult = result;
        mWxApi = WXAPIFactory.createWXAPI(ctx, result.detailinfo.getString("appid"));
        mWxApi.registerApp(result.detailinfo.getString("appid"));
    }

    public void beginToPay() {
        // The && skips the support check when the client is missing, so the user sees a single
        // alert.
        if (isWXAppInstalled(mWxApi) && isWXAppSupport(mWxApi)) {
            wxpay(mResult);
        }
    }


    private void wxpay(DataResult result) {
        PayReq req = new PayReq();
        // Each field is read by its lowercase key and copied unchanged into the request, which
        // sendReq hands to the installed client.
        req.appId = result.detailinfo.getString("appid");
        req.partnerId = result.detailinfo.getString("partnerid");
        req.prepayId = result.detailinfo.getString("prepayid");
        req.nonceStr = result.detailinfo.getString("noncestr");
        req.timeStamp = result.detailinfo.getString("timestamp");
        req.packageValue = result.detailinfo.getString("package");
        req.sign = result.detailinfo.getString("sign");
        mWxApi.sendReq(req);
    }

    /**
     * 是否安装客户端,未安装时提示
     *
     * @param api IWXAPI
     *
     * @return true or false
     */
    private boolean isWXAppInstalled(IWXAPI api) {
        boolean sIsWXAppInstalled = api.isWXAppInstalled();
        if (!sIsWXAppInstalled) {
            Tips.showAlert("您没有安装微信客户端");
        }
        return sIsWXAppInstalled;
    }

    /**
     * 是否支持微信公共平台,如果不支持且已安装则提示
     *
     * @param api IWXAPI
     *
     * @return true or false
     */
    private boolean isWXAppSupport(IWXAPI api) {
        boolean isWXAppSupportAPI = api.isWXAppSupportAPI();
        // Alerts only when the client is installed, so a missing client is reported once, by
        // isWXAppInstalled.
        if (!isWXAppSupportAPI && api.isWXAppInstalled()) {
            Tips.showAlert("您的微信客户端不支持微信公共平台,可能因为微信版本过低");
        }
        return isWXAppSupportAPI;
    }



}
