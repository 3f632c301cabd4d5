/*
 * Holds one installed package's details as filled by the app reader, and exposes it as a
 * selectable media item whose size is the package file length and whose path is the public source
 * directory. toJSONString serializes only a subset of the fields through toJSONObject.
 */
package beltaza;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * App信息
 */
public class AppInfo2 extends AbstractMediaItem implements SelectableItem {
    /**
     * Base64 text of the PNG-encoded icon when icons were requested and could be drawn, otherwise
     * null.
     */
    public String icon;
    public long dataSize;
    /**
     * MD5 hex of each signing certificate, each followed by ';', or null when the package reported
     * no signatures.
     */
    public String signatures;
    public int versionCode;
    public String versionName;
    /**
     * 名/描述
     */
    public String label;
    /**
     * 包名
     */
    public String packageName;
    /**
     * 申请的权限
     */
    public String permissions;
    public String extra;
    /**
     * 最后修改时间
     */
    public long lastModified;
    /**
     * 来源路径
     */
    public String publicSourceDir;
    /**
     * 安装包大小
     */
    public long appSize;
    /**
     * 无服务且无开机自启接收器或桌面小部件
     */
    public boolean noServices;
    /**
     * 来源路径
     */
    public String sourceDir = "";
    /**
     * 数据路径
     */
    public String dataDir;
    public String title;
    public boolean onlyFlash = false;
    /**
     * 是否启用
     */
    public boolean enabled = true;
    /**
     * 0：未知 1：Launcher 2：含特定组件的应用 3：输入法
     */
    public int appType = 0;
    /**
     * 0：非系统应用 1：系统应用 2：已更新的系统应用
     */
    public int systemFlag;
    /**
     * Set to 1 when at least one boot-completed receiver of the package is not explicitly
     * disabled.
     */
    public int autoRunComponent = 0;
    /**
     * Outer class names of the package's boot-completed receivers, with inner-class suffixes cut
     * at '$'.
     */
    public List<String> autoRunClasses = new ArrayList<String>();
    /**
     * 应用未被禁用时为1
     */
    public int appEnabled = 0;
    public boolean hidden = false;
    /**
     * 是否有sdcard数据目录
     */
    public boolean hasSdcardData = false;
    public String sdcardDataPath = null;
    public boolean ignored = false;
    public boolean dataUnsupported;
    /**
     * 是否选中
     */
    private boolean checked;

    /**
     * SD卡标识：安装包位于/mnt或/sdcard下时为0，否则为1
     */
    public int sdcardFlag;

    /**
     * 转为JSON字符串
     *
     * @return String
     */
    @Override
    public String toJSONString() {
        return toJSONObject().toJSONString();
    }

    @Override
    public boolean isSelected() {
        return this.checked;
    }

    @Override
    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    /**
     * Label, package name, version name and SD-card data path are written as empty strings when
     * null, while icon and sourceDir are written as they are. The key spellings form the output
     * format: "versioncode" is all lower case but "versionName" is camel case.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        jo.put("appname", label != null ? label : "");
        jo.put("packagename", packageName != null ? packageName : "");
        jo.put("versioncode", versionCode);
        jo.put("versionName", versionName != null ? versionName : "");
        jo.put("icon", icon);
        jo.put("appSize", appSize);
        jo.put("sourceDir", sourceDir);
        jo.put("hasSdcardData", hasSdcardData);
        jo.put("sdcardDataPath", sdcardDataPath == null ? "" : sdcardDataPath);
        jo.put("onlyFlash", onlyFlash);
        return jo;
    }

    @Override
    public long getSize() {
        return appSize;
    }

    @Override
    public String getPath() {
        return publicSourceDir;
    }
}
