// 替身：电视盒子支付 SDK TVPayment（计费服务不在本项目中），总是回答未支付。
// 未初始化或 appId 为空：2（订单创建失败）；否则给订单一个新的订单号，报 1（创建成功），再报 12（支付失败）。
// 只有测试自己调用 setNextStatus 才能让之后的订单以 11（支付成功）或 -1（取消）结束。
package com.xmxgame.pay;

import android.app.Activity;

public class TVPayment {
    public interface Callback {
        void onStatusChanged(int status, PayInfo info);
    }

    private static String appId;
    private static int orderCount;
    private static int nextStatus = 12;

    public static void init(Activity activity, String appId, String appKey) {
        TVPayment.appId = appId;
    }

    public static void create(PayInfo info, Callback callback) {
        if (appId == null || appId.isEmpty()) {
            callback.onStatusChanged(2, info);
            return;
        }
        info.callbackOrderID = appId + "-" + System.currentTimeMillis() + "-" + (++orderCount);
        callback.onStatusChanged(1, info);
        callback.onStatusChanged(nextStatus, info);
    }

    /** 仅供测试：之后订单的结果（11 支付成功，-1 取消，12 支付失败）。 */
    public static void setNextStatus(int status) {
        nextStatus = status;
    }
}
