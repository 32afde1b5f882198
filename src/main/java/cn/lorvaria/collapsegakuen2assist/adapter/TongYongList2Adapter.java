/*
 * Uses the tongyong_list_item2 cell and overrides titleOf so each cell shows the article's short
 * title instead of its full title.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 通用分类网格适配器(第二种样式): 图片 + 短标题
 */
public class TongYongList2Adapter extends NewsGridAdapter {

	public TongYongList2Adapter(Context context, List<NewsRaiders> list) {
		super(context, list, R.layout.tongyong_list_item2, R.id.iv_tongyong_icon, R.id.tv_tongyong_title);
	}

	@Override
	protected String titleOf(NewsRaiders news) {
		return news.getShortTitle();
	}
}
