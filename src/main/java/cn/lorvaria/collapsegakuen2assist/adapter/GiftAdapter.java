/*
 * Binds a list of GiftData to rows of gift_item. Each row shows a name, a title, the trimmed
 * reward text and an icon, takes its background from the item's type, and shows exactly one of
 * four buttons chosen by the item's status. Tapping a row or any of its buttons opens
 * GiftDetailActivity with the same two extras, the item's aid and icon. The constructor registers
 * the row listener on the given ListView, so this adapter should be the one set on that list. The
 * context must be an Activity, because inflation and startActivity both go through a cast of
 * getContext().
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.GiftDetailActivity;
import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;

import java.util.List;

/**
 * 礼包列表的适配器
 *
 */
public class GiftAdapter extends ArrayAdapter<GiftData> {

    private ListView listView;

    public GiftAdapter(Activity activity, List<GiftData> GiftDataList, ListView listView) {
        super(activity, 0, GiftDataList);
        this.listView = listView;//获取到ListView控件
        // The listener field is already non-null here even though it is declared later: field
        // initialisers run right after super() returns and before the rest of the constructor
        // body.
        listView.setOnItemClickListener(listener);
    }

    //条目点击事件
    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A ListView reports id -1 for header and footer rows, which have no GiftData, so
            // those taps are ignored.
            if (id != -1) {
                GiftData appGiftData = getItem(position);

                Intent intent = new Intent(getContext(), GiftDetailActivity.class);
                Bundle bundle = new Bundle();

                // The keys "aid" (an int) and "icon" (a String) match the ones
                // ClickListener.onClick puts, so the detail screen gets the same extras however it
                // is opened.
                bundle.putInt("aid", appGiftData.getAid());
                bundle.putString("icon", appGiftData.getIcon());

                intent.putExtras(bundle);
                ((Activity) getContext()).startActivity(intent);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftData giftData = getItem(position);
        ViewHolder holder;
        Activity activity = (Activity) getContext();
        // A new row is inflated, and its child lookups cached in a ViewHolder, only when there is
        // nothing to recycle. A recycled row gives back its holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.gift_item, null);

            holder.titleView = (TextView) convertView
                    .findViewById(R.id.game_gift_item_name_tv);
            holder.tvShortTitle = (TextView) convertView
                    .findViewById(R.id.game_gift_item_shorttitle);
            holder.tvReward = (TextView) convertView
                    .findViewById(R.id.game_gift_item_reward);
            holder.iconview = (ImageView) convertView.findViewById(R.id.icon);
            holder.btnGrabNumber_linghao = (Button) convertView
                    .findViewById(R.id.game_gift_item_btn);
            holder.btnGrabNumber_taohao = (Button) convertView
                    .findViewById(R.id.game_gift_item_btn_yellow);
            holder.btnGrabNumber_guoqi = (Button) convertView
                    .findViewById(R.id.game_gift_item_btn_overtime);
            holder.btnGrabNumber_wait = (Button) convertView
                    .findViewById(R.id.game_gift_item_btn_wait);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 0 gets one background and every other value gets the other. Both branches set it,
        // so a recycled row never keeps the old background.
        if (giftData.getType() == 0) {
            convertView.setBackgroundResource(R.drawable.widget_listview_baise);
        } else {
            convertView.setBackgroundResource(R.drawable.widget_listview_mybg);
        }
        holder.titleView.setText(giftData.getDname());
        holder.tvShortTitle.setText(giftData.getTitle());
        // trim() needs getReward() to be non-null. It strips leading and trailing whitespace
        // before display.
        holder.tvReward.setText(giftData.getReward().trim());
        MainApplication.IMAGE_CACHE.get(giftData.getIcon(), holder.iconview);
        // Every branch sets all four buttons, showing one and hiding three, so a recycled row
        // never keeps a previous item's button. Status -2, -3 and 0 each pick a specific button,
        // and any other status, for example 1, falls through to btnGrabNumber_wait.
        if (-2 == giftData.getStatus()) {
            holder.btnGrabNumber_taohao.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else if (-3 == giftData.getStatus()) {
            holder.btnGrabNumber_guoqi.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else if (giftData.getStatus() == 0) {
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_linghao.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else {
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.VISIBLE);
        }
        // Fresh listeners are bound on every getView call, so the buttons of a recycled row open
        // the item it now shows and not the one it showed first.
        holder.btnGrabNumber_linghao
                .setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
        holder.btnGrabNumber_taohao
                .setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
        holder.btnGrabNumber_guoqi
                .setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
        holder.btnGrabNumber_wait
                .setOnClickListener(new ClickListener(giftData.getAid(), giftData.getIcon()));
        return convertView;
    }

    /**
     * Captures aid and the icon URL at bind time, so a click does not depend on the row's current
     * position.
     */
    private class ClickListener implements View.OnClickListener {
        private final int aid;
        private final String url;

        public ClickListener(int aid, String url) {
            this.aid = aid;
            this.url = url;
        }

        public void onClick(View v) {
            Intent intent = new Intent(
                    getContext(),
                    GiftDetailActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("aid", aid);
            bundle.putString("icon", url);
            intent.putExtras(bundle);
            ((Activity) getContext()).startActivity(intent);
        }
    }

    /**
     * Holds the child views of one inflated row and is stored as that row's tag.
     */
    private class ViewHolder {
        private TextView titleView;
        TextView tvShortTitle, tvReward;
        ImageView iconview;
        Button btnGrabNumber_linghao, btnGrabNumber_taohao, btnGrabNumber_guoqi, btnGrabNumber_wait;
    }

}
