/*
 * Turns a card header from its plain title into the no-jump title row. It copies the text already
 * shown in the title view, caps the row's width to fit the screen, hides the jump icon when the
 * card has no jump action, and hides the whole row when the card has no title.
 */
package beltaza;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.modulation.protocol.impl.TemplateCardBase;

public class CardTitleBinder {

    public static void bindTitle(View view, TemplateCardBase templateCardBase){
        LinearLayout nojumpTitleContainer = (LinearLayout)view.findViewById(ResourceIds.IdRes.nojump_title_container_ll);
        TextView nojumpTitle = (TextView)view.findViewById(ResourceIds.IdRes.nojump_title_tv);

        TextView title = (TextView)view.findViewById(ResourceIds.IdRes.container_card_title);
        TextView more = (TextView)view.findViewById(ResourceIds.IdRes.container_card_more);
        ImageView jumpIcon = (ImageView)view.findViewById(ResourceIds.IdRes.jump_title_ig);
        View littleTitle = view.findViewById(ResourceIds.IdRes.container_card_title_area);
        // Looks up the same id as littleTitle, so both variables hold the same view.
        View card_title_area = view.findViewById(ResourceIds.IdRes.container_card_title_area);
        // If any required view or the card is missing, the layout is left as it is.
        if (nojumpTitleContainer!=null && nojumpTitle!=null && title!=null && more!=null && templateCardBase!=null && jumpIcon!=null && card_title_area!=null){
            title.setVisibility(View.GONE);
            nojumpTitleContainer.setVisibility(View.VISIBLE);
            jumpIcon.setVisibility(View.VISIBLE);
            more.setVisibility(View.GONE);
            // The text comes from the title view, not from the card data, so the title must be
            // bound before this call.
            nojumpTitle.setText(title.getText());
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams)nojumpTitle.getLayoutParams();
            ViewGroup.LayoutParams lp2 = jumpIcon.getLayoutParams();
            // Screen width minus 13 dp on each side, the title's right margin and the icon's
            // height and width; e.g. 1080 px, 13 dp = 39 px, margin 12, icon 48×48 gives 1080 − 78
            // − 12 − 48 − 48 = 894.
            int titleMaxWidth = nojumpTitle.getContext().getResources().getDisplayMetrics().widthPixels-DensityUtils.dpToPx(13.0F)*2-lp1.rightMargin-lp2.height-lp2.width;
            nojumpTitle.setMaxWidth(titleMaxWidth);

            // Reads card_attr without a null check, so the card must carry attributes.
            if (TextUtils.isEmpty(templateCardBase.card_attr.action_jump)){
                jumpIcon.setVisibility(View.GONE);
            }

            if (littleTitle!=null){
                // Overrides the VISIBLE set above: an empty card title hides the no-jump row.
                nojumpTitleContainer.setVisibility(TextUtils.isEmpty(templateCardBase.card_attr.title)?View.GONE:View.VISIBLE);
                ViewGroup.LayoutParams lp = littleTitle.getLayoutParams();
                // Lets the title area take the height of its content.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                littleTitle.setLayoutParams(lp);
            }
        }


    }
}
