/*
 * Binds comment records, each a map with the keys "count", "usericon", "nickname", "time", "from",
 * "content" and "commendid", to list rows, and lets the user like a comment. Each row view keeps
 * an AppCommentCache as its tag, so later binds reuse the looked-up child views. A like sends a
 * DING action for the comment to the shared CyanSdk under the adapter's topic id. On success the
 * new count is written back into the record's map, and the row is changed only if it still shows
 * that record.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.util.ButtonClickAnimationUtil;
import cn.lorvaria.collapsegakuen2assist.util.ImageGetForHttp;
import cn.trinea.android.common.service.impl.ImageCache;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

public class AppCommentAdapter extends BaseAdapter {

	/**
	 * Backing records, one map per row, read by position; a like's result is written into these
	 * maps.
	 */
	private final List<HashMap<String, Object>> appItemList;
	private final Activity context;
	private final ListView listView;
	/**
	 * Topic id sent with every like request.
	 */
	private final long topicid;
	private final CyanSdk sdk;
	private ImageCache imageCache;
	

	private Handler messageHandler;

	private final String textString = "";
	private final int intScote = 0;

	// 构造方法
	public AppCommentAdapter(Activity activity,
			List<HashMap<String, Object>> AppListItemDataList,
			ListView listView, String id,final long topicid) {
		this.listView = listView;
		this.appItemList = AppListItemDataList;
		this.context = activity;
		this.topicid = topicid;
		sdk = MainApplication.sdk;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppCommentCache cache;
		// A fresh row is inflated when there is no recycled view or the recycled view carries no
		// cache tag; otherwise its cache is reused.
		if (convertView == null || convertView.getTag() == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(
					R.layout.app_detail_comment_list, null);
			cache = new AppCommentCache(convertView);
			convertView.setTag(cache);

		} else {
			cache = (AppCommentCache) convertView.getTag();
		}

		final HashMap<String, Object> AppCommentListData = this
				.getAppItemContent(position);
		// A count of "0" shows the plain like icon, and any other value, such as "3", shows the
		// pressed one; after a like, "count" holds the returned count, so a rebind shows it as
		// pressed.
		if(AppCommentListData.get("count").toString().equals("0")){
			cache.getDingBtn().setBackgroundResource(R.drawable.zan_icon);
		}else{
			cache.getDingBtn().setBackgroundResource(R.drawable.zan_icon_press);
		}
		
		// The avatar loads only for a non-null, non-empty "usericon"; otherwise the image is
		// cleared so a recycled row does not keep the previous user's avatar.
		if(AppCommentListData.get("usericon")!=null && !AppCommentListData.get("usericon").equals("")){
			ImageGetForHttp.showCommentImage(cache.getUserIcon(),AppCommentListData.get("usericon").toString());
		}else{
			cache.getUserIcon().setImageDrawable(null);
		}
		
		// These keys must be present with non-null values, because toString is called on each one
		// directly.
		cache.getNameTextView().setText(AppCommentListData.get("nickname").toString());
		cache.getTimeTextView().setText(AppCommentListData.get("time").toString());
		cache.getFromtxt().setText(AppCommentListData.get("from").toString());
		cache.getCommentTextView().setText(AppCommentListData.get("content").toString());
		cache.getDingNum().setText(AppCommentListData.get("count").toString());

		// Final copy of the row's cache so the request callback can reach this row's views.
		final AppCommentCache initCache = cache;
		// the comment this row shows now: a like's answer updates the row only while it still shows it
		cache.getDingBtn().setTag(AppCommentListData);
		
		// The listener is replaced on every bind, so it always acts on the record bound last.
		cache.getDingBtn().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ButtonClickAnimationUtil.animateClickView(v,new ButtonClickAnimationUtil.ClickAnimation(
						) {
					@Override
					public void onClick(View view) {
						// The request is issued from the callback passed to animateClickView;
						// "commendid" must hold a Long or the cast throws.
						sdk.commentAction(topicid, (Long)AppCommentListData.get("commendid"), CyanSdk.CommentActionType.DING ,
								new CyanRequestListener<CommentActionResp>() {
									@Override
									public void onRequestFailed(CyanException e) {
										Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
									}
									@Override
									public void onRequestSucceeded(CommentActionResp result) {
										// The map is updated even if the row has since been
										// rebound, so a later bind shows the new count.
										AppCommentListData.put("count", result.count);
										// Reference comparison: if scrolling has rebound this view
										// to another record, only the map changes and the visible
										// row stays as it is.
										if (initCache.getDingBtn().getTag() == AppCommentListData) {
											initCache.getDingNum().setText(result.count+"");
											initCache.getDingBtn().setClickable(false);
											initCache.getDingBtn().setBackgroundResource(R.drawable.zan_icon_press);
										}
										Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
									}
								});
					}
				});
			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null or empty.
		return (appItemList != null && appItemList.size() != 0) ? appItemList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return (appItemList != null && appItemList.size() != 0) ? appItemList
				.get(position) : null;
	}

	@Override
	public long getItemId(int id) {
		// A row's id is its position.
		return id;
	}

	private HashMap<String, Object> getAppItemContent(int position) {
		return appItemList.get(position);
	}

}
