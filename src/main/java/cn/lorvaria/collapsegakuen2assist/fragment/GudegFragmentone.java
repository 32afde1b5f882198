/*
 * Builds a menu page of nine tappable layouts, each of which records an analytics event and opens
 * another screen when tapped. onCreateView inflates the layout and starts a flip animation on API
 * 14 and above. Then intview looks up the layouts and registers this fragment as their click
 * listener, so the lookups must come after inflation. onClick hands the tapped view to a
 * click-animation helper, and the screen opened inside its callback depends on which field that
 * view is. onResume and onPause pair the page start and end analytics calls.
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

import cn.lorvaria.collapsegakuen2assist.KZTJPage2;
import cn.lorvaria.collapsegakuen2assist.NewGiftPage;
import cn.lorvaria.collapsegakuen2assist.NewsListPage;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.VideoListPage;
import cn.lorvaria.collapsegakuen2assist.YXTJPage;
import cn.lorvaria.collapsegakuen2assist.ZBTJPage;
import cn.lorvaria.collapsegakuen2assist.util.ButtonClickAnimationUtil;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.SwitchAnimationUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * One listener serves all nine layouts, so onClick tells them apart by reference.
 */
public class GudegFragmentone extends Fragment implements View.OnClickListener {

    private LinearLayout layoutZxxw;//最新更新
    private LinearLayout layoutLthd;//神教配装
    private LinearLayout layoutJyjq;
    private LinearLayout layoutKztj;
    private LinearLayout layoutMxms;
    private LinearLayout layoutTtgl;//游戏视频
    private LinearLayout layoutZhsp;//测试服前瞻
    private LinearLayout layoutDzsp;//攻略大全
    private LinearLayout layoutLslb;
    /**
     * Root of the inflated menu; every layout field is found inside it, and onCreateView returns
     * it.
     */
    private View fristView;//根视图


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container; the system attaches the returned view itself.
        fristView = View.inflate(getActivity(), R.layout.first_menu,null);
        /**
         * 系统API版本不低于14时添加切换动画
         */
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // A new animation helper is built each time the view is created, and the version guard
            // keeps it off devices below API 14.
            SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
            switchAnimationUtil.startAnimation(fristView, SwitchAnimationUtil.AnimationType.FLIP_HORIZON);
        }
        // Must run after inflation, because each lookup reads from fristView.
        intview();//初始化控件
        return fristView;
    }

    /**
     * 初始化控件
     */
    private void intview() {
        layoutZxxw = (LinearLayout) fristView.findViewById(R.id.layout_zxxw);
        layoutLthd = (LinearLayout) fristView.findViewById(R.id.layout_lthd);
        layoutJyjq = (LinearLayout) fristView.findViewById(R.id.layout_jyjq);
        layoutKztj = (LinearLayout) fristView.findViewById(R.id.layout_kztj);
        layoutMxms = (LinearLayout) fristView.findViewById(R.id.layout_mxms);
        layoutTtgl = (LinearLayout) fristView.findViewById(R.id.layout_ttgl);
        layoutZhsp = (LinearLayout) fristView.findViewById(R.id.layout_zhsp);
        layoutDzsp = (LinearLayout) fristView.findViewById(R.id.layout_dzsp);
        layoutLslb = (LinearLayout) fristView.findViewById(R.id.layout_lslb);
        // When the analytics channel metadata equals oppo, the gift layout is hidden; the null
        // check comes first so a missing value skips the comparison. INVISIBLE keeps the layout's
        // space, so the items around it do not shift.
        if(StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(getActivity(), "UMENG_CHANNEL").equals("oppo")){

            layoutLslb.setVisibility(View.INVISIBLE);
        }

        // All nine layouts share this fragment as listener; a layout added to the menu needs a
        // line here and a branch in onClick.
        layoutZxxw.setOnClickListener(this);
        layoutLthd.setOnClickListener(this);
        layoutJyjq.setOnClickListener(this);
        layoutKztj.setOnClickListener(this);
        layoutMxms.setOnClickListener(this);
        layoutTtgl.setOnClickListener(this);
        layoutZhsp.setOnClickListener(this);
        layoutDzsp.setOnClickListener(this);
        layoutLslb.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Navigation happens in the callback passed to the animation helper, not directly here.
        // The callback's view is matched by reference, and a view equal to none of the fields
        // opens nothing.
        ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
            @Override
            public void onClick(View v) {
                //最新更新页面
                if (v == layoutZxxw) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist006");
                    Intent intent = new Intent(getActivity(), NewsListPage.class);
                    // NewsListPage receives a category id, a title and a type key naming the extra
                    // that holds the id; the other news-list branches repeat this shape with other
                    // ids.
                    intent.putExtra("typeid",4565);
                    intent.putExtra("title", "最新更新");
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
                else if (v == layoutJyjq) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist007");
                    // This branch and the other direct page launches below pass no extras.
                    startActivity(new Intent(getActivity(), ZBTJPage.class));
                }
                //神教配装页面
                else if (v == layoutLthd) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist008");
                    Intent intent = new Intent(getActivity(), NewsListPage.class);
                    intent.putExtra("typeid", 33688);
                    intent.putExtra("title", "神教配装");
                    intent.putExtra("type", "typeid");
                    startActivity(intent);

                }
                else if (v == layoutKztj) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist009");
                    startActivity(new Intent(getActivity(), YXTJPage.class));
                }
                else if (v == layoutMxms) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist010");
                    startActivity(new Intent(getActivity(), KZTJPage2.class));
                }
                //游戏视频页面
                else if (v == layoutTtgl) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist011");
                    Intent intent = new Intent(getActivity(),
                            VideoListPage.class);
                    // VideoListPage takes its id under sid instead of typeid and gets no type key.
                    intent.putExtra("sid", 4569);
                    intent.putExtra("title", "游戏视频");
                    startActivity(intent);
                }
                //测试服前瞻页面
                else if (v == layoutZhsp) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist012");
                    Intent intent = new Intent(getActivity(), NewsListPage.class);
                    intent.putExtra("typeid",33686);
                    intent.putExtra("title", "测试服前瞻");
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
                //攻略大全页面
                else if (v == layoutDzsp) {
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist013");
                    Intent intent = new Intent(getActivity(),
                            NewsListPage.class);
                    intent.putExtra("typeid", 4567);
                    intent.putExtra("title", "攻略大全");
                    intent.putExtra("type", "typeid");
                    startActivity(intent);
                }
                else if(v == layoutLslb){
                    MobclickAgent.onEvent(getActivity(), "collapsegakuen2assist014");
                    startActivity(new Intent(getActivity(), NewGiftPage.class));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GudegFragmentone");
        // Besides the page end, the activity-level session is paused here and resumed in onResume;
        // the second menu fragment records only page events.
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GudegFragmentone");
        MobclickAgent.onResume(getActivity());
    }
}
