package beltaza;

import android.content.Context;

public class ModuleConfig {
    public static boolean debugMode = false;
    public static boolean silentMode = false;

    /**
     * 全局模式设置接口，必须在模块使用前调用
     * @param context 必须的Context
     * @param b debugMode
     * @param b1 silentMode
     */
    public static void setMode(Context context, boolean b, boolean b1){
        // These are plain static fields. context is not stored.
        debugMode = b;
        silentMode = b1;
    }

    /**
     * 注册imageloader
     * @param imageLoader imageLoader接口
     */
    public static void registerListener(ImageLoader imageLoader){
        ImageLoaderHolder.setImageLoader(imageLoader);
    }
}
