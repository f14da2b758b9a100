// 替身：电视盒子支付 SDK 的订单 PayInfo（计费服务不在本项目中），只有 MainActivity 调用的成员。
package com.xmxgame.pay;

import org.json.JSONObject;

public class PayInfo {
    private JSONObject customData;
    private String name;
    private int quantity;
    private float price;
    private String extras;
    String callbackOrderID;

    public void setCustomData(JSONObject customData) { this.customData = customData; }
    public JSONObject getCustomData() { return customData; }
    public void setName(String name) { this.name = name; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setPrice(float price) { this.price = price; }
    public void setExtras(String extras) { this.extras = extras; }
    public String getCallbackOrderID() { return callbackOrderID; }
}
