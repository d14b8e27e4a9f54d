/*
 * Reads and writes bean fields through their accessor methods rather than the fields themselves.
 * Each accessor is found with java.beans and cached in a static map keyed by runtime class name
 * and field name, and both maps are shared by all threads. Lookup and invocation errors are logged
 * rather than thrown.
 */
package net.velverio.message.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 字段的读写操作。
 * 
 * 
 */
public class FieldUtil {
	private static final Logger logger = Logger.getLogger(FieldUtil.class);

	private static ConcurrentHashMap<String, Method> allGetter = new ConcurrentHashMap<String, Method>();

	private static ConcurrentHashMap<String, Method> allSetter = new ConcurrentHashMap<String, Method>();

	private static String getKey(Object obj, Field field) {
		// Example: field operPwd on MessageHeader gives
		// net.velverio.message.pojo.MessageHeader_operPwd, so each subclass gets its own entries.
		return obj.getClass().getName() + "_" + field.getName();
	}

	public static String capitalize(String name) {
		if ((name == null) || (name.length() == 0)) {
			return name;
		}

		// Uppercases only the first character, in Locale.ENGLISH so the result does not depend on
		// the default locale; "operPwd" becomes "OperPwd", and null or "" come back unchanged.
		return name.substring(0, 1).toUpperCase(Locale.ENGLISH) + name.substring(1);
	}

	/**
	 * 获取字段的值。
	 * 
	 * @param obj
	 * @param field
	 * @return
	 */
	public static Object getFieldValue(Object obj, Field field) {
		String key = getKey(obj, field);

		Method getMethod = null;
		if (!allGetter.containsKey(key)) {
			try {
				PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass(),
						"is" + capitalize(field.getName()), null);
				getMethod = pd.getReadMethod();

				allGetter.put(key, getMethod);
			} catch (IntrospectionException e) {
				logger.error("获取默认getter失败, className=" + obj.getClass().getName() + ", filed=" + field.getName(), e);
				// A failed lookup caches nothing, so the next call for the same key introspects
				// again.
				return null;
			}
		}

		getMethod = allGetter.get(key);

		Object o = null;

		try {
			o = getMethod.invoke(obj);
		} catch (Exception e) {
			logger.error("根据getter获取字段值失败, className=" + obj.getClass().getName() + ", filed=" + field.getName(), e);
		}

		// null here can mean a null property value or a logged invocation failure.
		return o;
	}

	/**
	 * 将Value设置到字段中。
	 * 
	 * @param obj
	 * @param field
	 */
	public static void setFieldValue(Object obj, Field field, Object value) {
		String key = getKey(obj, field);

		Method setMethod = null;
		if (!allSetter.containsKey(key)) {
			try {
				PropertyDescriptor pd = new PropertyDescriptor(field.getName(), obj.getClass(), null,
						"set" + capitalize(field.getName()));
				setMethod = pd.getWriteMethod();

				allSetter.put(key, setMethod);
			} catch (IntrospectionException e) {
				logger.error("获取默认setter失败, className=" + obj.getClass().getName() + ", filed=" + field.getName(), e);
			}
		}

		setMethod = allSetter.get(key);

		try {
			// value is passed as given; from autoPopulate it is a String, so a setter taking
			// another type fails with an exception that is logged.
			setMethod.invoke(obj, value);
		} catch (Exception e) {
			logger.error("根据Setter设置字段值失败, className=" + obj.getClass().getName() + ", filed=" + field.getName(), e);
		}
	}

}
