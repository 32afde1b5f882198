/*
 * Lists the gift cards the signed-in user holds, fetched for the uid saved in the
 * "collapsegakuen2assist" preferences. onResume runs loadCards every time, and both the load and
 * the delete callbacks change giftList in place and then call showList. showList refreshes the
 * adapter and shows either the list or the empty layout. A deletion sends the card id together
 * with the uid, and the card leaves the local list only after the server's answer reports success.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.collapsegakuen2assist.adapter.MyGiftAdapter;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的礼包: 登录用户领到的卡号列表. 点击打开礼包详情, 长按确认后从礼包箱删除.
 */
public class MyGiftActivity extends Activity {

	private ListView listView;
	private View noResult;
	/**
	 * Changed in place by the load and delete callbacks, and by nothing else; showList runs after
	 * each change so the adapter and the empty view follow it.
	 */
	private List<GiftData> giftList = new ArrayList<GiftData>();
	private MyGiftAdapter adapter;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gift_activity);
		// Reads -1 when no uid has been saved; that value is still sent with the requests.
		uid = getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).getInt("uid", -1);
		listView = (ListView) findViewById(R.id.mycard_gift_list_view);
		noResult = findViewById(R.id.mycard_none_result_layout);
		adapter = new MyGiftAdapter(this, giftList, listView);
		listView.setAdapter(adapter);

		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the aid and icon go to GiftDetailActivity; the card's own id is used only
				// for deletion.
				GiftData gift = giftList.get(position);
				Intent intent = new Intent(MyGiftActivity.this, GiftDetailActivity.class);
				intent.putExtra("aid", gift.getAid());
				intent.putExtra("icon", gift.getIcon());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The pressed card is captured here, so the dialog deletes that exact card even
				// though it answers later.
				final GiftData gift = giftList.get(position);
				new AlertDialog.Builder(MyGiftActivity.this).setTitle("温馨提示")
						.setMessage("您确定要删除此礼包?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCard(gift);
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press, so the item click listener does not fire
				// as well.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载, 刚在详情页领到的卡号也会出现
		loadCards();
		MobclickAgent.onPageStart("MyGiftActivity");
		MobclickAgent.onResume(this);
	}

	private void loadCards() {
		String url = NetAddress.getMyCard(new String[][] { { "uid", String.valueOf(uid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Clearing first makes a reload replace the list instead of appending a
						// second copy of every card.
						giftList.clear();
						giftList.addAll(NetAddress.getMyCardData(response));
						showList();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list keeps what it last held, or the empty layout shows
						// if it held nothing.
						showList();
						ToastUtils.show(MyGiftActivity.this, "请检查网络是否连接正常");
					}
				});
		// Volley neither answers from its cache nor stores the answer, so a claimed or deleted
		// card shows on the next load.
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		noResult.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(giftList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void deleteCard(final GiftData gift) {
		String url = NetAddress.cardDelete(new String[][] {
				{ "id", String.valueOf(gift.getId()) }, { "uid", String.valueOf(uid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The overload that takes the answer decides whether the server actually
						// deleted the card; a reply that is not a success leaves the list
						// unchanged.
						if (NetAddress.cardDelete(response)) {
							// remove(Object) matches by equals, so this removes the card that was
							// pressed from the list the adapter shows.
							giftList.remove(gift);
							showList();
							ToastUtils.show(MyGiftActivity.this, "删除成功");
						} else {
							ToastUtils.show(MyGiftActivity.this, "删除失败!");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(MyGiftActivity.this, "请检查网络是否连接正常");
					}
				});
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyGiftActivity");
		MobclickAgent.onPause(this);
	}
}
