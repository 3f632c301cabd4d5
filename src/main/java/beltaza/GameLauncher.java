/*
 * Posts the game key and orientation on the event bus under the game activity name; a null or
 * non-numeric orientation is left out of the Bundle.
 */
package beltaza;

import android.content.Context;
import android.os.Bundle;

/**
 * 游戏启动器
 */
public class GameLauncher {
    public static void launchGame(Context context, String gameKey, String orientation) {
        Bundle bundle = new Bundle();
        bundle.putString("gamekey", gameKey);
        try {
            bundle.putInt("orientation", Integer.parseInt(orientation));
        } catch(Exception e) {
            //invalid param
        }
        EventBusHolder.post("com.qihoo.appstore.cocosplay.GameActivity", bundle);
    }

}
