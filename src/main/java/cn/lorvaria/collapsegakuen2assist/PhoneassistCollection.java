/*
 * Loads one page of apps from the market service and opens a download link for the app the user
 * taps. onCreate binds the views, wires the back button and item taps, then sends a single Volley
 * JSON request on the application-wide queue. The response's items are appended to appItemList,
 * and a mission posted to the main-looper handler builds the adapter over that same list, shows it
 * and hides the spinner. Because taps index appItemList by position, the list and the adapter read
 * the same rows. On error the spinner is hidden and a toast asks the user to check the network.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.lorvaria.collapsegakuen2assist.adapter.PhoneassistAdatper;
import cn.lorvaria.collapsegakuen2assist.data.AppListItemData;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneassistCollection extends Activity{
	private boolean next = true;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
	
	private boolean isStatus = true;// 當前ListView是否處于狀態
	
	private ImageView btn_back;
	private DropDownListView listView;
	private ProgressBar proLoading;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phoneassistcollection);
        
        // Bound to the main looper so that missions posted from the request callback touch views
        // on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        
        // findview must run first, because intview and intdata use the view fields it sets.
        findview();
        intview();
        intdata();
	}
	
	private void findview(){
		listView = (DropDownListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
	}
	
	private void intview(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes appItemList directly, which lines up with the rows because
				// the adapter is built over this same list.
				AppListItemData appListItemData =  appItemList.get(position);
				Uri uri = Uri.parse(getDowmloadUrl(appListItemData.getId(), appListItemData.getToken()));
				// ACTION_VIEW on an http Uri hands the link to whatever app handles web links on
				// the device.
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Id and token are concatenated without encoding; for example id 42 and token "abc" give
	 * "...&a=download&aid=42&token=abc".
	 */
	public String getDowmloadUrl(int idNum, String token) {
		String url = "http://market.api.example/index.php?m=android&a=download"
				+ "&aid=" + idNum + "&token=" + token;
		return url;
	}
	
	private void intdata(){
		getNetData();
	}
	
	private void getNetData(){
		// Only one page, of up to 40 items, is ever requested here, and there is no scroll
		// loading.
		String url = NetAddress.getsubZhuanji(new String[][] { { "typeid", "31116" },
				{ "pageSize", "40" } });
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// If "next" is missing, the exception is printed, next keeps its
							// previous value and the items are still added.
							next = response.getBoolean("next");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						appItemList.addAll(NetAddress.getAppList(response));
                        // 在這裏需要使用 Message 返回主線程執行
                        Message message = Message.obtain();
                        message.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                            	PhoneassistAdatper appListAdapter = new PhoneassistAdatper(PhoneassistCollection.this, appItemList);
        						listView.setAdapter(appListAdapter);
        						listView.setVisibility(View.VISIBLE);
        						proLoading.setVisibility(View.GONE);
                            }
                        };
                        messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// There is no retry, so the list stays hidden and the user must reopen the
						// screen.
						proLoading.setVisibility(View.GONE);
						ToastUtils.show(PhoneassistCollection.this, "请检查网络是否连接正常");
					}
				});
		mQueue.add(jor);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
