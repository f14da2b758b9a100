/*
 * Runs MainActivity the way the Unity game would and prints the results instead of asserting them.
 * It launches the activity from the manifest and calls Init, then copies and reads the clipboard.
 * It then saves a PNG, starts a payment with the stub SDK, and finally prints every "Unity" log
 * line. MainActivityTest reuses launch so that both start the activity the same way.
 */
package com.cytarex.painttv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动示例：代替 Unity 游戏脚本的一方（mvn -q test -Dtest=UnityHostExample）。
 * 从清单的启动 intent 启动 MainActivity，像游戏一样调用它，打印回来的结果。
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** 像 Android 一样从清单的启动 intent 打开应用 */
    static MainActivity launch() throws Exception {
        // Asks the package manager for the manifest's launcher intent. If no launcher activity is
        // declared, this is null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by the name in that intent. setup() then takes it through create,
        // start and resume. The cast fails if the launcher is not MainActivity.
        return (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        // With "GameManager", the printed game lines begin "GameManager.".
        activity.Init("painttv", "GameManager");

        activity.CopyStr("你好，画板");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("剪切板: " + activity.GetCopyStr());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.SavePicture("painting", png.toByteArray());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("媒体扫描: " + shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());

        activity.InitShaFaPay("demo-app", "demo-key");
        // Unless setNextStatus was changed, the stub follows creation (1) with its default failure
        // status 12.
        activity.OpenPayActivity("order-001", "p1", "画笔", "一套画笔", 6.0f, "extra");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
    }
}
