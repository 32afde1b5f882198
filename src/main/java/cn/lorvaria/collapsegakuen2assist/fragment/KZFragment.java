package cn.lorvaria.collapsegakuen2assist.fragment;

import android.annotation.SuppressLint;

/**
 * 分类网格: 与 GQFragment 相同的图片网格, 按分类 id 加载
 */
@SuppressLint("ValidFragment")
public class KZFragment extends GQFragment {

	public KZFragment() {
	}

	public KZFragment(int typeid) {
		super(typeid);
	}
}
