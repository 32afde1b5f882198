/*
 * Supplies the banner pages for a ViewPager. instantiateItem inflates a new view for every page,
 * adds it to the container and returns that same view as the page's key. isViewFromObject then
 * matches views by identity, and destroyItem removes the view it is handed, so no page view is
 * reused. setInfiniteLoop must be called before the pager first asks for its count.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.NewsDetailActivity;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.BannerData;

import java.util.List;

/**
 * 轮播图适配器: 每页一张头条图片和标题, 点击打开文章详情.
 * 无限循环时页数为 Integer.MAX_VALUE, 位置对图片数取模.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<BannerData> bannerList;
	/**
	 * False unless setInfiniteLoop is called; that setter returns this, so it can be chained onto
	 * the constructor.
	 */
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<BannerData> bannerList) {
		this.context = context;
		this.bannerList = bannerList;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private int getSize() {
		return bannerList != null ? bannerList.size() : 0;
	}

	@Override
	public int getCount() {
		// With an empty or null list the count is 0 even in loop mode, so instantiateItem never
		// computes a position modulo zero.
		return isInfiniteLoop && getSize() > 0 ? Integer.MAX_VALUE : getSize();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 banners, position 7 gives 7 % 3 = 1, the second banner.
		final BannerData banner = bannerList.get(isInfiniteLoop ? position % getSize() : position);
		View view = View.inflate(context, R.layout.main_banner_img, null);
		ImageView image = (ImageView) view.findViewById(R.id.tuijian_header_img);
		TextView title = (TextView) view.findViewById(R.id.tv_bannertitle);
		title.setText(banner.getTitle());
		// A banner with no litpic makes no cache request.
		if (banner.getLitpic() != null) {
			MainApplication.IMAGE_CACHE.get(banner.getLitpic(), image);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The aid goes as a String; NewsDetailActivity reads it with bundle.get, so this
				// form works.
				bundle.putString("aid", banner.getAid());
				bundle.putString("title", banner.getTitle());
				bundle.putString("litpic", banner.getLitpic());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
