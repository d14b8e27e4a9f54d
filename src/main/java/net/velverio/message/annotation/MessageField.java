/*
 * Declares a field-level annotation, kept at run time, that marks which bean fields take part in a
 * message and carries per-field settings such as width, pad string and excluded platforms.
 */
package net.velverio.message.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.velverio.message.enumeration.MessageFieldType;
import net.velverio.message.enumeration.Platform;
import net.velverio.message.enumeration.StringType;

/**
 * 报文字段配置信息。
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MessageField {
	/**
	 * The only attribute with no default, so every use must give a width, such as 4 for msgLength.
	 */
	int length();

	StringType padString() default StringType.BLANK;

	boolean isListSizeField() default false;

	boolean withoutListSizeField() default false;

	MessageFieldType fieldType() default MessageFieldType.Normal;

	String memcachedPoolName() default "default";

	/**
	 * 转义配置项。
	 * 
	 * 
	 */
	String escapeKey() default "";

	String getter() default "";

	Platform[] exceptPlatform() default { Platform.NONE };

	/**
	 * 测试时的默认值
	 * 
	 * @return
	 */
	String testValue() default "";
}
