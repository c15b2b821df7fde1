package com.lorbetec.order;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;

/**
 * JSON 转实体:按字段名把 JSON 对象的值填入实体(及其父类)的 String 字段
 */
public class JsonHelper {

	/**
	 * Each String field of javabean (its own or inherited) whose name is a key of the JSON object
	 * data takes that key's value as text; other fields keep their values. ParseException is thrown
	 * when data is not a JSON object.
	 */
	public static void toJavaBean(Object javabean, String data) throws ParseException {
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		for (Class<?> c = javabean.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
						|| !json.has(field.getName()) || json.isNull(field.getName())) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(javabean, json.getString(field.getName()));
				} catch (JSONException | IllegalAccessException e) {
					throw new ParseException(field.getName(), 0);
				}
			}
		}
	}
}
