// 替身：Unity 引擎的 UnityPlayerActivity（引擎本身不在本项目中），只是一个普通 Activity。
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
