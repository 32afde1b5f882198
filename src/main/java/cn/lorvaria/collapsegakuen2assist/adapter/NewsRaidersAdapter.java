/*
 * Shows NewsRaiders items as rows with a title, a friendly publish time and an optional picture,
 * and opens NewsDetailActivity when a row is tapped. The constructor installs the row-click
 * listener on the given ListView. When a header is present, that listener steps the position back
 * by one before looking up the item. The type flag chooses between the full title and the short
 * title. A null list counts as empty for getCount and getItem.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.NewsDetailActivity;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;

import java.util.List;

/**
 * 新闻数据适配器
 *
 */
public class NewsRaidersAdapter extends BaseAdapter {

	private Context context;
	private List<NewsRaiders> list;
	/**
	 * A value of 1 selects getTitle() for the row text, and any other value selects
	 * getShortTitle().
	 */
	private int type;
	public NewsRaidersAdapter(Activity activity, List<NewsRaiders> list_,
			final ListView listView,int type) {
		context = activity;
		list = list_;
		this.type=type;
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (id != -1) {
							NewsRaiders news = new NewsRaiders();
							// With a header added, position 0 is the header, so one is subtracted;
							// for example a tap at position 3 reads list index 2. This assumes at
							// most one header view.
							if (listView.getHeaderViewsCount() == 0) {
								news = list.get(position);
							} else {
								news = list.get(position - 1);
							}
							Intent intent = new Intent(context,
									NewsDetailActivity.class);
							Bundle bundle = new Bundle();

							// Here aid goes out as a String, together with title and litpic, as
							// the extras for the detail screen.
							bundle.putString("aid", news.getAid());
							bundle.putString("title", news.getTitle());
							bundle.putString("litpic", news.getLitpic());
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});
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
		NewsRaiders news = list.get(position);
		// A new row is inflated on every call and convertView is not reused, so each bind looks up
		// its child views again.
		View rooview = View.inflate(context, R.layout.news_list_item, null);
		TextView tvtitle = ViewHolder.get(rooview, R.id.tv_newsraiders_title);
		TextView tvdate = ViewHolder.get(rooview, R.id.tv_newsraiders_date);

		ImageView iv_icon = ViewHolder.get(rooview, R.id.iv_icon);
        if(type==1){
            tvtitle.setText(news.getTitle());
        }else {
            tvtitle.setText(news.getShortTitle());
        }
		// The raw pubdate is passed through StringUtils.friendly_time2 before display.
		tvdate.setText(StringUtils.friendly_time2(news.getPubdate()));
		if (news.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(news.getLitpic(),
					iv_icon);
		}
		return rooview;
	}

}
