/*
 * Labelled row that shows its value either as read-only text or as an editable field. init
 * inflates goods_sku and attaches a watcher that copies every edit into the text view, keeping
 * both in step. getEdGoodsContent switches the row into edit mode by showing the field and hiding
 * the text view and icon. setText writes both views.
 */
package com.ralralix.origin.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralralix.chatuidemo.R;

public class GoodsSkuView extends RelativeLayout{
	//注释标题
	private TextView goodsTitle;
	//注释内容
    private TextView goodsContent;
	//编辑框，输入内容同步到注释内容
    private EditText etGoodscontent;
    /**编辑模式下隐藏的图标 */
    private ImageView desc_img4;
	public GoodsSkuView(Context context) {
		super(context);
		init();
	}
	public GoodsSkuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public GoodsSkuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		View view = View.inflate(getContext(), R.layout.goods_sku, this);
		goodsTitle=(TextView) view.findViewById(R.id.goodsTitle);
		goodsContent=(TextView) view.findViewById(R.id.goodsContent);
		etGoodscontent=(EditText) view.findViewById(R.id.etGoodscontent);
		// The watcher is registered before any text is set, so setEdGoodsContent and setText also
		// pass through afterTextChanged.
		etGoodscontent.addTextChangedListener(new MyTextWhatch());
		desc_img4=(ImageView) view.findViewById(R.id.desc_img4);
	}
	
	
	public void setTitle(String title){
		goodsTitle.setText(title);
	}
	
	public String getTitle(){
		return goodsTitle.getText().toString().trim();
	}
	
	public void setContent(String Content){
		goodsContent.setText(Content);
	}
	
	public String getContent(){
		return goodsContent.getText().toString().trim();
	}
	
	/**
	 * This is not a plain getter: each call switches the row to edit mode, and nothing in this
	 * class switches it back.
	 */
	public EditText getEdGoodsContent() {
		etGoodscontent.setVisibility(View.VISIBLE);
		goodsContent.setVisibility(View.GONE);
		desc_img4.setVisibility(View.GONE);
		return etGoodscontent;
	}
	
	public TextView getTvGoodsContent(){
		return goodsContent;
	}
	
	public void setGoodsContentHint(String hint) {
		etGoodscontent.setHint(hint);
	}
	/**
	 * The watcher also copies this value into the read-only text view.
	 */
	public void setEdGoodsContent(String content) {
		etGoodscontent.setText(content);
	}
	
	/**
	 * 编辑框和提示框赋值都要用setText
	 * @param text
	 * @return void
	 */
	public void setText(String text) {
		goodsContent.setText(text);
		// Writing the field fires afterTextChanged, which sets goodsContent again to the same
		// text.
		etGoodscontent.setText(text);
	}
    class MyTextWhatch implements TextWatcher {
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    		
    	}

    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		
    	}

    	@Override
    	public void afterTextChanged(Editable s) {
    		// Copies the field's whole current text, so goodsContent mirrors what the user has
    		// typed after every keystroke.
    		goodsContent.setText(s);
    	}
    }
}
