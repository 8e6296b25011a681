/*
 * Fills a subclass's fields from a JSON object by reflection: each key is matched to a public
 * one-String setter and called with the value as text. JSON null becomes an empty string. Failures
 * are logged per key, so one bad key does not stop the rest.
 */
package com.ralralix.frame.models;

import com.ralralix.frame.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *        模型基类
 */
public abstract class AbsModel {

    /**
     * 封装JosnObject将对象set ,get填充数据
     *
     * @param jsonStr
     */
    public void setDatas(String jsonStr) {
        try {
            initData(new JSONObject(jsonStr));
        } catch (JSONException e) {
            // Invalid JSON text only gets logged; no field is changed.
            LogUtil.e(getClass().getName(), e.getMessage());
        }
    }

    public void setDatas(JSONObject jsonObj) {
        initData(jsonObj);
    }

    private void initData(JSONObject jsonObj) {
        Class model = getClass();
        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Blank keys are skipped before a setter name is built from their first character.
            if (key == null || key.trim().equals("")) {
                LogUtil.d(model.getName(), "不合法对象:" + key);
                continue;
            }
            try {
                String value = String.valueOf(jsonObj.get(key));
                // JSONObject.NULL turns into the text "null" here, so it is stored as "".
                if (value == null || value.equals("null")) {
                    value = "";
                }
                // For example, "userName" gives "setUserName", and "key" reaches setKey below.
                String methodName = "set"
                        + key.substring(0, 1).toUpperCase() + key.substring(1);
                Method setMethod = model.getMethod(methodName, new Class[]{String.class});
                setMethod.invoke(this, new Object[]{value});
            } catch (Exception e) {
                String TAG = getClass().getName();
                if (e instanceof NoSuchMethodException) {
                    LogUtil.d(TAG, "没发现对象:" + key);
                } else {
                    LogUtil.d(TAG, e.getMessage());
                }
            }
        }
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * JSON原文
     */
    private String jsonContent;

    /**
     * setDatas never stores the raw text here, so a caller must set it.
     */
    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public String getJsonContent() {
        return jsonContent;
    }
}
