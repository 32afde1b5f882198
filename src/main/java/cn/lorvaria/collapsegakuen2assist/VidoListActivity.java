/*
 * Lists the video URLs held in the static NewsDetailActivity.videoList and plays the tapped one in
 * FullScreenVideo, passing it as the "url" extra. The list is handed to the adapter once in
 * onCreate, so it must be filled before this screen opens.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.collapsegakuen2assist.adapter.VideoListAdapter;

public class VidoListActivity extends Activity{
	private ListView listView;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videolist);
		loadview();
		loadlisten();
	}
	private void loadview(){
		listView=(ListView)findViewById(R.id.list);
		ivBack=(ImageView)findViewById(R.id.btn_back);
	}
	private void loadlisten(){
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setAdapter(new VideoListAdapter(getApplicationContext(), NewsDetailActivity.videoList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are cast to String, so the list must hold URL strings.
				String url = (String) listView.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(),FullScreenVideo.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}
}
