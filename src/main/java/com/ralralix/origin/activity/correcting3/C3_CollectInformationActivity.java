/*
 * submit trims the three fields and passes them in a fixed order to SaveDataAsynctask. In the
 * background, the task merges them into the stored login session and posts the full profile. On
 * the main thread it reads the server's error block. sessionJson is shared between the two steps,
 * and the merged session is written back only when the server accepts the update.
 */
package com.ralralix.origin.activity.correcting3;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.ralralix.chatuidemo.R;
import com.ralralix.frame.httpUtils.HttpManage;
import com.ralralix.frame.utils.StringUtil;
import com.ralralix.origin.activity.correcting.base.C_BaseActivity;
import com.ralralix.origin.utils.Utils;
import com.ralralix.origin.view.MyToast;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 信息收集: opened by C_My1RegisterActivity once the new buyer is logged in. It asks for the name,
 * company and e-mail of the profile and saves them with Buyer.Update, as C_My1InfoPopWindows does
 * for one field; an empty field keeps the stored value. 跳过 leaves without saving.
 */
@EActivity(R.layout.correcting3_collect_information)
public class C3_CollectInformationActivity extends C_BaseActivity {

	@ViewById
	EditText name;
	@ViewById
	EditText company;
	@ViewById
	EditText email;

	/**
	 * This is set in doInBackground and read again in onPostExecute, so the prefs keep the old
	 * session until the reply is known.
	 */
	private JSONObject sessionJson;

	@Click
	void submit() {
		Utils.closeInputMethodWindows(this);
		// The order name, company, email must match the key array in doInBackground, because the
		// task pairs them by index.
		new SaveDataAsynctask().execute(name.getText().toString().trim(), company.getText().toString().trim(),
				email.getText().toString().trim());
	}

	@Click
	void skip() {
		finish();
	}

	private class SaveDataAsynctask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String isRet = null;
			try {
				// If no session was stored at login, the task returns null and onPostExecute shows
				// the failure toast.
				String session = getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("o2OSetSession", null);
				if (session == null) {
					return null;
				}
				sessionJson = new JSONObject(session);
				JSONObject detailJson = new JSONObject(sessionJson.getString("detail"));
				// A field left empty keeps its stored value. For example, entering only company
				// "X" changes fdBuyeUnit while fdBuyeName and fdBuyeEmail stay as they were.
				String[] keys = { "fdBuyeName", "fdBuyeUnit", "fdBuyeEmail" };
				for (int i = 0; i < keys.length; i++) {
					if (!StringUtil.isEmpty(params[i])) {
						detailJson.put(keys[i], params[i]);
					}
				}
				// The edited detail goes back into the session object, so the later save in
				// onPostExecute carries the new profile.
				sessionJson.put("detail", detailJson);

				// Every profile field is resent, as Buyer.Update expects
				String uri = "https://api.shop.example/api.ashx?";
				StringBuilder buider = new StringBuilder();
				buider.append("fdBuyeIP=" + detailJson.getString("fdBuyeIP"));
				// Only the three free-text fields are URL-encoded; the other values are appended
				// as stored.
				buider.append("&fdBuyeName=" + Uri.encode(detailJson.getString("fdBuyeName")));
				buider.append("&method=Buyer.Update");
				buider.append("&userUUID=" + getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).getString("userUUID", ""));
				buider.append("&fdBuyeUnit=" + Uri.encode(detailJson.getString("fdBuyeUnit")));
				buider.append("&fdBuyeStatus=" + detailJson.getString("fdBuyeStatus"));
				buider.append("&fdBuyeEmail=" + Uri.encode(detailJson.getString("fdBuyeEmail")));
				buider.append("&fdAutoId=" + detailJson.getString("fdAutoId"));
				buider.append("&fdBuyeId=" + detailJson.getString("fdBuyeId"));
				buider.append("&propStatusName=" + detailJson.getString("propStatusName"));
				buider.append("&fdBuyeMobile=" + detailJson.getString("fdBuyeMobile"));
				buider.append("&fdBuyeImage=" + detailJson.getString("fdBuyeImage"));
				buider.append("&fdBuyeAddress=" + detailJson.getString("fdBuyeAddress"));
				// Both branches pass the request to js.reLogin, with the parsed reply when there
				// is one, and its return becomes the task's result.
				isRet = HttpManage.httpPost(getApplicationContext(), uri, buider.toString(), null);
				if (isRet == null) {
					isRet = js.reLogin(null, uri, "post", buider.toString(), null);
				} else {
					isRet = js.reLogin(null, uri, "post", buider.toString(), new JSONObject(isRet));
				}
			} catch (Exception e) {
			}
			// Any exception is swallowed. The task then returns what isRet held: null if the
			// failure came before the post, otherwise the raw post reply.
			return isRet;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				MyToast.show(C3_CollectInformationActivity.this, "提交失败，请稍后再试!", Toast.LENGTH_SHORT);
				return;
			}
			try {
				// The "error" member is read as a string and parsed again as its own object.
				JSONObject error = new JSONObject(new JSONObject(result).getString("error"));
				int code = Integer.parseInt(error.getString("err_code"));
				MyToast.show(C3_CollectInformationActivity.this, error.getString("err_msg"), Toast.LENGTH_SHORT);
				// Only codes 0 and 1 save the merged session and close the screen; any other code
				// just shows err_msg and leaves the form open.
				if (code == 0 || code == 1) {
					getSharedPreferences("LOGIN_INFO", MODE_PRIVATE).edit()
							.putString("o2OSetSession", sessionJson.toString()).commit();
					finish();
				}
			} catch (Exception e) {
				MyToast.show(C3_CollectInformationActivity.this, "提交失败，请稍后再试!", Toast.LENGTH_SHORT);
			}
		}
	}
}
