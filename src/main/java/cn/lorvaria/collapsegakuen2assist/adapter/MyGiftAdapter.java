/*
 * Lists claimed gifts as rows of my_gift_item, each showing a GiftData's title and card number.
 * Rows are recycled through a ViewHolder kept in the view tag. The context must be an Activity
 * because inflation goes through a cast of getContext().
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;

import java.util.List;

/**
 * 我的礼包 适配器
 */
public class MyGiftAdapter extends ArrayAdapter<GiftData> {

    private Activity act;

    public MyGiftAdapter(Activity activity, List<GiftData> AppGiftNoDataList, ListView listView) {
        super(activity, 0, AppGiftNoDataList);
        act = activity;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftData giftData = getItem(position);
        ViewHolder holder;
        Activity activity = (Activity) getContext();
        // Inflates and looks up the two TextViews only for a new row. A recycled row gives back
        // its cached holder instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.my_gift_item, null);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.my_gift_item_name_tv);
            holder.cardNoView = (TextView) convertView
                    .findViewById(R.id.my_gift_item_validity_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(giftData.getTitle());
        // Both texts are set on every bind, so a recycled row never shows another gift's data.
        holder.cardNoView.setText(giftData.getCardNo());
        return convertView;
    }

    private class ViewHolder {
        private TextView titleView, cardNoView;
    }
}
