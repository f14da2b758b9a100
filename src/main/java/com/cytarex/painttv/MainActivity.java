/*
 * Bridges a Unity game to Android services. It stores the Unity object name passed to Init, then
 * serves calls that copy and read clipboard text, save an image to DCIM as a JPEG, check for or
 * open other apps, and start TV payments. Results and logs go back to Unity through
 * UnityPlayer.UnitySendMessage, addressed to that object name, so until Init runs those messages
 * carry an empty target name. Startup only fetches the clipboard service and asks for any location
 * and storage permissions not yet granted. Payment outcomes arrive either through the TVPayment
 * callback or through onActivityResult.
 */
package com.cytarex.painttv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xmxgame.pay.PayInfo;
import com.xmxgame.pay.TVPayment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Unity method name that UnityLog sends log text to, on the game object set by Init.
     */
    private static final String UnityLogMethod="AndroidLog";
    /**
     * Request code that ties the permission request in checkPermission to the case handled in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION=10;
    private String appScheme="";
    private String unityGameObjectName="";
    /**
     * Set in onCreate, so CopyStr and GetCopyStr must not run before onCreate.
     */
    private ClipboardManager mClipboardManager;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //剪切板
        mClipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //检查权限
        checkPermission();
    }

    //检查权限
    private void checkPermission(){
        // Runtime permission requests exist only from API 23 on; below that nothing is asked here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            List<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Only permissions not yet granted are collected. For example, with storage already
            // allowed but both location permissions missing, mCount is 2 and a two-element array
            // is requested; with all granted, no dialog is shown.
            int mCount = permissions.size();
            if (mCount != 0) {
                requestPermissions(permissions.toArray(new String[mCount]),REQUEST_PERMISSION);
            }
        }
    }
    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                Boolean have = true;
                // A missing entry in grantResults counts as a denial, so an empty array after an
                // interrupted request never reads as granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults.length <= i) {
                        have = false;
                        break;
                    }
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        have = false;
                    }
                }
                break;
            }
        }
    }



    //============================UnityMethod
    //检查是否安装了应用
    private boolean CheckAppInstalled(String packageName){
        try {
            // Null or empty names return false without querying the package manager.
            if(packageName == null || packageName.isEmpty()) return false;
            final PackageManager packageManager = getPackageManager();// 获取packagemanager
            // Flag 0 asks for basic package info only. The list is scanned in order and names
            // compare case-insensitively, so "Com.Example.App" matches "com.example.app".
            List<PackageInfo> apps=packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if(apps == null || apps.isEmpty()) return false;
            for (int i=0;i<apps.size();i++) {
                if(packageName.equalsIgnoreCase(apps.get(i).packageName)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //支付回调
        //判断requestCode等于开始设置的0，resultCode等于结束设置的返回值-1
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //获取意图中Bundle对象
            Bundle bundle = data.getExtras();
            // Only request code 0 with RESULT_OK reaches here. The reply to Unity is "2", the back
            // value, "&" and the order number, so back 1 and order "A7" give "21&A7".
            String out_trade_no=bundle.getString("Out_trade_no");
            int back=bundle.getInt("back");
            UnityPlayer.UnitySendMessage(unityGameObjectName, "DB_ReceivePayInfo", "2"+back+"&"+out_trade_no);
        }
    }

    /**
     * Must be called before anything that messages Unity, since every UnitySendMessage here
     * targets unityGameObjectName.
     */
    public void Init(String Scheme,String GameObjectName){
        appScheme=Scheme;
        unityGameObjectName=GameObjectName;
    }

    //打开第三方应用协议
    private void OpenScheme(String uriString) {
        try {
            Intent intent;
            // Any URI the system can route to a viewer works. If no activity handles it,
            // startActivity throws, the toast is skipped and the exception text goes to Unity's
            // log method.
            Uri uri = Uri.parse(uriString);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            ShowToastTip("正在打开第三方应用",false);
        } catch (Exception e) {
            UnityLog("打开第三方应用异常->" + e.toString());
        }
    }

    //保存图片
    public void SavePicture(String fileName, byte[] inputBuffer){
        // Writes into DCIM at the root of external storage and creates only that one directory if
        // it is absent. This relies on the write permission asked for in checkPermission.
        File appDir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        if (!appDir.exists()) {//检测目录是否存在，不存在就创建
            appDir.mkdir();
        }
        // ".jpg" is always appended, so a name "photo" becomes DCIM/photo.jpg, and an existing
        // file of that name is overwritten.
        String nFileName = fileName + ".jpg";
        File file=new File(appDir, nFileName);
        // The bytes may be in any format BitmapFactory can decode; they are re-encoded as JPEG at
        // quality 100.
        Bitmap mTextBmp = BitmapFactory.decodeByteArray(inputBuffer, 0, inputBuffer.length);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            mTextBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            ShowToastTip("图片路径:"+file.getAbsolutePath(),true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ShowToastTip("存储图片异常",false);
        } catch (IOException e) {
            e.printStackTrace();
            ShowToastTip("存储图片异常",false);
        }
        // The media scan broadcast lets gallery apps list the new file.
        MainActivity.this.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
    }



    //复制文字
    public void CopyStr(String str)
    {
        try{
            //参数一：label:复制数据的标签,这个标签可以是任意字符串,常量就是ClipData.newPlainText("copy", text)中的"copy"
            //参数二：需要复制到剪切板中的内容
            ClipData clipDataText=ClipData.newPlainText("copy",str);
            // The clip replaces whatever was on the clipboard; failures are logged to Unity and
            // shown as a toast.
            mClipboardManager.setPrimaryClip(clipDataText);
            ShowToastTip("复制成功",false);
        }catch (Exception e){
            UnityLog("复制异常->"+e.toString());
            ShowToastTip("复制失败",false);
        }
    }

    //读取文字
    public String GetCopyStr()
    {
        try{
            // Only the first item is read. A missing clip, or a null from getText for a non-text
            // item, throws here; it is logged to Unity and the method returns null, as it does for
            // an empty clip.
            ClipData clipData = mClipboardManager.getPrimaryClip();
            if (clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence str = item.getText();
                return str.toString();
            }
        }catch (Exception e){
            UnityLog("获取粘贴板数据异常->"+e.toString());
        }
        return null;
    }

    //沙发盒子支付,初始化配置
    public void InitShaFaPay(String appId,String appKey) {
        // Passes the app id and key to TVPayment, with this activity as context.
        TVPayment.init(MainActivity.this, appId, appKey);
    }


    /**
     * 创建订单
     * out_trade_no:外部订单号
     * pid:商品id
     * name:商品名
     * pdesc:商品描述
     * price:价格
     * extras:App端自定义数据
     */
    public void OpenPayActivity(String out_trade_no,String pid,String name, String pdesc, float price, String extras) {
        PayInfo info = new PayInfo();
        // The order number, description and product id travel as custom data so the callback can
        // read the order back. A JSONException here only prints a stack trace, and the order is
        // still created.
        JSONObject object=new JSONObject();
        try {
            object.put("order",out_trade_no);
            object.put("pdesc",pdesc);
            object.put("pid",pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.setCustomData(object);
        info.setName(name);
        // Each order is for a quantity of exactly one at the given price.
        info.setQuantity(1);
        info.setPrice(price);
        info.setExtras(extras);
        TVPayment.create(info, new TVPayment.Callback() {
            /**
             * 订单状态的回调。
             * @param status 订单状态  1:订单创建成功 -1:订单取消 2:订单创建失败 11:支付成功  12:支付失败
             * @param info 订单数据
             */
            @Override
            public void onStatusChanged(int status, PayInfo info) {
                // Each outcome becomes a one-digit code before an id, sent to the Unity method
                // ShaFa_ReceivePayInfo: 0 creation failed, 1 paid, 2 payment failed, 3 cancelled;
                // status 1 is only logged. For example, a payment success with callback order id
                // "X9" sends "1X9".
                switch (status) {
                    case 1:
                        Log.d("PaintTV","订单创建成功 "+ info.getCallbackOrderID());
                        break;
                    case 2:
                        Log.d("PaintTV","订单创建失败");
                        ShowToastTip("订单信息请求出错",false);
                        try {
                            // The failure message uses the order number stored in custom data, not
                            // the callback id; if it can't be read, "0&" is sent.
                            UnityPlayer.UnitySendMessage(unityGameObjectName, "ShaFa_ReceivePayInfo", "0"+info.getCustomData().getString("order"));
                        } catch (JSONException e) {
                            UnityPlayer.UnitySendMessage(unityGameObjectName, "ShaFa_ReceivePayInfo", "0&");
                        }
                        break;
                    case 11:
                        Log.d("PaintTV","支付成功 订单号"+info.getCallbackOrderID());
                        UnityPlayer.UnitySendMessage(unityGameObjectName, "ShaFa_ReceivePayInfo", "1"+info.getCallbackOrderID());
                        break;
                    case 12:
                        Log.d("PaintTV","支付失败 订单号 "+info.getCallbackOrderID());
                        UnityPlayer.UnitySendMessage(unityGameObjectName, "ShaFa_ReceivePayInfo", "2"+info.getCallbackOrderID());
                        break;
                    case -1:
                        Log.d("PaintTV","订单取消: 订单号 "+info.getCallbackOrderID());
                        UnityPlayer.UnitySendMessage(unityGameObjectName, "ShaFa_ReceivePayInfo", "3"+info.getCallbackOrderID());
                        break;
                }
            }
        });
    }


    /**
     * 弹框提示
     * @param tipStr Tip
     */
    public void ShowToastTip(String tipStr,boolean LongShort){
        // true selects Toast.LENGTH_LONG and false LENGTH_SHORT, both shown through the
        // application context.
        if(LongShort)
            Toast.makeText(getApplicationContext(), tipStr, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getApplicationContext(), tipStr, Toast.LENGTH_SHORT).show();
    }


    /*打日志*/
    private void UnityLog(String str){
        // Log text goes to Unity's AndroidLog method on the object from Init rather than to
        // logcat.
        SendMessage(UnityLogMethod,str);
    }
    /*发消息*/
    private void SendMessage(String SFunName,String SMessage){
        UnityPlayer.UnitySendMessage(unityGameObjectName, SFunName, SMessage);
    }
}
