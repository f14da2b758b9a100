// 替身：Unity 引擎的消息桥 UnityPlayer（引擎本身不在本项目中）。
// UnitySendMessage 把游戏对象、方法和消息写一行 Android 日志（tag Unity），以便看到游戏会收到什么。
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
