/*
 * Launches the system's package install and uninstall screens and copies a model object into and
 * out of Intent extras by reflection. putExtraModel stores the concrete class name and each public
 * getter's value under the property name. getExtraModel reads that class name back, builds a new
 * instance and gives each public setter the extra with the matching name. The two sides share only
 * those naming rules and the "className" key.
 */
package com.ralralix.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralralix.frame.models.AbsModel;

import java.io.File;
import java.lang.reflect.Method;

public class IntentUtil {

	private static final String TAG = "IntentUtil";

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Views a file URI with the APK MIME type, which the system routes to its package
		// installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void uninstallApk(Context context, String apkPackge) {

		// The package: scheme names the app that ACTION_DELETE should remove.
		Uri packageURI = Uri.parse("package:" + apkPackge);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * Copies the model's getter values into the intent as extras, keyed by
	 * property name, together with the model's class name.
	 */
	@SuppressWarnings("rawtypes")
	public static void putExtraModel(Intent intent, AbsModel model) {
		try {
			Class clazz = model.getClass();
			// getMethods returns public methods, including inherited ones, so getters declared on
			// superclasses are copied as well.
			Method[] methods = clazz.getMethods();
			intent.putExtra("className", clazz.getName());
			for (Method method : methods) {
				String methodName = method.getName();
				if ((methodName.startsWith("get")
						|| methodName.startsWith("is"))
						&& method.getParameterTypes().length == 0) {
					Class<?> returnType = method.getReturnType();
					// Stripping the prefix gives the key: getAge gives "Age" and isActive gives
					// "Active".
					String valueName = methodName.substring(3,
							methodName.length());
					if (methodName.startsWith("is")) {
						valueName = methodName.substring(2, methodName.length());
					}
					Object object = method.invoke(model);

					// Only String and the six listed primitive types are written; a getter of any
					// other type, such as getClass, is called and its value dropped.
					if (returnType == String.class) {
						intent.putExtra(valueName, (String) object);
					} else if (returnType == char.class) {
						intent.putExtra(valueName, (Character) object);
					} else if (returnType == boolean.class) {
						intent.putExtra(valueName, (Boolean) object);
					} else if (returnType == int.class) {
						intent.putExtra(valueName, (Integer) object);
					} else if (returnType == float.class) {
						intent.putExtra(valueName, (Float) object);
					} else if (returnType == long.class) {
						intent.putExtra(valueName, (Long) object);
					} else if (returnType == double.class) {
						intent.putExtra(valueName, (Double) object);
					}

				}
			}
		} catch (Exception e) {
			// An exception ends the loop, and the extras put before it stay in the intent.
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * Rebuilds a model written by putExtraModel, filling it through its
	 * setters.
	 */
	@SuppressWarnings("rawtypes")
	public static AbsModel getExtraModel(Intent intent) {
		AbsModel model = null;
		try {
			String className = intent.getStringExtra("className");
			Class clazz = Class.forName(className);
			// The model class needs a public no-argument constructor.
			model = (AbsModel) clazz.getConstructor().newInstance();
			Method[] methods = model.getClass().getMethods();
			for (Method method : methods) {
				String methodName = method.getName();
				if (methodName.startsWith("set")
						&& method.getParameterTypes().length == 1) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					Class<?> parameterType = parameterTypes[0];

					// setAge reads the extra "Age", which matches the key putExtraModel wrote from
					// getAge or isAge.
					String valueName = methodName.substring(3,
							methodName.length());
					Object parameter = null;
					if (parameterType == String.class) {
						parameter = intent.getStringExtra(valueName);
					} else if (parameterType == char.class) {
						// Missing extras fall back to these defaults: a space, false or zero.
						parameter = intent.getCharExtra(valueName, ' ');
					} else if (parameterType == boolean.class) {
						parameter = intent.getBooleanExtra(valueName, false);
					} else if (parameterType == int.class) {
						parameter = intent.getIntExtra(valueName, 0);
					} else if (parameterType == float.class) {
						parameter = intent.getFloatExtra(valueName, 0);
					} else if (parameterType == long.class) {
						parameter = intent.getLongExtra(valueName, 0);
					} else if (parameterType == double.class) {
						parameter = intent.getDoubleExtra(valueName, 0.0);
					}

					method.invoke(model, parameter);
				}
			}
		} catch (Exception e) {
			// On failure the result is null if construction failed, or else a model filled only up
			// to the failing setter.
			LogUtil.e(TAG, e.getMessage());
		}

		return model;
	}

}
