package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;

import java.util.List;

/**
 * 通用分类网格适配器(第二种样式): 图片 + 短标题
 */
public class TongYongList2Adapter extends BaseAdapter {

	private Context context;
	private List<NewsRaiders> list;

	public TongYongList2Adapter(Context context, List<NewsRaiders> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rooview = convertView;
		if (rooview == null) {
			rooview = View.inflate(context, R.layout.tongyong_list_item2, null);
		}
		ImageView iconview = ViewHolder.get(rooview, R.id.iv_tongyong_icon);
		TextView title = ViewHolder.get(rooview, R.id.tv_tongyong_title);

		NewsRaiders news = list.get(position);
		title.setText(news.getShortTitle());
		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(), iconview);
		}
		return rooview;
	}
}
