/*
 * Fills each pets_list_item cell with an article's picture and its full title, keeping the base
 * class's titleOf.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 宠物大全网格适配器: 图片 + 标题
 */
public class PetsCollectAdapter extends NewsGridAdapter {

	public PetsCollectAdapter(Context context, List<NewsRaiders> list) {
		super(context, list, R.layout.pets_list_item, R.id.iv_pets_icon, R.id.iv_pets_title);
	}
}
