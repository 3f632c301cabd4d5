package com.qihoo.modulation.view.impl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import beltaza.AppContext;
import beltaza.ContainerFactory;
import beltaza.RecommendLoader;
import com.qihoo.modulation.protocol.impl.TemplateBase;
import com.qihoo.modulation.view.ContainerBase;
import com.qihoo360.transfer.R;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The received-apps screen's recommendation card (2002) and its title row. */
@RunWith(RobolectricTestRunner.class)
public class ContainerCardRecommend2002Test {

    /** The card as the screen builds it from the recommendation server's answer. */
    private static ContainerBase card(JSONObject cardAttr) throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        JSONObject app = new JSONObject().put("apkid", "com.example.rec").put("name", "Rec")
                .put("version_code", "1").put("type", "1").put("down_url", "http://127.0.0.1:1/rec.apk");
        JSONObject answer = new JSONObject().put("errno", 0).put("data", new JSONArray().put(app))
                .put("card_attr", cardAttr);
        TemplateBase template = RecommendLoader.buildFirmSdk2Templates(Collections.singletonList(answer), "RecommendFirmSDK2").get(0);
        ContainerBase card = ContainerFactory.createContainer(RuntimeEnvironment.getApplication(), template.containerid, null);
        card.initView(template);
        card.updateView(template);
        return card;
    }

    @Test
    public void theTitleShowsInTheNoJumpRowWithTheJumpIconOnlyForAJumpAction() throws Exception {
        ContainerBase jump = card(new JSONObject().put("title", "For you").put("action_jump", "list"));
        assertEquals("For you", ((TextView) jump.findViewById(R.id.nojump_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, jump.findViewById(R.id.nojump_title_container_ll).getVisibility());
        assertEquals(View.GONE, jump.findViewById(R.id.container_card_title).getVisibility());
        assertEquals(View.VISIBLE, jump.findViewById(R.id.jump_title_ig).getVisibility());

        ContainerBase noJump = card(new JSONObject().put("title", "For you"));
        assertEquals(View.VISIBLE, noJump.findViewById(R.id.nojump_title_container_ll).getVisibility());
        assertEquals(View.GONE, noJump.findViewById(R.id.jump_title_ig).getVisibility());
    }
}
