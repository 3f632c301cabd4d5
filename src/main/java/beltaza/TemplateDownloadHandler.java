/*
 * Download click handler built from a template. It takes the page field, position and label from
 * the template and sends AppResHandler callbacks to startTemplateDownload, so the template's stats
 * go with the download.
 */
package beltaza;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.product.BaseResInfo;

public class TemplateDownloadHandler extends DownloadClickHandler {
    private TemplateBase template;

    /**
     * A null template gives an empty page field, position -1 and an empty label; -1 leaves out the
     * x, y and page stat fields.
     */
    public TemplateDownloadHandler(TemplateBase template, Context c, BaseResInfo resInfo){
        super(c, resInfo, template != null ? template.pageField : "", template != null ? template.local_dd_info_y : -1,
                template != null && template.stat != null ? template.stat.label : "");
        this.template = template;
        if (template != null) {
            statMap = template.toStatMapString();
        }
    }

    @Override
    protected void startDownloadTask(View v, int type, boolean isSilent){
        super.startTemplateDownload(v, type, template);
        // The empty-URL toast is shown after the download call, not in place of it.
        if(resInfo == null || TextUtils.isEmpty(resInfo.downloadUrl)) {
            ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getString(ResourceIds.StringRes.app_info_down_url_empty_tips));
        }
    }
}
