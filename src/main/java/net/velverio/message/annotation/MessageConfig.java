/*
 * Declares a class-level annotation, kept at run time, whose attributes are string, boolean and
 * int settings, each with a default. Because it is @Inherited, a subclass of an annotated class
 * such as Message reports it through getAnnotation even when the subclass does not declare it.
 */
package net.velverio.message.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 报文配置信息。
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageConfig {
	/**
	 * 如果不需要加此值可以填写""
	 * 
	 * @return
	 */
	String type() default "";

	/**
	 * 如果不需要加此值可以填写""，交易的配置。
	 * 
	 * @return
	 */
	String code() default "";

	boolean sendWithoutHeader() default false;

	int returnCodeIndex() default 17;

	/**
	 * 返回值中是否包含分页返回值。
	 * 
	 */
	public boolean isPaged() default false;

	String pagerStartFiledName() default "start";

	String pagerLengthFieldName() default "length";

	String pagerBeginFieldName() default "beginDate";

	String pagerendFieldName() default "endDate";

	/**
	 * 返回值中是否包含文件的报文。
	 * 
	 */
	public boolean returnFile() default false;

	String fieldSeparator() default "";
}
