/*
 * Builds a second menu page of three tappable layouts that each record an analytics event and open
 * another screen. onCreateView inflates the layout and flips it in on API 14 and above. initView
 * then finds the layouts and makes this fragment their click listener. onClick picks the target
 * screen inside the click-animation helper's callback by comparing the tapped view against the
 * fields. Page start and end are reported in onResume and onPause.
 */
package cn.lorvaria.collapsegakuen2assist.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorvaria.collapsegakuen2assist.BbsPage;
import cn.lorvaria.collapsegakuen2assist.DZSPPage;
import cn.lorvaria.collapsegakuen2assist.NewsListPage;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.util.ButtonClickAnimationUtil;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.SwitchAnimationUtil;

import com.umeng.analytics.MobclickAgent;

public class GudgeFragmentwo extends Fragment implements View.OnClickListener {

    private LinearLayout layoutSsbd;//赛事报道
    private LinearLayout layoutKptj;//论坛
    private LinearLayout layoutYxtj;
    private View secondView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initView, which reads every layout from secondView.
        secondView = View.inflate(getActivity(), R.layout.second_menu, null);

        /**
         * 系统API版本不低于14时添加切换动画
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
            switchAnimationUtil.startAnimation(secondView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
        }
        initView();
        return secondView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layoutSsbd = (LinearLayout) secondView.findViewById(R.id.layout_ssbd);
        layoutKptj = (LinearLayout) secondView.findViewById(R.id.layout_kptj);
        layoutYxtj = (LinearLayout) secondView.findViewById(R.id.layout_yxtj);
        // The third layout is made visible only here, when the analytics channel metadata equals
        // lenovo; on other channels it keeps whatever visibility the layout file gives it. The
        // null check guards the equals call.
        if (StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL") != null && StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("lenovo")) {
            layoutYxtj.setVisibility(View.VISIBLE);
        }
        
        layoutSsbd.setOnClickListener(this);
        layoutKptj.setOnClickListener(this);
        layoutYxtj.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each branch runs inside the helper's callback; a view matching no field does nothing.
        ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
            @Override
            public void onClick(View v) {
                if (v == layoutSsbd) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist015");
                    Intent intent = new Intent(getActivity(), NewsListPage.class);
                    intent.putExtra("typeid", 4022);
                    intent.putExtra("type", "typeid");
                    intent.putExtra("title","赛事报道");
                    startActivity(intent);
                } else if (v == layoutKptj) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist016");
                    // The forum page gets a fid extra rather than the typeid, type and title
                    // extras the news list uses.
                    Intent intent = new Intent(getActivity(), BbsPage.class);
                    intent.putExtra("fid", 273);
                    startActivity(intent);
                } else if (v == layoutYxtj) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist017");
                    startActivity(new Intent(getActivity(), DZSPPage.class));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only page-level tracking is done here, with no activity session calls.
        MobclickAgent.onPageEnd("GudgeFragmentwo");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GudgeFragmentwo");
    }
}
