/*
 * Derives login state on demand from a configuration Bundle and passes login results on to
 * listeners. isLoggedIn is true exactly when getLoginInfo can build a LoginInfo. The singleton,
 * created on first access to the holder class, is the ResultCallback2 that receives results.
 */
package beltaza;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LoginManager implements ResultCallback2 {
    private LoginManager(){}

    public static LoginManager getInstance(){
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static LoginManager instance = new LoginManager();
    }
    public static boolean isLoggedIn(){
        return getLoginInfo() != null;
    }

    /**
     * Returns null when the provider gives no Bundle or when LoginInfo.fromBundle rejects it.
     */
    public static LoginInfo getLoginInfo(){
        Bundle bundle = new Bundle();
        bundle = ConfigProviderHolder.getConfig(bundle);
        if(bundle == null){
            return null;
        }
        LoginInfo loginInfo = new LoginInfo();
        if(loginInfo.fromBundle(bundle)){
            return loginInfo;
        }
        return null;
    }


    /**
     * 登录结果返回
     */
    @Override
    public void onResult(Bundle bundle) {
        // A missing isLogined reads as false, so listeners are told logged-out.
        boolean logged = bundle.getBoolean("isLogined");
        for (LoginListener listener : listeners) {
            if (listener != null)
                listener.onLoginChanged(logged);
        }
    }

    public interface LoginListener{
        void onLoginChanged(Boolean logined);
    }

    final List<LoginListener> listeners = new ArrayList<>();
}
