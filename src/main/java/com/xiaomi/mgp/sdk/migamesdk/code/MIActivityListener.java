/*
 * Callback set mirroring the host activity's creation, lifecycle, result and state-saving methods,
 * so SDK components can react to them.
 */
package com.xiaomi.mgp.sdk.migamesdk.code;

import android.content.Intent;
import android.os.Bundle;

/**
 * 用于SDK内部回调主activity的onCreate相关函数.
 */
public interface MIActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
