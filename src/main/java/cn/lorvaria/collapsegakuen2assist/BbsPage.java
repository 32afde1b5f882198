/*
 * Shows one forum board's header and a paged list of its topics, fetched with Volley from the
 * board API for the fid passed in the launching intent. onCreate binds the views, requests the
 * board header, wires the listeners and then starts the first topic load. Each network response
 * wraps its view changes in a HandlerMission message and sends it to the handler built on the main
 * looper. The fields pageNo, next and bbsList are shared by two paths: pull-down refresh restarts
 * at page 1 and replaces the list, and the footer's load-more appends the next page. Posting,
 * following and unfollowing need a stored uid, and without one the user is sent to the login
 * screen.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.BbsAdapter;
import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.data.PlateData;
import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.util.AppManager;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler.HandlerMission;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView.OnDropDownListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BbsPage extends Activity {
	private ImageView btn_back,btnShare;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private RelativeLayout btnAddtiezi;
	/**
	 * Next page to request. It starts at 1, a pull-down refresh resets it to 1, and it advances
	 * only after a response that has next set and at least one topic.
	 */
	private int pageNo = 1;
	/**
	 * The server's "more pages" flag from the last topic response, written in the response
	 * listener and read by the queued UI task.
	 */
	private boolean next;
	private BbsAdapter bbsAdapter;
	/**
	 * The list behind BbsAdapter: a refresh clears and refills it, and a load-more appends to it.
	 */
	private List<BbsData> bbsList;
	private int fid;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvGznum;
	private TextView tvZtnum;
	private TextView tvJrnum;
	private Button btnGuanz;
	private Button btnYgz;
	/**
	 * A stored "uid" marks a logged-in user, and the default -1 means nobody is logged in.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_list);
		next = false;
		messageHandler = new MessageHandler(getMainLooper());
		mQueue = MainApplication.queue;
		bbsList = new ArrayList<BbsData>();
		preferences = this.getSharedPreferences("collapsegakuen2assist",
				Context.MODE_PRIVATE);
		// The launching intent must carry extras, and getInt gives 0 when "fid" is absent.
		fid = this.getIntent().getExtras().getInt("fid");
		// Views are bound first because the listeners and the response tasks use them.
		intView();
		// Sends -1 when nobody is logged in, and the response's isfavorite value picks which of
		// the follow and followed buttons is visible.
		getPlateData((preferences.getInt("uid", -1)));
		intData();
		// The first load runs as a refresh, so it builds the adapter and attaches the load-more
		// listener.
		new GetDataTask(true).execute();
		AppManager.getAppManager().addActivity(this);
	}
	private void intView() {
		listView = (DropDownListView) findViewById(R.id.bbs_listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.bbs_none_result_layout);
		btnAddtiezi = (RelativeLayout) findViewById(R.id.layout_addtiezi);
		ivIcon = (ImageView) findViewById(R.id.iv_bbs_icon);
		tvName = (TextView) findViewById(R.id.tv_bbs_title);
		tvGznum = (TextView) findViewById(R.id.tv_guanzhu_num);
		tvZtnum = (TextView) findViewById(R.id.tv_zhuti_num);
		tvJrnum = (TextView) findViewById(R.id.tv_jinri_num);
		btnGuanz = (Button) findViewById(R.id.btn_guanzhu);
		btnYgz = (Button) findViewById(R.id.btn_yiguanzhu);
		btnShare = (ImageView) findViewById(R.id.iv_bbs_list_share);
	}

	private void intData() {
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnAddtiezi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The uid is read at click time, so a login made after this screen opened is
				// honoured.
				if (preferences.getInt("uid", -1) != -1) {
					Intent intent = new Intent(BbsPage.this,
							BbsFatiePage.class);
					intent.putExtra("fid", fid);
					startActivity(intent);
				} else {
					startActivity(new Intent(BbsPage.this, LoginActivity.class));
				}
			}
		});
		btnGuanz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (preferences.getInt("uid", -1) != -1) {
					// Status 1 asks to follow the board, and the server's reply decides which
					// button ends up visible.
					getAttentionData(1);
				} else {
					startActivity(new Intent(BbsPage.this, LoginActivity.class));
				}
			}
		});
		btnYgz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (preferences.getInt("uid", -1) != -1) {
					// Status -1 asks to unfollow.
					getAttentionData(-1);
				} else {
					startActivity(new Intent(BbsPage.this, LoginActivity.class));
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows from a wrapped header or footer report id -1 and are skipped.
				if (id != -1) {
					BbsData bbsData = new BbsData();
					// With one header row, position 1 maps to bbsList index 0, so one is
					// subtracted.
					if (listView.getHeaderViewsCount() == 0) {
						bbsData = bbsList.get(position);
					} else {
						bbsData = bbsList.get(position - 1);
					}
					Intent intent = new Intent(BbsPage.this,
							BbsDetailPage.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tid", bbsData.getTid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		listView.setOnDropDownListener(new OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Going back to page 1 and passing true makes the response replace the list
				// instead of appending to it.
				pageNo = 1;
				new GetDataTask(true).execute();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share_intent = new Intent();
				share_intent.setAction(Intent.ACTION_SEND);
				share_intent.setType("text/plain");
				share_intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				share_intent
						.putExtra(
								Intent.EXTRA_TEXT,
								"我在星云网（nebulasite.example）发现了仙剑奇侠传手游助手论坛讨论，觉得很好，推荐一下！http://bbs.nebulasite.example/forum-"
										+ fid + "-1.html");
				share_intent = Intent.createChooser(share_intent, "仙剑奇侠传手游助手");
				startActivity(share_intent);
			}
		});
	}

	/**
	 * Builds the topic-list request for the current pageNo at 20 topics per page, for example fid
	 * 5 on page 2 gives "...fid=5&pageSize=20&page=2".
	 */
	private String getUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://bbs.nebulasite.example/api/zhushouapi.php?action=list&fid=");
		sb.append(fid);
		sb.append("&pageSize=20&page=");
		sb.append(pageNo);
		return sb.toString();
	}

	private String getPlateUrl(int uid) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://bbs.nebulasite.example/api/zhushouapi.php?action=showforum&fid=");
		sb.append(fid);
		sb.append("&uid=");
		sb.append(uid);
		return sb.toString();
	}

	/**
	 * The status is 1 to follow or -1 to unfollow, and the uid is read fresh from preferences.
	 */
	private String getAttention(int status) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://bbs.nebulasite.example/api/zhushouapi.php?action=favorite&id=");
		sb.append(fid);
		sb.append("&uid=");
		sb.append(preferences.getInt("uid", -1));
		sb.append("&status=");
		sb.append(status);
		return sb.toString();
	}

	private void getPlateData(int uid) {
		String url = getPlateUrl(uid);
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET, url,
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null result leaves the header exactly as it is.
						final PlateData data = NetAddress
								.getPlateData(response);
						Message message = Message.obtain();
						// View changes are packed into a HandlerMission and sent to messageHandler
						// rather than applied in this callback.
						message.obj = new HandlerMission() {
							@Override
							public void exec() {
								if (data != null) {
									// The icon is loaded into ivIcon only when the board supplies
									// one, so the layout's default image stays otherwise.
									if (data.getIcon() != null)
										MainApplication.IMAGE_CACHE
												.get(data.getIcon(), ivIcon);
									tvName.setText(data.getName());
									tvGznum.setText(data.getFavtimes() + "");
									tvZtnum.setText(data.getThreads() + "");
									tvJrnum.setText(data.getTodayposts() + "");
									// An isfavorite of 1 means this uid already follows the board.
									if (data.getIsfavorite() == 1) {
										btnGuanz.setVisibility(View.GONE);
										btnYgz.setVisibility(View.VISIBLE);
									} else {
										btnGuanz.setVisibility(View.VISIBLE);
										btnYgz.setVisibility(View.GONE);
									}
								}
							}
						};
						messageHandler.sendMessage(message);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A failed header load only shows a toast, and the topic list loads on its
						// own path.
						ToastUtils.show(BbsPage.this, "请检查网络是否连接正常");
					}
				}) {
			// 2000 ms timeout, up to 10 retries, and a multiplier of 1.0, so every retry keeps
			// the same timeout; built once so its retry count advances.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jrequest);
	}

	private void getAttentionData(int status) {
		String url = getAttention(status);
		JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET, url,
				null, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// object[0] holds the Integer result status and object[1] holds the
						// server's message text.
						final Object[] object = NetAddress
								.getPlateIsAttention(response);
						Message message = Message.obtain();
						message.obj = new HandlerMission() {
							@Override
							public void exec() {
								int status = (Integer) object[0];
								String msg = (String) object[1];
								// Status 2 means the board is now followed and -2 means it is now
								// unfollowed, and any other status leaves both buttons alone and
								// only shows the message.
								if (status == 2) {
									btnGuanz.setVisibility(View.GONE);
									btnYgz.setVisibility(View.VISIBLE);
								} else if (status == -2) {
									btnGuanz.setVisibility(View.VISIBLE);
									btnYgz.setVisibility(View.GONE);
								}
								ToastUtils.show(BbsPage.this, msg);
							}
						};
						messageHandler.sendMessage(message);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtils.show(BbsPage.this, "请检查网络是否连接正常");
					}
				}) {
			// Same policy as the header request: 2000 ms per try, up to 10 retries, and the same
			// timeout on every retry.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jrequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * A true isDropDown replaces the list and builds a new adapter, and false appends the next
	 * page to the existing adapter.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<BbsData>> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			super();
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<BbsData> doInBackground(Void... params) {
			// getUrl reads pageNo when the task runs, so a refresh must reset it before execute.
			String url = getUrl();
			JsonObjectRequest jrequest = new JsonObjectRequest(Method.GET,
					url, null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							final Object[] object = NetAddress
									.getTopicData(response);
							// object[0] is the Boolean more-pages flag and object[1] is the page's
							// topic list, and next is stored in the field before the UI task reads
							// it.
							next = (Boolean) object[0];

							Message message = Message.obtain();
							message.obj = new HandlerMission() {
								@Override
								public void exec() {
									if (next) {
										// Example: a first load returning next true with 20 topics
										// takes this branch, pageNo goes from 1 to 2, and the list
										// is rebuilt.
										if (object[1] != null
												&& ((List<BbsData>) object[1])
														.size() > 0) {
											// Advancing here makes the next footer click request
											// the following page.
											pageNo++;
											if (isDropDown) {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												// A successful refresh attaches the load-more
												// listener, and each footer click starts a task that
												// does not refresh.
												listView.setOnBottomListener(new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														new GetDataTask(false)
																.execute();
													}
												});
												// a refresh reloads from the first page
												bbsList.clear();
												bbsList.addAll((List<BbsData>) object[1]);
												bbsAdapter = new BbsAdapter(
														BbsPage.this,
														bbsList, listView);
												listView.setAdapter(bbsAdapter);
												SimpleDateFormat dateFormat = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ dateFormat
																.format(new Date()));
											} else {
												// Appending depends on the bbsAdapter built by an
												// earlier refresh.
												bbsList.addAll((List<BbsData>) object[1]);
												bbsAdapter
														.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											// When next is set but the page is empty, paging ends
											// and the no-result layout is shown.
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult
													.setVisibility(View.VISIBLE);
										}
									} else {
										// On the last page, a refresh replaces the list and a
										// load-more keeps earlier pages, and either way paging
										// ends.
										if (isDropDown) {
											bbsList.clear();
										}
										bbsList.addAll((List<BbsData>) object[1]);
										bbsAdapter = new BbsAdapter(
												BbsPage.this, bbsList, listView);
										listView.setAdapter(bbsAdapter);
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
									// The spinner is hidden on every successful response path.
									proLoading.setVisibility(View.GONE);
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							proLoading.setVisibility(View.GONE);
							layoutNoresult.setVisibility(View.VISIBLE);
							// ends the footer's load and any pull-down refresh, so either can be tried again
							listView.onBottomComplete();
							ToastUtils.show(BbsPage.this, "请检查网络是否连接正常");
						}
					}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);
				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Lets Volley store the response in its cache so it can be reused under the response's
			// cache headers.
			jrequest.setShouldCache(true);
			mQueue.add(jrequest);
			// Returns straight after queuing the request, and the list is filled later by the
			// response callback, not through this return value.
			return bbsList;
		}

	}
}
