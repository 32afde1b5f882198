/*
 * Reuses NewsGridAdapter unchanged for video entries, passing only the video_list_item row layout
 * and the ids of its screenshot and title views.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 视频网格适配器: 视频截图 + 标题
 */
public class VideosAdapter extends NewsGridAdapter {

	public VideosAdapter(Context context, List<NewsRaiders> list) {
		super(context, list, R.layout.video_list_item, R.id.iv_newsraiders_video_pic, R.id.tv_newsraiders_video_title);
	}
}
