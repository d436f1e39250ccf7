package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start command (see README): starts AppActivity under Robolectric, its host here, with the
 * SDK server stand-in running, and prints what the start did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameHost host = new GameHost();
        try {
            System.out.println("AppActivity started; asked for permissions "
                    + Arrays.toString(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals(MIConst.compositeTag) || item.tag.equals("TalkingDataGA")
                        || item.tag.equals("SdkServer") || item.tag.equals(Cocos2dxJavascriptJavaBridge.TAG)) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
        } finally {
            host.stop();
        }
    }
}
