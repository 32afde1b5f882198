/*
 * Holds a single inflated comment row and finds its child views by id on demand. Each getter looks
 * up its view on the first call and returns the same view after that, so a recycled row skips
 * repeated findViewById searches.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.R;

public class AppCommentCache {

	// 对象
	private final View baseView;

	// Button
	private Button dingBtn;

	// ImageView
	private ImageView starImgView;
	private ImageView userIcon;

	// TextView
	private TextView commentTextView;
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView fromTextView;
	private TextView dingNum;

	// 构造方法
	public AppCommentCache(View baseView) {
		this.baseView = baseView;
	}

	// ImageView
	public ImageView getStarImgView() {
		// Lazy lookup: the search runs only while the field is still null, and the result is then
		// reused for the life of this row.
		if (starImgView == null) {
			starImgView = (ImageView) baseView
					.findViewById(R.id.app_detail_comment_img);
		}
		return starImgView;
	}
	
	// ImageView
	public ImageView getUserIcon() {
		if (userIcon == null) {
			userIcon = (ImageView) baseView
					.findViewById(R.id.iv_user_icon);
		}
		return userIcon;
	}

	// TextView
	public TextView getNameTextView() {
		if (nameTextView == null) {
			nameTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_popname);
		}
		return nameTextView;
	}

	// TextView
	public TextView getCommentTextView() {
		if (commentTextView == null) {
			commentTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_neirong);
		}
		return commentTextView;
	}

	// TextView
	public TextView getTimeTextView() {
		if (timeTextView == null) {
			timeTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_time);
		}
		return timeTextView;
	}

	/**
	 * Like button; its tag holds the record the row currently shows.
	 */
	public Button getDingBtn() {
		if (dingBtn == null) {
			dingBtn = (Button) baseView
					.findViewById(R.id.ding);
		}
		return dingBtn;
	}

	/**
	 * View that shows the like count.
	 */
	public TextView getDingNum() {
		if (dingNum == null) {
			dingNum = (TextView) baseView
					.findViewById(R.id.ding_count);
		} 
		return dingNum;
	}


	public TextView getFromtxt() {
		if (fromTextView == null) {
			fromTextView = (TextView) baseView
					.findViewById(R.id.form);
		}
		return fromTextView;
	}
}
