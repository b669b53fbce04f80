/*
 * Lists activities that arrive as JSON in the "bean" and "shareMap" extras, such as those put by
 * MyApp.startMyAppActShare. Each item of the parsed AllActivitysBean becomes one TextView. Tapping
 * a row hands that item's content and link, together with the shared map, to
 * FenteRiaSDKPlatform.setShareAct.
 */
package com.fenteria.fenteria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MViewUtils;

import java.util.Map;

//活动列表界面，点击活动分享到 Facebook
public class FacebookIntegratedActivity extends ActivityBase {

    /**
     * Parsed once in initViews. The same map is passed on every tap, whichever item is tapped.
     */
    private Map<String, String> shareMap;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_facebook_integrated;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.iv_activitys_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    finish();
                }
            }
        });
        AllActivitysBean bean = JsonUtils.fromJson(getIntent().getStringExtra("bean"), AllActivitysBean.class);
        shareMap = JsonUtils.getMap(getIntent().getStringExtra("shareMap"));
        LinearLayout ll_activitys = findViewById(R.id.ll_activitys);
        //每个活动一行：标题和内容
        for (final AllActivitysBean.DataBean item : bean.getData()) {
            TextView tv = new TextView(this);
            tv.setText(item.getTitle() + "\n" + item.getContent());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MViewUtils.isFastClick()) {
                        // The outer FacebookIntegratedActivity.this is passed, because inside the
                        // listener plain this is the click handler.
                        FenteRiaSDKPlatform.getInstance().setShareAct(FacebookIntegratedActivity.this, item.getContent(), item.getLinkUrl(), shareMap);
                    }
                }
            });
            ll_activitys.addView(tv);
        }
    }
}
