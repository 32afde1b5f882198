/*
 * Shows saved articles as list rows with a title, a formatted publish date and a thumbnail. The
 * constructor installs the click listener on the given ListView: tapping a row maps the tapped
 * position back to a list entry and opens NewsDetailActivity with that entry's aid, title and
 * thumbnail url in a Bundle. getView inflates a new row each time and loads the thumbnail through
 * the shared image cache.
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
import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;

import java.util.List;

public class CollectAdapter extends BaseAdapter {

    private List<CollectData> list;
    private Context context;
    /**
     * Stored but not read by the code shown here.
     */
    private int type;

    // 构造方法
    public CollectAdapter(final Activity activity, final List<CollectData> list, final ListView listView, final int type) {
        context = activity;
        this.list = list;
        this.type = type;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Rows with id -1 are ignored; ListView's header wrapper reports that id for
                // header and footer rows.
                if (arg3 != -1) {
                    // A placeholder that is always replaced by an entry from the list.
                    CollectData collectData = new CollectData();

                    // skip the header row when one is present
                    if (listView.getHeaderViewsCount() == 0) {
                        collectData = list.get(position);
                    } else {
                        // With one header, tapping position 3 opens list entry 2.
                        collectData = list.get(position - 1);
                    }
                    Intent intent = new Intent(context,
                            NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The aid is passed as a String, not a number.
                    bundle.putString("aid", String.valueOf(collectData.getAid()));
                    bundle.putString("title", collectData.getTitle());
                    bundle.putString("litpic", collectData.getLitpic());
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
    public Object getItem(int arg0) {
        return list != null ? list.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        final CollectData news = list.get(arg0);

        // A new row is inflated on every call; recycled views are not reused.
        View rooview = View.inflate(context, R.layout.news_list_item, null);

        TextView tvtitle = ViewHolder.get(rooview, R.id.tv_newsraiders_title);
        TextView tvdate = ViewHolder.get(rooview, R.id.tv_newsraiders_date);
        ImageView iv_icon = ViewHolder.get(rooview, R.id.iv_icon);
        tvtitle.setText(news.getTitle());
        tvdate.setText(StringUtils.friendly_time(news.getPubdate()));

        // The thumbnail loads only when litpic is non-null; otherwise the view is left as it was
        // inflated.
        if (news.getLitpic() != null) {
            MainApplication.IMAGE_CACHE.get(news.getLitpic(), iv_icon);
        }

        return rooview;
    }
}
