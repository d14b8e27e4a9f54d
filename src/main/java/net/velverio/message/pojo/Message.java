/*
 * Serves as the base of message beans. MessageBeanUtil turns the @MessageField fields into text,
 * autoPopulate can fill them from the current HTTP request, and send passes the bean to a
 * MessageUtil that the instance creates lazily and keeps. The reply and its result are read back
 * through that same MessageUtil. So send or checkMessageUtil must run before get, getList,
 * success, code, errorReason or retMessageBody, because those dereference msgUtil without a null
 * check.
 */
package net.velverio.message.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.reflect.Field;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.StringType;
import net.velverio.message.util.FieldUtil;
import net.velverio.message.util.MessageBeanUtil;
import net.velverio.message.util.MessageContextUtil;
import net.velverio.message.util.MessageUtil;
import net.velverio.message.util.StringUtil;
import net.velverio.util.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@MessageConfig
public abstract class Message {
	private static final Logger logger = Logger.getLogger(Message.class);

	/**
	 * Four-character field padded with the ZERO string; it starts as "0" and is left out of JSON.
	 */
	@JsonIgnore
	@MessageField(length = 4, padString = StringType.ZERO)
	private String msgLength = "0";

	/**
	 * Set after the first send, so later send calls on this instance are ignored; nothing shown
	 * resets it.
	 */
	@JsonIgnore
	private boolean alreadySend = false;

	/**
	 * 在Request中同名的字段会填入对应的值
	 * 
	 */
	public void autoPopulate() {
		HttpServletRequest request = MessageContextUtil.getRequest();
		if (request == null) {
			return;
		}

		// getDeclaredFields sees only the runtime class's own fields, so annotated fields of a
		// superclass, msgLength included, are never filled here.
		Field[] fields = this.getClass().getDeclaredFields();

		for (Field field : fields) {
			if (!field.isAnnotationPresent(MessageField.class)) {
				continue;
			}
			String fieldName = field.getName();
			String value = request.getParameter(fieldName);
			// Missing or empty parameters are skipped, keeping the field's current value; a
			// failing setter is logged and the loop goes on with the next field.
			if (StringUtils.isEmpty(value)) {
				continue;
			}
			try {
				FieldUtil.setFieldValue(this, field, value);
			} catch (Exception e) {
				logger.error("将Request中值赋给消息对象时发生错误，fieldName: " + fieldName, e);
			}
		}
	}

	@JsonIgnore
	public String getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(String msgLength) {
		this.msgLength = msgLength;
	}

	public String serialize() {
		return MessageBeanUtil.serialize(this);
	}

	public void check(String messageBody) {
		// Parses messageBody back into this bean's runtime class and prints the result as JSON to
		// standard output.
		Message obj = MessageBeanUtil.unSerialize(this.getClass(), messageBody);
		System.out.println(JsonUtil.toJson(obj));
	}

	public void checkList(String messageBody) {
		List<? extends Message> obj = MessageBeanUtil.unSerializeList(this.getClass(), messageBody);
		System.out.println(JsonUtil.toJson(obj));
	}

	/**
	 * 根据javabean中的数据来获得type code
	 * 
	 * @return
	 */
	@JsonIgnore
	public String[] getTypeAndCode() {
		return null;
	}

	private MessageUtil msgUtil = null;

	public void checkMessageUtil() {
		if (this.msgUtil == null) {
			this.msgUtil = new MessageUtil();
		}
	}

	public void send() {
		this.checkMessageUtil();
		if (!this.alreadySend) {
			this.msgUtil.send(this);
			this.alreadySend = true;
		} else {
			logger.warn("报文对象多次发送，已忽略发送请求，className=" + this.getClass().getName());
		}
	}

	public <T extends Message> T get(Class<T> clazz) {
		T ret = this.msgUtil.unSerialize(clazz);
		StringUtil.removeFieldConverter();
		return ret;
	}

	@SuppressWarnings("unchecked")
	public <T extends Message> List<T> getList(Class<T> clazz) {
		List<T> rets=this.msgUtil.unSerializeList(clazz);
		StringUtil.removeFieldConverter();
		return rets;
	}
	
	/**
	 * 反序列化之后执行的方法。
	 */
	public void afterUnSerialize(){
		
	}

	@JsonIgnore
	public boolean success() {
		return this.msgUtil.getResult().isSuccess();
	}

	@JsonIgnore
	public String code() {
		return this.msgUtil.getResult().getCode();
	}

	@JsonIgnore
	public String errorReason() {
		return this.msgUtil.getResult().getReason();
	}

	@JsonIgnore
	public String retMessageBody() {
		return this.msgUtil.getResult().getMessageBody();
	}

}
