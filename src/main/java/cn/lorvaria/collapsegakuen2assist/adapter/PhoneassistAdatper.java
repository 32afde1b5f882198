/*
 * Backs a list view of apps: each row shows an item's name and icon, and has a download button
 * that fires an ACTION_VIEW intent for a URL built from the item's id and token. Rows are reused
 * through convertView, so getView rewrites every field and listener it sets for the current
 * position.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.AppListItemData;

import java.util.List;

public class PhoneassistAdatper extends BaseAdapter {

	private List<AppListItemData> list;
	private Context context;

	public PhoneassistAdatper(Context context, List<AppListItemData> list) {
		this.list = list;
		this.context = context;
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list != null ? list.size() : 0;
	}


	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}


	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final AppListItemData data = list.get(position);

		if (rowView == null) {
			rowView = View.inflate(context, R.layout.app_list_item_view, null);
		}
		ImageView icon = ViewHolder.get(rowView, R.id.app_list_item_ico_img);
		TextView txtAppNAme = ViewHolder.get(rowView, R.id.app_list_item_name_text1);
		txtAppNAme.setText(data.getName());

		Button xiazai = ViewHolder.get(rowView, R.id.download_btn_xiazai);

		// Without an image URL the icon is cleared, so a recycled row does not keep the previous
		// item's picture.
		if (data.getImageUrl() != null) {
			MainApplication.IMAGE_CACHE.get(data.getImageUrl(), icon);
		} else {
			icon.setImageDrawable(null);
		}
		
		// The listener is replaced on every call, so a recycled row's button always uses the
		// current item's id and token.
		xiazai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getDowmloadUrl(data.getId(), data.getToken()));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				context.startActivity(intent);
			}
		});
		return rowView;
	}

	/**
	 * Joins aid and token into the query string: aid 42 with token "abc" gives a link ending in
	 * "aid=42&token=abc". A null token is appended as the text "null".
	 */
	public static String getDowmloadUrl(int aid, String token) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://market.example/index.php?m=android&a=download&aid=").append(aid).append("&token=").append(token);
		return sb.toString();
	}
}
