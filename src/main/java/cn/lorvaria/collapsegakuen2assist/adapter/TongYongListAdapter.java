/*
 * Reuses NewsGridAdapter as is, passing only the tongyong_list_item row layout and the ids of its
 * icon and title views.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 通用分类网格适配器: 图片 + 标题
 */
public class TongYongListAdapter extends NewsGridAdapter {

	public TongYongListAdapter(Context context, List<NewsRaiders> list) {
		super(context, list, R.layout.tongyong_list_item, R.id.iv_tongyong_icon, R.id.tv_tongyong_title);
	}
}
