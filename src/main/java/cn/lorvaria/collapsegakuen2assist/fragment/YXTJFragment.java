package cn.lorvaria.collapsegakuen2assist.fragment;

import android.annotation.SuppressLint;

/**
 * 游戏图鉴分类网格: 与 GQFragment 相同的图片网格, 按分类 id 加载
 */
@SuppressLint("ValidFragment")
public class YXTJFragment extends GQFragment {

	public YXTJFragment() {
	}

	public YXTJFragment(int typeid) {
		super(typeid);
	}
}
