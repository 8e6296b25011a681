/*
 * initAll sets up the rows and the defaults of a new goods, always loads the class tree, and in
 * edit mode also loads the goods. The two loads finish in any order, so both callbacks call
 * showClassifyName, and the name appears once the second one lands. The picture list travels to
 * and from the picture screen as a comma-joined string in goods. want_submit builds the SKU JSON
 * from the colour row and posts everything with ProductMgr.Save.
 */
package com.ralralix.origin.activity.correcting3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.activity.correcting3.model.GoodsClassify;
import com.ralralix.origin.activity.correcting3.model.GoodsDetail;
import com.ralralix.origin.domain.HTTPSubmitDataAyscTask;
import com.ralralix.origin.domain.HttpGetAsyncTask;
import com.ralralix.origin.utils.Properties;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.GoodsClassifyView;
import com.ralralix.origin.view.GoodsSkuView;
import com.ralralix.origin.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品 (action "ADDGOODS") or 编辑商品 (action "EDIT" with extra "fdProdId"): the goods' class,
 * fields, colours and pictures, saved by ProductMgr.Save. The pictures are edited in
 * C3_MimeShopFileMngUpImgsActivity in its goods mode.
 */
@EActivity(R.layout.correcting3_pgg_mine_goods_add)
public class C3_MimeShopFileManageAddGoodsActivity extends C_BaseActivity {

	/** Request code of the picture screen; it answers with result code 100. */
	private static final int UPLOAD_IMAGE = 100;

	@ViewById
	TextView topbanner_showtext, goodsImages;
	@ViewById
	GoodsClassifyView goodsClassify;
	@ViewById
	GoodsSkuView goodsName, goodsNum, goodsPrice, goodsUnit, goodsStart, goodsOrigin, goodsUses, goodsSku;

	/**
	 * This holds the values that are not typed into rows: the class id, the publish flag, the
	 * pictures, the properties and the SKU.
	 */
	private GoodsDetail goods = new GoodsDetail();
	/** The class tree of ProductMgr.Classify. */
	private List<GoodsClassify> classifies;

