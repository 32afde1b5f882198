/*
 * Base grid adapter for articles. getView reuses convertView when one is given and otherwise
 * inflates the configured layout. It then finds the picture and title views by the configured ids
 * and fills them from the article at that position. The title comes from titleOf, which subclasses
 * may override.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 文章网格适配器: 每格一张图片 (litpic) 和一行标题; 子类给出格子的布局和其中两个控件的 id
 */
public class NewsGridAdapter extends BaseAdapter {

	private Context context;
	private List<NewsRaiders> list;
	private int layout, iconId, titleId;

	protected NewsGridAdapter(Context context, List<NewsRaiders> list, int layout, int iconId, int titleId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
	}

	/** The text shown under the picture. */
	protected String titleOf(NewsRaiders news) {
		return news.getTitle();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rooview = convertView;
		if (rooview == null) {
			rooview = View.inflate(context, layout, null);
		}
		ImageView iconview = ViewHolder.get(rooview, iconId);
		TextView title = ViewHolder.get(rooview, titleId);

		NewsRaiders news = list.get(position);
		title.setText(titleOf(news));
		// An article without litpic makes no cache request.
		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iconview);
		}
		return rooview;
	}
}
