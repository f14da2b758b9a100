/*
 * Robolectric tests drive MainActivity the way the Unity game does and check only what is visible
 * from outside: requested permissions, toasts, files, broadcasts, started activities, and the
 * lines the UnityPlayer stub logs under the "Unity" tag. setUp gives each test a fresh activity
 * that was launched from the manifest and then passed through Init. Private methods that the
 * engine reaches through JNI are called by reflection. Payment tests read the SDK order id back
 * from the "PaintTV" log. tearDown resets the TVPayment stub's static state, because static fields
 * outlive each test instance.
 */
package com.cytarex.painttv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.xmxgame.pay.TVPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the four permissions the first launch is expected to request. They are compared as
     * sets, so the request order does not matter.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MainActivity activity;

    //像 Android 一样从启动 intent 打开，像游戏一样 Init
    private MainActivity launch() throws Exception {
        MainActivity main = UnityHostExample.launch();
        // The second argument becomes the prefix of every expected game message, because the stub
        // logs gameObject + "." + method, e.g. "Game.AndroidLog(...)".
        main.Init("painttv", "Game");
        return main;
    }

    //引擎经 JNI 调用私有方法
    private Object call(String name, Class<?> type, Object arg) throws Exception {
        // getDeclaredMethod needs the exact parameter type, so a String parameter must be passed
        // as String.class.
        Method method = MainActivity.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        // invoke returns primitives boxed, so a boolean result comes back as Boolean, which the
        // assertEquals(true, ...) checks rely on. Because arg is statically Object, a null arg is
        // still passed as the single argument.
        return method.invoke(activity, arg);
    }

    private List<String> unity() {
        List<String> lines = new ArrayList<>();
        // Collects the stub's messages in the order they were sent. Tests use get(0) and isEmpty
        // on this list, so they rely on launch and Init sending nothing to the game.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) lines.add(item.msg);
        return lines;
    }

    @Before
    public void setUp() throws Exception {
        activity = launch();
    }

    @After
    public void tearDown() {
        // appId goes back to null so that paymentWithoutInitFails sees an uninitialised SDK.
        // orderCount is not reset, but ids are read from the log, so that does not matter.
        TVPayment.init(null, null, null);
        // Restores the stub's default outcome of 12.
        TVPayment.setNextStatus(12);
    }

    @Test
    public void startAsksOnlyForMissingPermissions() throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission request is expected to use request code 10.
        assertEquals(10, request.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(request.requestedPermissions)));

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // After all four permissions are granted, a second launch must request nothing, which
        // means only missing permissions are asked for.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void copyThenReadClipboard() {
        activity.CopyStr("画一只猫");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The text read back must equal the text that was copied.
        assertEquals("画一只猫", activity.GetCopyStr());
    }

    @Test
    public void emptyClipboardGivesNullAndLogs() {
        assertNull(activity.GetCopyStr());
        // With nothing copied, the call returns null and reports the error to the game rather than
        // throwing.
        assertTrue(unity().get(0).startsWith("Game.AndroidLog(获取粘贴板数据异常"));
    }

    @Test
    public void savePictureWritesJpegToastsAndScans() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Produces PNG bytes of a 32x16 bitmap. The test then checks the size after the file is
        // decoded back.
        Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.SavePicture("pic", png.toByteArray());

        // The name "pic" is expected to become DCIM/pic.jpg under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(32, saved.getWidth());
        assertEquals(16, saved.getHeight());
        assertEquals("图片路径:" + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The media scanner broadcast is expected to be the first broadcast, carrying a file URI
        // for the saved picture.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void paymentReportsStatusWithOrderId() {
        activity.InitShaFaPay("app", "key");
        // Each stub outcome pairs with a reported code: 12 (failed) gives "2", 11 (paid) gives
        // "1", and -1 (cancelled) gives "3".
        int[] statuses = {12, 11, -1};
        String[] codes = {"2", "1", "3"};
        for (int i = 0; i < statuses.length; i++) {
            TVPayment.setNextStatus(statuses[i]);
            activity.OpenPayActivity("o" + i, "p1", "画笔", "一套画笔", 6.0f, "");
            List<ShadowLog.LogItem> created = ShadowLog.getLogsForTag("PaintTV");
            // The creation line is taken second from the end, and its fixed prefix is stripped.
            // With appId "app", the id looks like "app-<millis>-<count>".
            String id = created.get(created.size() - 2).msg.substring("订单创建成功 ".length());
            List<String> lines = unity();
            // The code is joined directly to the id, e.g. for i=1 the expected line is
            // "Game.ShaFa_ReceivePayInfo(1app-...)".
            assertEquals("Game.ShaFa_ReceivePayInfo(" + codes[i] + id + ")", lines.get(lines.size() - 1));
        }
    }

    @Test
    public void paymentWithoutInitFails() {
        // No InitShaFaPay is called and tearDown cleared appId, so the stub answers 2 (order
        // creation failed).
        activity.OpenPayActivity("o9", "p1", "画笔", "一套画笔", 6.0f, "");
        assertEquals("订单信息请求出错", ShadowToast.getTextOfLatestToast());
        // Without an SDK id, the game's own order number follows code 0, giving "0o9".
        assertEquals(Arrays.asList("Game.ShaFa_ReceivePayInfo(0o9)"), unity());
    }

    @Test
    public void otherPayAppResultOnlyForRequestZero() {
        Intent data = new Intent().putExtra("Out_trade_no", "o7").putExtra("back", 5);
        // A result for request code 1 must produce no game message.
        activity.onActivityResult(1, Activity.RESULT_OK, data);
        assertTrue(unity().isEmpty());
        activity.onActivityResult(0, Activity.RESULT_OK, data);
        // For request code 0, the back extra 5 and the Out_trade_no o7 are expected as "25&o7".
        assertEquals(Arrays.asList("Game.DB_ReceivePayInfo(25&o7)"), unity());
    }

    @Test
    public void checkAppInstalledIgnoresCase() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.App";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // The package is installed as "com.other.App", so a match on "COM.OTHER.APP" shows that
        // the lookup ignores case.
        assertEquals(true, call("CheckAppInstalled", String.class, "COM.OTHER.APP"));
        assertEquals(false, call("CheckAppInstalled", String.class, "com.none"));
        // An empty name must give false, not an error.
        assertEquals(false, call("CheckAppInstalled", String.class, ""));
    }

    @Test
    public void openSchemeStartsViewOrLogs() throws Exception {
        call("OpenScheme", String.class, "painttv://open");
        // A VIEW intent carrying the scheme URI is expected to be started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("painttv://open"), started.getData());
        assertEquals("正在打开第三方应用", ShadowToast.getTextOfLatestToast());

        // Passing null must not throw out of the call. Instead, an error line is sent to the game.
        call("OpenScheme", String.class, (Object) null);
        assertTrue(unity().get(0).startsWith("Game.AndroidLog(打开第三方应用异常"));
    }
}
