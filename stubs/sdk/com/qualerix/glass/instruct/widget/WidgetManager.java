// Stand-in for the Qualerix voice instruction SDK (not served): the tips layer over the screen that
// lists the phrases the screen takes.
package com.qualerix.glass.instruct.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualerix.glass.instruct.entity.EntityKey;
import com.qualerix.glass.instruct.entity.InstructConfig;
import com.qualerix.glass.instruct.entity.InstructEntity;

public class WidgetManager {
    private final Activity activity;
    private TextView tipsView;

    public WidgetManager(Activity activity) {
        this.activity = activity;
    }

    public void addTipsUI() {
        if (tipsView != null) return;
        tipsView = new TextView(activity);
        tipsView.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(tipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /** The tips list the phrases of the config in the current language. */
    public void setInstructConfig(InstructConfig config) {
        StringBuilder tips = new StringBuilder();
        for (InstructEntity entity : config.getInstructList()) {
            EntityKey key = entity.getEntityKey(EntityKey.getNowLanguage());
            if (entity.isShowTips() && key != null) tips.append(key.name).append('\n');
        }
        setTipsContent(tips.toString().trim());
    }

    public void setTipsContent(String content) {
        if (tipsView != null) tipsView.setText(content);
    }

    public void showTipsLayer() {
        if (tipsView != null) tipsView.setVisibility(View.VISIBLE);
    }

    public void hideTipsLayer() {
        if (tipsView != null) tipsView.setVisibility(View.GONE);
    }

    public void setLeftBackShowing(boolean show) {
    }

    public void onDestroy() {
        if (tipsView != null && tipsView.getParent() instanceof ViewGroup) ((ViewGroup) tipsView.getParent()).removeView(tipsView);
        tipsView = null;
    }
}