	@AfterViews
	void initAll() {
		goodsClassify.setTitle("商品分类");
		goodsClassify.setContent("请选择");
		goodsClassify.setCliskListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the tree has not loaded, or failed to load, tapping the class row does
				// nothing.
				if (classifies != null) {
					chooseClassify(classifies);
				}
			}
		});
		initRow(goodsName, "商品名称", "请输入商品名称");
		initRow(goodsNum, "货号", "请输入货号");
		initRow(goodsPrice, "价格", "不填为面议");
		initRow(goodsUnit, "单位", "请输入单位");
		initRow(goodsStart, "起订量", "请输入起订量");
		initRow(goodsOrigin, "产地", "请输入产地");
		initRow(goodsUses, "用途", "请输入用途");
		initRow(goodsSku, "颜色", "多个颜色用逗号分开");
		// A new goods starts unpublished, with no pictures and an empty property array; LoadGoods
		// overwrites these values when editing.
		goods.setFdProdIsPublish("0");
		goods.setImages("");
		goods.setProperties("[]");
		showImagesCount();

		new HttpGetAsyncTask(new LoadClassify(), js, this,
				Utils.getGetRequestURI("ProductMgr.Classify", "userUUID=" + Properties.getUserUUID())).execute();
		if ("EDIT".equals(getIntent().getAction())) {
			topbanner_showtext.setText("编辑商品");
			goods.setFdProdId(getIntent().getStringExtra("fdProdId"));
			new HttpGetAsyncTask(new LoadGoods(), js, this, Utils.getGetRequestURI("ProductMgr.Get",
					"id=" + goods.getFdProdId(), "userUUID=" + Properties.getUserUUID())).execute();
		}
	}

	/** A field row in edit mode. */
	private void initRow(GoodsSkuView row, String title, String hint) {
		row.setTitle(title);
		row.getEdGoodsContent();
		row.setGoodsContentHint(hint);
	}

	/** Picks a class, going down its children; a class without children is the goods' class and gives the unit. */
	private void chooseClassify(final List<GoodsClassify> list) {
		// The names keep the list order, so the dialog's which indexes straight back into list.
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getFdClasName();
		}
		new AlertDialog.Builder(this).setTitle("选择分类").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GoodsClassify chosen = list.get(which);
				// Each level opens a new dialog. For a tree A → [B, C], tapping A lists B and C;
				// tapping C, which has no children, sets its id, name and unit.
				if (chosen.getChilds() != null && !chosen.getChilds().isEmpty()) {
					chooseClassify(chosen.getChilds());
				} else {
					goods.setFdProdClassifyIdId(String.valueOf(chosen.getFdClasId()));
					goodsClassify.setContent(chosen.getFdClasName());
					// The unit row is replaced by the class's unit, even if something was typed
					// there.
					goodsUnit.setText(chosen.getFdClasUnit());
				}
			}
		}).show();
	}

	/** The name of the goods' class, once both the tree and the goods are loaded. */
	private void showClassifyName(List<GoodsClassify> list) {
		// This walks the whole tree depth-first without stopping, so with repeated ids the last
		// match wins. A null list, for example before the tree has loaded, ends the walk at once.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (String.valueOf(list.get(i).getFdClasId()).equals(goods.getFdProdClassifyIdId())) {
				goodsClassify.setContent(list.get(i).getFdClasName());
			}
			showClassifyName(list.get(i).getChilds());
		}
	}

	private static List<GoodsClassify> toClassifies(JSONArray arr) throws JSONException {
		List<GoodsClassify> list = new ArrayList<GoodsClassify>();
		// A missing "Childs" gives optJSONArray null and so an empty list, which makes leaves have
		// an empty, not null, child list.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			GoodsClassify gc = new GoodsClassify();
			// A missing id or name throws and aborts the whole parse, while the unit falls back to
			// an empty string.
			gc.setFdClasId(o.getInt("fdClasId"));
			gc.setFdClasName(o.getString("fdClasName"));
			gc.setFdClasUnit(o.optString("fdClasUnit"));
			gc.setChilds(toClassifies(o.optJSONArray("Childs")));
			list.add(gc);
		}
		return list;
	}

	class LoadClassify implements HttpGetAsyncTask.PostExcuteActionListern {
		@Override
		public void onPreExcuteAction() {
		}

		@Override
		public void onPostExcuteAction(String result) {
			try {
				// If parsing fails, classifies stays null and class picking stays off.
				classifies = toClassifies(new JSONObject(result).getJSONArray("list"));
				showClassifyName(classifies);
			} catch (Exception e) {
				MyToast.show(C3_MimeShopFileManageAddGoodsActivity.this, "数据加载异常!", Toast.LENGTH_SHORT);
			}
		}
	}

	class LoadGoods implements HttpGetAsyncTask.PostExcuteActionListern {
		@Override
		public void onPreExcuteAction() {
			// Only the goods load shows the loading state; loading the tree shows none.
			loading();
		}

		@Override
		public void onPostExcuteAction(String result) {
			complete();
			try {
				JSONObject obj = new JSONObject(result).getJSONObject("obj");
				goods.setFdProdClassifyIdId(obj.getString("fdProdClassifyId"));
				goods.setFdProdName(obj.getString("fdProdName"));
				goods.setFdProdNum(obj.getString("fdProdNum"));
				goods.setFdProdPrice(obj.getString("fdProdPrice"));
				goods.setFdProdUnit(obj.getString("fdProdUnit"));
				goods.setFdProdStart(obj.getString("fdProdStart"));
				goods.setFdProdOrigin(obj.getString("fdProdOrigin"));
				goods.setFdProdUses(obj.getString("fdProdUses"));
				goods.setFdProdIsPublish(obj.getString("fdProdIsPublish"));
				goods.setPropImages(obj.getString("propImages"));
				goods.setPropSKUs(obj.getJSONArray("propSKUs"));
				goods.setPropProperties(obj.getJSONArray("propProperties"));
				// The properties are kept as their JSON text and are sent back unchanged on save.
				goods.setProperties(goods.getPropProperties().toString());
				// the pictures go back to the server as the comma-joined list it gave
				JSONArray imgs = new JSONArray(goods.getPropImages());
				// For example, ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg", the same form the picture
				// screen returns.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < imgs.length(); i++) {
					sb.append(i == 0 ? "" : ",").append(imgs.getString(i));
				}
				goods.setImages(sb.toString());
			} catch (Exception e) {
				MyToast.show(C3_MimeShopFileManageAddGoodsActivity.this, "数据加载异常!", Toast.LENGTH_SHORT);
				// After a parse failure the rows stay empty, though goods may already hold some of
				// the loaded fields.
				return;
			}
			goodsName.setText(goods.getFdProdName());
			goodsNum.setText(goods.getFdProdNum());
			goodsPrice.setText(goods.getFdProdPrice());
			goodsUnit.setText(goods.getFdProdUnit());
			goodsStart.setText(goods.getFdProdStart());
			goodsOrigin.setText(goods.getFdProdOrigin());
			goodsUses.setText(goods.getFdProdUses());
			// the first SKU (its name and values) is the colour row
			JSONObject sku = goods.getPropSKUs().optJSONObject(0);
			if (sku != null) {
				// The SKU's name replaces the row title, and want_submit sends that title back as
				// the SKU Name.
				goodsSku.setTitle(sku.optString("Name"));
				JSONArray values = sku.optJSONArray("Values");
				StringBuilder sb = new StringBuilder();
				// For example, the values ["红","蓝"] show as "红,蓝".
				for (int i = 0; values != null && i < values.length(); i++) {
					sb.append(i == 0 ? "" : ",").append(values.optString(i));
				}
				goodsSku.setText(sb.toString());
			}
			showClassifyName(classifies);
			showImagesCount();
		}
	}

	private void showImagesCount() {
		// Checking for empty first is needed because "".split(",") would count as one picture;
		// "a,b,c" gives 3.
		int n = StringUtil.isEmpty(goods.getImages()) ? 0 : goods.getImages().split(",").length;
		goodsImages.setText("商品图片（" + n + "张）");
	}

	@Click
	void goodsImages() {
		// The picture screen gets the current pictures as an array, or null when there are none.
		C3_MimeShopFileMngUpImgsActivity_.intent(this).extra("GOODS_UPLODAD", true)
				.extra("UPLOAD_IMAGE", StringUtil.isEmpty(goods.getImages()) ? null : goods.getImages().split(","))
				.startForResult(UPLOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 with data replaces the pictures; leaving the picture screen any
		// other way keeps them.
		if (requestCode == UPLOAD_IMAGE && resultCode == 100 && data != null) {
			goods.setImages(data.getStringExtra("UPLOAD_IMAGE"));
			showImagesCount();
		}
	}

	@Click
	void want_submit() {
		Utils.closeInputMethodWindows(this);
		JSONArray skus = new JSONArray();
		try {
			JSONArray values = new JSONArray();
			// Blank pieces are dropped, so "红, ,蓝," becomes ["红","蓝"].
			for (String v : goodsSku.getContent().split(",")) {
				if (!StringUtil.isEmpty(v.trim())) {
					values.put(v.trim());
				}
			}
			// One SKU entry is always sent, even with no values: {"Name": title, "Values": []}.
			skus.put(new JSONObject().put("Name", goodsSku.getTitle()).put("Values", values));
		} catch (JSONException e) {
		}
		goods.setSKU(skus.toString());
		// A new goods, or one with no class chosen, sends an empty id instead of the text "null".
		new HTTPSubmitDataAyscTask((Activity) this, js).execute(Utils.getPostRequestParams("ProductMgr.Save",
				"fdProdId=" + (goods.getFdProdId() == null ? "" : goods.getFdProdId()),
				"fdProdClassifyId=" + (goods.getFdProdClassifyIdId() == null ? "" : goods.getFdProdClassifyIdId()),
				"fdProdName=" + goodsName.getContent(), "fdProdNum=" + goodsNum.getContent(),
				"fdProdPrice=" + goodsPrice.getContent(), "fdProdUnit=" + goodsUnit.getContent(),
				"fdProdStart=" + goodsStart.getContent(), "fdProdOrigin=" + goodsOrigin.getContent(),
				"fdProdUses=" + goodsUses.getContent(), "fdProdIsPublish=" + goods.getFdProdIsPublish(),
				"Images=" + goods.getImages(), "SKU=" + goods.getSKU(), "Properties=" + goods.getProperties(),
				"userUUID=" + Properties.getUserUUID()));
	}
}
