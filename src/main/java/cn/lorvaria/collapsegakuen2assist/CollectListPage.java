/*
 * Lists the user's saved items read from CollectDao and reloads them each time the screen resumes.
 * onCreate binds the views and the back button, and onResume starts GetDataTask. GetDataTask reads
 * the list off the main thread and then sends a HandlerMission to the main-looper handler. That
 * mission hides the spinner, rebuilds the adapter and shows or hides the empty-result text.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.CollectAdapter;
import cn.lorvaria.collapsegakuen2assist.dao.CollectDao;
import cn.lorvaria.collapsegakuen2assist.data.CollectData;
import cn.lorvaria.collapsegakuen2assist.util.AppManager;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler.HandlerMission;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CollectListPage extends Activity{
	private ImageView btn_back;
	private Handler messageHandler;
	private CollectAdapter collectAdapter;
	private TextView tvTitle;
	private ProgressBar proLoading;
	private ListView listView;
	private List<CollectData> collectList;
	private TextView tv_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		messageHandler = new MessageHandler(getMainLooper());
		collectList = new ArrayList<CollectData>();
		intView();
		AppManager.getAppManager().addActivity(this);
	}

	private void intView() {
		listView = (ListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tvTitle.setText("我的收藏");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate means the list is read again whenever the user
		// comes back to this screen.
		new GetDataTask().execute();
		MobclickAgent.onPageStart("NewsListPage");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsListPage");
		MobclickAgent.onPause(this);
	}


	private class GetDataTask extends AsyncTask<Void, Void, List<CollectData>> {
		@Override
		protected List<CollectData> doInBackground(Void... params) {
			// collectList is replaced with the DAO's list on the background thread, and the UI
			// task below reads this field.
			collectList = CollectDao.getInstance(CollectListPage.this).getCollectList();
			Message message = Message.obtain();
			message.obj = new HandlerMission() {
				@Override
				public void exec() {
					proLoading.setVisibility(View.GONE);
					// A new adapter is built on every load because collectList is reassigned, so
					// the old adapter would still hold the previous list.
					collectAdapter = new CollectAdapter(CollectListPage.this,
							collectList,listView,0);
					listView.setAdapter(collectAdapter);
					// An empty list shows tv_result in place of the rows.
					if(collectList.size()>0){
						tv_result.setVisibility(View.GONE);
					}else{
						tv_result.setVisibility(View.VISIBLE);
					}
				}
			};
			messageHandler.sendMessage(message);
			return collectList;
		}
	}
	
}
