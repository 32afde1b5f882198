/*
 * Keeps all of RecGiftFragment's paging and swaps only the layout, which must still hold lv_gift,
 * loading_tishi and tv_noResult.
 */
package cn.lorvaria.collapsegakuen2assist.fragment;

import cn.lorvaria.collapsegakuen2assist.R;

/**
 * 最新礼包列表: 与热门推荐相同的分页礼包列表, 分类由参数 typeid 给出
 */
public class LatestGiftFragment extends RecGiftFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.new_gift_list;
	}
}
