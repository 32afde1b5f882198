/*
 * Supplies the image cells of a post's grid, loading each image url into a cell through the
 * application's shared image cache. Recycled cells are reused, and the grid is capped at nine
 * cells.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.BbsImageUrl;

import java.util.List;

public class BbsImageAdapter extends BaseAdapter {

	private List<BbsImageUrl> list;
	private Context context;
	
	public BbsImageAdapter(Activity activity,List<BbsImageUrl> list) {
		this.context = activity;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// at most 9 images are shown
		return list!=null? (list.size()>9?9:list.size()): 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list!=null? list.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		final BbsImageUrl iamgeUrl = list.get(arg0);
		
		View rooview = arg1;
		// A cell is inflated only when no recycled view is passed in.
		if(rooview == null){
			rooview = View.inflate(context, R.layout.bbs_detail_image_grida, null);
		}
		
		ImageView iconview = ViewHolder.get(rooview, R.id.grida_image);
		
		if(iamgeUrl.getPathurl()!=null){
			// The shared image cache loads the url into this cell's view.
			MainApplication.IMAGE_CACHE.get(iamgeUrl.getPathurl(), iconview);
		}
		
		return rooview;
	}
}
