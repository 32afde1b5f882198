/*
 * Shows a list of NewsRaiders as rows from kapai_list_frament_item, each with an icon and the
 * short title, and reuses convertView when the list passes one in. getCount and getItem treat a
 * null list as empty.
 */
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
 * 卡牌资料数据适配器
 *
 */
public class KaPaiListAdapter extends BaseAdapter {

    private Context context;
    private List<NewsRaiders> list;

    public KaPaiListAdapter(Context context, List<NewsRaiders> kapaiList) {
        this.context = context;
        list = kapaiList;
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
        // Row ids are just positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rooview = convertView;
        // Inflates only when there is no recycled row. Child views are fetched by id through
        // ViewHolder.get on every bind.
        if (rooview == null) {
            rooview = View.inflate(context, R.layout.kapai_list_frament_item, null);
        }

        ImageView iconview = ViewHolder.get(rooview, R.id.iv_tongyong_icon);
        TextView name = ViewHolder.get(rooview, R.id.tv_tongyong_title);

        String iconUrl = list.get(position).getLitpic();
        // litpic is a relative path that gets a fixed base prefix before it goes to the image
        // cache. Items without one load no image.
        if (iconUrl != null) {
            MainApplication.IMAGE_CACHE.get("http://db.example/" + iconUrl,
                    iconview);
        }

        name.setText(list.get(position).getShortTitle());

        return rooview;
    }
}
