/*
 * Compound row that inflates goods_classify into itself and exposes a title text, a content text
 * and a clickable "more" icon. Every constructor runs init, so the three child fields are set
 * before any setter or getter is used.
 */
package com.ralralix.origin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

public class GoodsClassifyView extends RelativeLayout{
	//商品标题
    private TextView goodsClassifyTitle;
    //商品内容
    private TextView goodsClassifyContent;
    //更多
    private ImageView classifyPush;
	public GoodsClassifyView(Context context) {
		super(context);
		init();
	}

	public GoodsClassifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GoodsClassifyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		// Inflating with this view as root attaches the layout's children here, so findViewById on
		// the result finds them.
		View view = View.inflate(getContext(), R.layout.goods_classify, this);
		goodsClassifyTitle=(TextView) view.findViewById(R.id.goodsClassifyTitle);//商品标题
		goodsClassifyContent=(TextView) view.findViewById(R.id.goodsClassifyContent);//商品内容
		classifyPush=(ImageView) view.findViewById(R.id.classifyPush);//更多
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title){
		goodsClassifyTitle.setText(title);
	}
	/**
	 * 获取标题
	 * @return
	 */
	public String getTitle(){
		// Getters trim, so text set with surrounding spaces reads back without it, and an empty
		// view returns an empty string.
		return goodsClassifyTitle.getText().toString().trim();
	}
	/**
	 * 填写内容
	 * @param Content
	 */
	public void setContent(String Content){
		goodsClassifyContent.setText(Content);
	}
	/**
	 * 获取内容
	 * @return
	 */
	public String getContent(){
		return goodsClassifyContent.getText().toString().trim();
	}
	/**
	 * Gives callers the raw content TextView for changes beyond what setContent covers.
	 */
	public TextView getTvGoodsContent() {
		return goodsClassifyContent;
	}
	/**
	 * 按键监听
	 * @param listener
	 */
	public void setCliskListener(OnClickListener listener) {
		// Only the "more" icon receives this listener; clicks elsewhere on the row are not handled
		// here.
		classifyPush.setOnClickListener(listener);
		 
	}
}
