/*
 * Runs an AliPay payment for a prepared order string off the calling thread and reports the
 * outcome as tips. getPay starts a thread that calls AliPay.pay, then posts the returned string to
 * MyHandler under RQF_PAY. The handler parses it with Result and maps the result code to a success
 * tip, a failure tip or an alert.
 */
package com.zalvoria.app_teacher.pages.organ.mine.alipay_util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.misc.Tips;

public class AliPayUtil {


    private Activity mActivity;
    private MyHandler myHandler;
    private String mOrderInfo;

    public AliPayUtil(Activity activity, String orderInfo){
        this.mActivity = activity;
        this.mOrderInfo = orderInfo;
        // A Handler made with no arguments binds to the Looper of the constructing thread, so this
        // object must be built on a thread that has one, such as the main thread.
        myHandler = new MyHandler();
    }

    public void getPay(){


        try {

            new Thread()
            {
                public void run() {
                    // 构造AliPay对象，需要传入Activity与Handler的实例
                    AliPay alipay = new AliPay(mActivity, myHandler);

                    // 调用pay方法，传入订单信息支付，支付结果在myHandler里处理
                    String result = alipay.pay(mOrderInfo);

                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    myHandler.sendMessage(msg);

                };
            }.start();

        } catch (Throwable ex) {
            // Catches only failures in creating or starting the thread; exceptions thrown inside
            // run are not caught here.
            AppUtil.print(ex);
        }
    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);

            switch (msg.what) {
                case RQF_PAY:
                    // Code 9000 shows the success tip; 8000, 4000, 6001 and 6002 show the failure
                    // tip, so a result of 6001 shows the failure tip; any other code shows the
                    // alert.
                    if (result.getResultCode() == 9000) {
                        Tips.showTips("支付成功");
                    }
                    else if(result.getResultCode() == 8000
                            || result.getResultCode() == 4000
                            || result.getResultCode() == 6001
                            || result.getResultCode() == 6002) {
                        Tips.showTips("支付失败");
                    } else {
                        Tips.showAlert("未知错误：支付失败，如有疑问，请拨打客服热线400-000-0000");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The message code that the worker thread sets and the handler checks; other message codes are
     * ignored.
     */
    private static final int RQF_PAY = 1;

}
