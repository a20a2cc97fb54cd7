package com.talveren.common.protocol.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataParseUtil {

	/** The declared fields of clazz and its superclasses below stopClass, static ones left out. */
	public static List<Field> getFields(Class<?> clazz, Class<?> stopClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != stopClass; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
