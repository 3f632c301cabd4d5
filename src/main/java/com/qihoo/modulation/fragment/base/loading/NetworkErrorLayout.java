/*
 * An AnimationLayout for the network-error image that, each time it becomes visible, also sets two
 * texts according to whether the network is available.
 */
package com.qihoo.modulation.fragment.base.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import beltaza.NetworkStatusManager;
import beltaza.ResourceIds;

public class NetworkErrorLayout extends AnimationLayout {

    public NetworkErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getAnimationViewId() {
        return ResourceIds.IdRes.network_error_img;
    }

    @Override
    protected int getAnimationId() {
        return ResourceIds.DrawableRes.network_error;
    }

    @Override
    protected int getStaticDrawableId() {
        return ResourceIds.DrawableRes.network_error_8;
    }

    @Override
    public void setVisibility(int visibility) {
        // Super runs first, so the animation starts before the texts are set.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            TextView refreshContent = (TextView) findViewById(ResourceIds.IdRes.common_refresh_retry_content);
            // A true network check picks the server-error message, and false picks the plain retry
            // message. Both text views must exist in this layout, because each lookup is cast and
            // used without a null check.
            refreshContent.setText(NetworkStatusManager.isNetworkAvailable(false) ? ResourceIds.StringRes.RetryServerError : ResourceIds.StringRes.RetryMessge);
            
            final TextView refreshTextView = (TextView) findViewById(ResourceIds.IdRes.retry_text_view);
            // The network check is run a second time here, so the two texts reflect separate
            // checks.
            refreshTextView.setText(NetworkStatusManager.isNetworkAvailable(false) ? ResourceIds.StringRes.click_ref_net_ok : ResourceIds.StringRes.click_ref);
        }
    }

}
