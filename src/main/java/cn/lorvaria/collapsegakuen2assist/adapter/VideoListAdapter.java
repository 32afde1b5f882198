/*
 * Lists one row per video address but labels each row only by its 1-based position, never by the
 * address itself. Rows are inflated once and then reused, with their title view found through
 * ViewHolder's tag cache.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.R;

import java.util.List;

/**
 * 文章视频列表适配器: 每行一个视频, 条目就是视频地址
 */
public class VideoListAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public VideoListAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView shows nothing instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rooview = convertView;
		// Inflates only when no recycled row is offered; a recycled row just gets its label
		// rewritten.
		if (rooview == null) {
			rooview = View.inflate(context, R.layout.video_item, null);
		}
		TextView title = ViewHolder.get(rooview, R.id.tv_title);
		// The label comes from the position, not the item: position 0 shows "视频 1" and position 2
		// shows "视频 3".
		title.setText("视频 " + (position + 1));
		return rooview;
	}
}
