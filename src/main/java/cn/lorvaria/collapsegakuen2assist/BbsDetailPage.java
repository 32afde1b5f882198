/*
 * Shows one forum thread, chosen by the tid extra, as a list of posts, and lets a logged-in user
 * reply. loadPage fetches 20 posts per page through the shared Volley queue. While the server
 * reports more pages and the page just read is not empty, it calls itself for the next page, so
 * every floor is appended in order to postList. A successful reply clears the input and restarts
 * the chain from page 1, which replaces the list. PostAdapter draws postList, with a separate
 * layout for the opening post.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.BbsImageAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.ViewHolder;
import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.util.ImageGetForHttp;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 帖子详情 (extra: tid): 逐页加载全部楼层 (首帖带标题、浏览和回复数, 每楼最多 9 张图),
 * 登录用户可回复, 回复成功后重新加载.
 */
public class BbsDetailPage extends Activity {

	/**
	 * Thread id from the tid extra; onCreate reads it through getExtras(), so the starting intent
	 * must carry extras.
	 */
	private int tid;
	/**
	 * The page most recently requested; answers for any other page are dropped, which ends an
	 * older loading chain after a reload.
	 */
	private int pageNo;
	private ListView listView;
	private View progress;
	private TextView tvTitle;
	private EditText etReply;
	private Button btnSend;
	/**
	 * All posts loaded so far, in page order; PostAdapter reads this list directly, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	private List<BbsData> postList = new ArrayList<BbsData>();
	private PostAdapter adapter = new PostAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_details);
		tid = getIntent().getExtras().getInt("tid");
		listView = (ListView) findViewById(R.id.bbsdetail_listview);
		progress = findViewById(R.id.progress_list);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etReply = (EditText) findViewById(R.id.et_reply_content);
		btnSend = (Button) findViewById(R.id.btn_reply_send);
		listView.setAdapter(adapter);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing uid reads as -1, meaning not logged in, so the login screen opens
				// instead of sending.
				int uid = getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).getInt("uid", -1);
				if (uid == -1) {
					startActivity(new Intent(BbsDetailPage.this, LoginActivity.class));
					return;
				}
				// Trimmed, so a reply of only spaces counts as empty.
				String message = etReply.getText().toString().trim();
				if (message.length() == 0) {
					ToastUtils.show(BbsDetailPage.this, "回复内容不能为空");
					return;
				}
				reply(uid, message);
			}
		});
		// Starts the chain at page 1; the progress view stays visible until the last page arrives
		// or a request fails.
		loadPage(1);
	}

	/**
	 * 加载第 page 页; 第 1 页替换列表, 有下一页时接着加载.
	 */
	private void loadPage(final int page) {
		pageNo = page;
		String url = "http://bbs.nebulasite.example/api/zhushouapi.php?action=viewthread&tid=" + tid
				+ "&pageSize=20&page=" + page;
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject response) {
						// Example: a reply succeeds while page 3 is loading, so loadPage(1) sets
						// pageNo to 1; page 3's answer then arrives with 3 != 1 and is ignored, so
						// the old chain stops there.
						if (page != pageNo) {
							return;
						}
						// Element 0 is a Boolean telling whether more pages follow; element 1
						// holds this page's posts as BbsData.
						Object[] object = NetAddress.getTopicDetailData(response);
						List<BbsData> list = (List<BbsData>) object[1];
						// Clearing only on page 1 lets a restarted chain replace the old list
						// while later pages append to it.
						if (page == 1) {
							postList.clear();
						}
						postList.addAll(list);
						adapter.notifyDataSetChanged();
						// The title bar takes the subject only when the first entry is the opening
						// post (first == 1).
						if (!postList.isEmpty() && postList.get(0).getFirst() == 1) {
							tvTitle.setText(postList.get(0).getSubject());
						}
						// An empty page also ends the chain, so a server that keeps reporting more
						// pages cannot keep it requesting.
						if ((Boolean) object[0] && !list.isEmpty()) {
							loadPage(page + 1);
						} else {
							progress.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.setVisibility(View.GONE);
						ToastUtils.show(BbsDetailPage.this, "请检查网络是否连接正常");
					}
				});
		// Caching is off so the reload after a reply fetches the new posts instead of a stored
		// answer.
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	private void reply(int uid, String message) {
		String encoded;
		try {
			// The message goes into the query string, so it is URL-encoded; UTF-8 exists on every
			// Java platform, so the catch is not expected to run.
			encoded = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// Disabled until the request answers or fails, so one tap sends one reply.
		btnSend.setEnabled(false);
		String url = NetAddress.getReplyUrl(new String[][] { { "tid", String.valueOf(tid) },
				{ "uid", String.valueOf(uid) }, { "message", encoded } });
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						btnSend.setEnabled(true);
						// Element 0 is an Integer status, 1 meaning success; element 1 is the text
						// shown as a toast in every case.
						Object[] result = NetAddress.getReply(response);
						ToastUtils.show(BbsDetailPage.this, (String) result[1]);
						if ((Integer) result[0] == 1) {
							etReply.setText("");
							// Shown again because the reload chain hides it only when it ends.
							progress.setVisibility(View.VISIBLE);
							loadPage(1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnSend.setEnabled(true);
						ToastUtils.show(BbsDetailPage.this, "请检查网络是否连接正常");
					}
				});
		request.setShouldCache(false);
		MainApplication.queue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsDetailPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsDetailPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * 首帖用 bbs_detail_item_1, 回帖用 bbs_detail_item; 楼层按列表位置从 1 数起.
	 */
	private class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postList.size();
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the list recycle a row only into a row of the same layout, so
			// the ids looked up below exist in the recycled view.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the opening post (first == 1), type 1 every reply.
			return postList.get(position).getFirst() == 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BbsData post = postList.get(position);
			boolean first = getItemViewType(position) == 0;
			View view = convertView;
			if (view == null) {
				view = View.inflate(BbsDetailPage.this,
						first ? R.layout.bbs_detail_item_1 : R.layout.bbs_detail_item, null);
			}
			// The two layouts use different ids, suffix _1 for the opening post and _2 for
			// replies; only the image grid shares one id.
			TextView tvName = ViewHolder.get(view, first ? R.id.tv_bbs_name_1 : R.id.tv_bbs_name_2);
			TextView tvDate = ViewHolder.get(view, first ? R.id.tv_bbs_date_1 : R.id.tv_bbs_date_2);
			TextView tvFloor = ViewHolder.get(view, first ? R.id.tv_bbs_louceng_1 : R.id.tv_bbs_louceng_2);
			TextView tvMessage = ViewHolder.get(view, first ? R.id.tv_bbs_message_1 : R.id.tv_bbs_message_2);
			ImageView ivIcon = ViewHolder.get(view, first ? R.id.iv_bbs_icon_1 : R.id.iv_bbs_icon_2);
			GridView grid = ViewHolder.get(view, R.id.gridview);
			if (first) {
				TextView tvSubject = ViewHolder.get(view, R.id.tv_bbs_title_1);
				TextView tvViews = ViewHolder.get(view, R.id.tv_bbs_view_1);
				TextView tvReplies = ViewHolder.get(view, R.id.tv_bbs_comment_1);
				tvSubject.setText(post.getSubject());
				tvViews.setText(post.getViews());
				tvReplies.setText(post.getReplies());
			}
			tvName.setText(post.getAuthor());
			tvDate.setText(StringUtils.friendly_time(post.getDateline()));
			// Floors count list positions from 1: the row at position 2 shows "3楼".
			tvFloor.setText((position + 1) + "楼");
			tvMessage.setText(post.getMessage());
			if (post.getAuthoricon() != null) {
				ImageGetForHttp.showUserFace(ivIcon, post.getAuthoricon());
			}
			// A null or empty image list hides the grid.
			boolean hasImages = post.getImageList() != null && !post.getImageList().isEmpty();
			grid.setVisibility(hasImages ? View.VISIBLE : View.GONE);
			// A null adapter when there are no images keeps a recycled row from holding the
			// previous post's pictures.
			grid.setAdapter(hasImages ? new BbsImageAdapter(BbsDetailPage.this, post.getImageList()) : null);
			return view;
		}
	}
}
