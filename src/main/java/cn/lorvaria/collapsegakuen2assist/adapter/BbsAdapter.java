/*
 * Binds forum thread records to list rows, showing subject, author, a formatted date, view and
 * reply counts, and the author's avatar. Recycled row views are reused rather than inflated again.
 * Child views are fetched through ViewHolder.get from whichever row is being bound.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.util.ImageGetForHttp;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;

import java.util.List;

public class BbsAdapter extends BaseAdapter {

    private List<BbsData> list;
    private Context context;

    // 构造方法
    public BbsAdapter(Activity activity, List<BbsData> list, DropDownListView listView) {
        context = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return list != null ? list.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // A row's id is its position.
        return arg0;
    }


    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        final BbsData bbs = list.get(arg0);

        View rooview = arg1;
        // A new row is inflated only when no recycled view is passed in.
        if (rooview == null) {
            rooview = View.inflate(context, R.layout.bbs_list_item, null);
        }

        TextView tvtitle = ViewHolder.get(rooview, R.id.tv_bbs_title);
        TextView tvauthor = ViewHolder.get(rooview, R.id.tv_bbs_name);
        TextView tvdate = ViewHolder.get(rooview, R.id.tv_bbs_date);
        TextView tvview = ViewHolder.get(rooview, R.id.tv_bbs_view);
        TextView tvcomment = ViewHolder.get(rooview, R.id.tv_bbs_comment);
        ImageView iv_icon = ViewHolder.get(rooview, R.id.iv_bbs_icon);
        tvtitle.setText(bbs.getSubject());
        tvauthor.setText(bbs.getAuthor());
        // friendly_time receives the dateline with ":00" appended, unlike the reply adapter, which
        // passes its dateline unchanged.
        tvdate.setText(StringUtils.friendly_time(bbs.getDateline() + ":00"));
        // Views and replies are passed to setText as the record returns them.
        tvview.setText(bbs.getViews());
        tvcomment.setText(bbs.getReplies());

        // A null avatar clears the image so a recycled row does not show the previous author's
        // face.
        if (bbs.getAuthoricon() != null) {
            ImageGetForHttp.showUserFace(iv_icon, bbs.getAuthoricon());
        } else {
            iv_icon.setImageDrawable(null);
        }

        return rooview;
    }


}
