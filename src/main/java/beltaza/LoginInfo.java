package beltaza;

import android.os.Bundle;
import android.text.TextUtils;

public class LoginInfo {
    /**
     * 账号
     */
    public String account;

    public String qid;

    /**
     * 登录凭证
     */
    public String credential;

    /**
     * 用户名
     */
    public String username;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 头像url
     */
    public String avatarUrl;

    /**
     * 是否有头像
     */
    public boolean avatarFlag;

    /**
     * 登录邮箱
     */
    public String loginEmail;

    public String secPhoneNumber;

    public String secEmail;

    public String q;

    public String t;

    public boolean fromBundle(Bundle params) {
        if (params == null)
            return false;

        account = params.getString("KEY_LOGININFO_ACCOUNT");
        qid = params.getString("KEY_LOGININFO_QID");

        q = params.getString("KEY_LOGININFO_Q");
        t = params.getString("KEY_LOGININFO_T");
        // "Q=<q>;T=<t>", e.g. q "a", t "b" gives "Q=a;T=b"; a missing q or t is appended as
        // the text "null". With neither q nor t present there is no credential.
        credential = (TextUtils.isEmpty(q) && TextUtils.isEmpty(t)) ? null : buildCredential(q, t);

        username = params.getString("KEY_LOGININFO_USERNAME");
        loginEmail = params.getString("KEY_LOGININFO_LOGINEMAIL");
        nickname = params.getString("KEY_LOGININFO_NICKNAME");
        avatarUrl = params.getString("KEY_LOGININFO_AVATORURL");
        // Only the exact string "true" sets the flag; null or "TRUE" gives false.
        avatarFlag = "true".equals(params.getString("KEY_LOGININFO_AVATOFLAG")) ? true : false;
        secPhoneNumber = params.getString("KEY_LOGININFO_SECPHONENUMBER");
        secEmail = params.getString("KEY_LOGININFO_SECEMAIL");

        // Without a qid and without q or t there is no login data.
        if (TextUtils.isEmpty(qid) && TextUtils.isEmpty(credential)) {
            return false;
        }
        return true;
    }

    private static String buildCredential(String q, String t) {
        StringBuilder sb = new StringBuilder();
        sb.append("Q");
        sb.append('=');
        sb.append(q);
        sb.append(';');
        sb.append('T');
        sb.append('=');
        sb.append(t);
        return sb.toString();
    }
}
