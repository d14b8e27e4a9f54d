/*
 * Turns annotated Message subclasses into wire text and back, driven by each class's MessageConfig
 * and the MessageField annotations on its declared fields, in the order reflection returns them.
 * serialize either pads each field to a fixed byte width or prefixes it with a separator. Along
 * the way it fills stream-id and context fields, scales Finance amounts by 100, records paging
 * start and length in PagerUtil, and can prepend the body length. The unSerialize methods reverse
 * this by fixed byte offsets, by separator, or from pipe-separated lines of a downloaded GBK file.
 * unSerializeList chooses between slicing the body into records and reading one page of the file.
 */
package net.velverio.message.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.annotation.MessageField;
import net.velverio.message.enumeration.MessageFieldType;
import net.velverio.message.enumeration.StringPadType;
import net.velverio.message.enumeration.StringType;
import net.velverio.message.pojo.Message;
import net.velverio.message.pojo.MessageContext;
import net.velverio.message.pojo.PagerInfo;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 报文序列化辅助工具类
 * 
 */
public class MessageBeanUtil {
	private static final Logger logger = Logger.getLogger(MessageBeanUtil.class);

	/**
	 * 报文序列化
	 * 
	 * @param message
	 * @return 序列化后的报文字符串
	 * @throws IllegalStateException
	 *             序列化出错时
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Message> String serialize(T message) {

		// Collects the body text. Any reflection or parse failure below ends up as
		// IllegalStateException, not as a partial result.
		StringBuilder sb = new StringBuilder();

		try {
			// A class without MessageConfig throws here, and that surfaces as
			// IllegalStateException.
			MessageConfig config = message.getClass().getAnnotation(MessageConfig.class);
			// A non-empty separator puts variable-length fields into separated form; fixed-length
			// fields are padded either way.
			boolean withFieldSeparator = !config.fieldSeparator().equals("");

			// 控制Body部分的长度（单位字节），最后的msgLength其实是Body部分的长度的,而非报文总长度
			int length = 0;
			final Field[] fields = message.getClass().getDeclaredFields();
			for (final Field field : fields) {
				if (field.isAnnotationPresent(MessageField.class)) {
					MessageField mf = field.getAnnotation(MessageField.class);

					if (PlatformUtil.isExceptPlatform(mf.exceptPlatform())) {// 忽略的平台，跳过此字段
						continue;
					}

					// A field declared as List, or as a type List can be assigned to, is read as
					// nested messages. Each item is written with the separator before its own
					// serialized text, and its GBK byte count is added to length.
					if (field.getType().isAssignableFrom(List.class)) {
						Object obj = FieldUtil.getFieldValue(message, field);

						if (obj != null) {
							List<Message> values = (List<Message>) obj;
							for (Message value : values) {
								String serialString = config.fieldSeparator() + value.serialize();
								sb.append(serialString);
								length += StringUtil.getGBKLength(serialString);
							}
						}
					} else {

						Object val = null;
						// The getter must be a no-argument method declared on the concrete class
						// itself, since getDeclaredMethod does not search superclasses.
						if (!mf.getter().isEmpty()) {
							Method method = message.getClass().getDeclaredMethod(mf.getter());
							val = method.invoke(message);
						} else {
							val = FieldUtil.getFieldValue(message, field);
						}

						String value;

						// 处理与流水有关的字段
						if (mf.fieldType() == MessageFieldType.StreamId) {
							// A StreamId field always takes the current stream id, whatever value
							// the bean holds.
							val = MessageUtil.getCurrentStreamId();
						}

						// Null becomes an empty string, so an absent value can still be filled
						// from the context below.
						value = (val == null) ? "" : String.valueOf(val);

						if (!value.isEmpty()) {

							// Finance amounts are multiplied by 100, as they are sent in cents.
							// Md5 fields are replaced by their digest, and empty values are left
							// as they are.
							switch (mf.fieldType()) {

							case Finance:
								value = StringUtil.multiply(value, 100);
								break;
							case Md5:
								value = new MD5().getkeyBeanofStr(value);
								break;
							default:
								break;
							}

						}

						// Context values are used only when the bean gave no value. A context that
						// returns null also leaves the field empty.
						MessageContext context = MessageContextUtil.getMessageContext();

						// 处理与当前上下文有关的字段
						if (context != null && value.isEmpty()) {

							switch (mf.fieldType()) {

							case AgentCode:
								value = context.getAgentCode();
								break;

							case CorpId:
								value = context.getCorpId();
								break;
							case Ip:
								value = context.getIp();
								break;
							default:
								break;
							}

							if (value == null) {
								value = "";
							}

						}

						// 查询类报文需要提取分页相关的信息
						if (config.isPaged()) {
							// The value recorded here is the text before padding, after any
							// context fill.
							if (field.getName().equals(config.pagerStartFiledName())) {// 起始行
								// An empty or non-numeric value here throws, and serialize
								// throws IllegalStateException instead of returning a part.
								PagerUtil.getPagerInfo().setStart(Integer.parseInt(value));
							} else if (field.getName().equals(config.pagerLengthFieldName())) {// 行长度
								PagerUtil.getPagerInfo().setLength(Integer.parseInt(value));
							}
						}

						// Padding works in characters but the width is in GBK bytes. For a length
						// of 10 and a two-character Chinese value of 4 bytes, disLength is 2, so
						// the value is padded to 8 characters, which makes 10 bytes.
						if (mf.length() > 0) {
							int gbkLength = StringUtil.getGBKLength(value);
							int disLength = gbkLength - value.length();
							value = StringUtils.leftPad(value, mf.length() - disLength, mf.padString().getValue());

							// 定长的字段按指定长度统计
							length += mf.length();

							// An over-long value is logged and replaced by exactly mf.length()
							// spaces. length was already counted, so the byte total stays
							// consistent.
							if (gbkLength > mf.length()) {
								String fieldName = field.getName();
								logger.error("报文序列化错误，字段" + fieldName + "长度超出指定长度，自动补空，错误值为[" + value + "]");
								for (int k = 0; k < mf.length(); k++) {
									sb.append(" ");
								}
								continue;
							}

							sb.append(value);
						} else if (mf.length() == StringPadType.WithoutPad.getValue()) {
							// Variable-length fields are counted by their actual byte length,
							// separator included, since they have no fixed width.
							if (withFieldSeparator)
								value = config.fieldSeparator() + value;
							int gbkLength = StringUtil.getGBKLength(value);
							// 不定长的字段按实际字节长度统计
							length += gbkLength;

							sb.append(value);
						}
					}
				}
			}

			if (config.sendWithoutHeader()) {
				// The length sent is the body byte count only. It is stored in the msgLength field
				// of the direct superclass, padded, and put in front of the body.
				message.setMsgLength(String.valueOf(length));
				Field pField = message.getClass().getSuperclass().getDeclaredField("msgLength");
				MessageField mf = pField.getAnnotation(MessageField.class);
				String value = String.valueOf(FieldUtil.getFieldValue(message, pField));
				value = StringUtils.leftPad(value, mf.length(), mf.padString().getValue());

				// leftPad never truncates, so a longer value means the count has too many digits;
				// the header is then left off and only the body is returned.
				if (value.length() > mf.length()) {
					logger.error("报文序列化错误：报文长度超出4个字符！");
				} else {
					sb.insert(0, value);
				}

			}

		} catch (Exception e) {
			logger.error("报文序列化时发生错误", e);
			throw new IllegalStateException("报文序列化时发生错误", e);
		}

		return sb.toString();

	}

	/**
	 * 报文反序列化
	 * 
	 * @param clazz
	 * @param messageBody
	 * @return 反序列化后的对象
	 */
	public static <T extends Message> T unSerialize(Class<T> clazz, String messageBody) {
		// Without MessageConfig or a separator, the body is read by fixed offsets from position 0.
		MessageConfig config = clazz.getAnnotation(MessageConfig.class);
		if (config == null || config.fieldSeparator().isEmpty()) {
			return unSerialize(clazz, messageBody, 0);
		} else {
			return unSerializeWithSeparator(clazz, messageBody);
		}
	}

	/**
	 * 用分隔符的报文反序列化
	 * 
	 * @param clazz
	 *            要反序列化的对象
	 * @param messageBody
	 *            报文Body体
	 * @return 反序列化后的对象，出错时为null
	 */
	private static <T extends Message> T unSerializeWithSeparator(Class<T> clazz, String messageBody) {
		try {
			MessageConfig config = clazz.getAnnotation(MessageConfig.class);
			// Needs an accessible no-argument constructor; otherwise the catch below returns null.
			final T messageObject = clazz.newInstance();
			final Field[] fields = clazz.getDeclaredFields();
			// The leading character is dropped because serialize puts a separator before every
			// field. The separator is split on literally and trailing empty values are kept. If
			// fewer values remain than fields, the index lookup throws and the method returns null.
			messageBody = messageBody.substring(1);
			String[] fieldValus = messageBody.split(Pattern.quote(config.fieldSeparator()), -1);
			int fieldIndex = 0;
			for (final Field field : fields) {
				if (field.isAnnotationPresent(MessageField.class)) {
					MessageField mf = field.getAnnotation(MessageField.class);

					if (PlatformUtil.isExceptPlatform(mf.exceptPlatform())) {// 忽略的平台，跳过此字段
						continue;
					}

					String value = fieldValus[fieldIndex++];

					// Zero-padded fields lose their leading zeros before any conversion.
					if (mf.padString() == StringType.ZERO) {
						value = StringUtil.removeLeftZero(value);
					}

					switch (mf.fieldType()) {

					case Finance:
						if (!value.isEmpty()) {
							value = StringUtil.divide(value, 100);
						}
						break;
					default:
						break;
					}

					// An escapeKey maps the raw value through the converter that StringUtil
					// reaches with the named memcached pool.
					if (!StringUtils.isEmpty(mf.escapeKey())) {
						value = StringUtil.escape(mf.memcachedPoolName(), value, mf.escapeKey());
					}

					FieldUtil.setFieldValue(messageObject, field, value);
				}
			}

			messageObject.afterUnSerialize();
			return messageObject;
		} catch (Exception e) {
			logger.error("报文反序列化出错", e);
		}
		return null;

	}

	/**
	 * 报文反序列化
	 * 
	 * @param clazz
	 *            要反序列化的对象
	 * @param messageBody
	 *            报文Body体
	 * @param index
	 *            从那个位置开始反序列化
	 * @return 反序列化后的对象，出错时为null
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Message> T unSerialize(Class<T> clazz, String messageBody, int index) {
		try {
			// Set by a field marked isListSizeField. A list field must come after that field; if
			// it comes first, it reads zero items.
			int listSize = 0;
			final T messageObject = clazz.newInstance();

			final Field[] fields = clazz.getDeclaredFields();
			for (final Field field : fields) {
				if (field.isAnnotationPresent(MessageField.class)) {
					MessageField mf = field.getAnnotation(MessageField.class);

					if (PlatformUtil.isExceptPlatform(mf.exceptPlatform())) {// 忽略的平台，跳过此字段
						continue;
					}

					if (field.getType().isAssignableFrom(List.class)) {/* 处理链表 */

						// The element class comes from the field's generic argument. A raw List
						// fails this cast, and the method returns null.
						ParameterizedType pType = (ParameterizedType) field.getGenericType();
						Type trueType = pType.getActualTypeArguments()[0];/* 泛型里的参数类型 */
						Class<? extends Message> fieldClass = (Class<? extends Message>) trueType;

						List<Message> los = new ArrayList<Message>();

						if (mf.withoutListSizeField()) {/* 无个数标记字段的链表 */
							// With no count field, items are read until index reaches the body's
							// GBK byte length. Each item's width is measured by serializing the
							// parsed item again. A nested failure returns null, the next call
							// throws, and the whole object becomes null.
							while (index < StringUtil.getGBKLength(messageBody)) {
								Message lo = unSerialize(fieldClass, messageBody, index);
								index += StringUtil.getGBKLength(lo.serialize());
								los.add(lo);
							}
						} else {/* 有个数标记字段的链表，要顺序反序列化 */

							// With a count field, exactly listSize items are read one after
							// another, each moving index by its serialized width.
							for (int k = 0; k < listSize; k++) {
								Message lo = unSerialize(fieldClass, messageBody, index);
								index += StringUtil.getGBKLength(lo.serialize());
								los.add(lo);
							}

						}
						FieldUtil.setFieldValue(messageObject, field, los);
					} else {

						// Reads mf.length() units from the current offset and trims the spaces
						// left by padding.
						String value = StringUtils.trimToEmpty(StringUtil.subStr(messageBody, index, mf.length()));

						if (mf.padString() == StringType.ZERO) {
							value = StringUtil.removeLeftZero(value);
						}

						switch (mf.fieldType()) {
						case Finance:
							if (!value.isEmpty()) {
								value = StringUtil.divide(value, 100);
							}
							break;
						default:
							break;
						}

						if (!StringUtils.isEmpty(mf.escapeKey())) {
							value = StringUtil.escape(mf.memcachedPoolName(), value, mf.escapeKey());
						}

						// The offset moves by the declared width, not by the trimmed value, so
						// later fields stay at their fixed positions.
						index += mf.length();
						FieldUtil.setFieldValue(messageObject, field, value);
						if (mf.isListSizeField()) {
							// A non-numeric count throws, and the whole object becomes null.
							listSize = Integer.parseInt(value);
						}

					}

				}
			} // end of fields

			// 反序列化执行回调
			messageObject.afterUnSerialize();

			return messageObject;
		} catch (Exception e) {
			logger.error("报文反序列化出错", e);
		}
		return null;

	}

	/**
	 * 反序列化报文，并返回链表形式的Message( 如果returnFile=true，
	 * 表示返回文件名，此时应该下载相应的文件 )
	 * 
	 * @param clazz
	 * @param messageBody
	 * @return 反序列化后的对象链表
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Message> List<T> unSerializeList(Class<T> clazz, String messageBody) {
		MessageConfig msgConfig = clazz.getAnnotation(MessageConfig.class);
		// For returnFile classes the body is a remote file name, and the records are read from
		// that file instead.
		if (msgConfig.returnFile()) {
			return unSerializeListFromFile(clazz, messageBody, msgConfig.type(), msgConfig.code());
		}

		// 如果需要读取记录数,节取出记录数字段
		if (msgConfig.isPaged()) {
			String totalRows = "0";
			// When the platform sends a total count, it takes the first 8 characters of the body;
			// otherwise the total is 0.
			if (PlatformUtil.isMessageReturnCount()) {
				totalRows = messageBody.substring(0, 8);
				messageBody = messageBody.substring(8);
			}

			PagerUtil.getPagerInfo().setTotalRows(Integer.parseInt(StringUtils.stripToEmpty(totalRows)));
		}

		// 取出List里面单个Item的长度
		Field[] fields = clazz.getDeclaredFields();
		// One record's width is the sum of the declared lengths of the fields used. Fields of 10,
		// 8 and 2 give 20-wide slices.
		int ObjectBodyLength = 0;
		for (Field field : fields) {
			if (field.isAnnotationPresent(MessageField.class)) {
				MessageField mf = field.getAnnotation(MessageField.class);

				if (PlatformUtil.isExceptPlatform(mf.exceptPlatform())) {// 忽略的平台，跳过此字段
					continue;
				}

				ObjectBodyLength += mf.length();
			}
		}

		// 把字符串分成小长度字符串的数组
		String[] subMessageBodys = StringUtil.toArray(messageBody, ObjectBodyLength);

		// 把反序列化的List值，添加到链表中返回
		List<T> returnValues = new ArrayList<T>();
		for (String subMessageBody : subMessageBodys) {
			// Each slice goes through unSerialize, and a slice that fails to parse is dropped
			// rather than added as null.
			T object = unSerialize(clazz, subMessageBody);

			if (object != null) {
				returnValues.add(object);
			}

		}

		return returnValues;
	}

	/**
	 * 从文件中反序列化至List中
	 * 
	 * @param clazz
	 *            Message类
	 * @param fileName
	 *            远程文件名
	 * @param tradeType
	 *            报文类型
	 * @param tradeCode
	 *            报文编号
	 * @return 反序列化后的对象链表
	 */
	public static <T extends Message> List<T> unSerializeListFromFile(Class<T> clazz, String fileName,
			String tradeType, String tradeCode) {
		fileName = StringUtils.trimToEmpty(fileName);

		// When a download is needed, the name from this body is stored in FileMessageUtil and the
		// file is fetched. Otherwise the stored name is used and the body's name is ignored.
		if (FileMessageUtil.isNeedDownFile()) {
			boolean downFile = true;

			// When the fake server has a canned response for this type and code, the download is
			// skipped but the name is still stored.
			if (FakeMessageServer.isEnable()) {
				String fr = FakeMessageServer.getResponse(tradeType + tradeCode);
				if (!StringUtils.isEmpty(fr)) {
					downFile = false;
					logger.info("报文调试模式已开启，不获取远程文件");
				}
			}

			FileMessageUtil.setRemoteFileName(fileName);

			if (downFile) {
				// The result is not checked here; the existence check below covers a failed fetch.
				FileUtil.getRemoteFile(fileName, tradeType, tradeCode);
			}
		} else {
			fileName = FileMessageUtil.getRemoteFileName();
		}

		String savePath = FileUtil.config.getString("file.download.path", "");

		String filePath = savePath + fileName;
		File file = new File(filePath);
		// A missing file, or a name that leads outside the download directory, gives an empty
		// list.
		if (!isUnderSavePath(savePath, file) || !file.exists()) {
			return new ArrayList<T>();
		}

		List<String> lines = null;
		try {
			lines = FileUtils.readLines(file, "GBK");
		} catch (IOException e) {
			// A read error is treated as an empty file, so the total rows become 0.
			lines = new ArrayList<String>();
		}

		int lineCount = lines.size();

		// 设置分页信息
		PagerInfo pInfo = PagerUtil.getPagerInfo();
		pInfo.setTotalRows(lineCount);
		int start = FileMessageUtil.getStart();
		int length = FileMessageUtil.getLength();
		pInfo.setStart(start);
		pInfo.setLength(length);

		// start is 1-based. With start 11 and length 10, a 25-line file gives indices 10 to 19,
		// and a 15-line file gives 10 to 14. A start past the end adds nothing.
		int end = Math.min(lineCount, (start - 1 + length));

		List<T> returnValues = new ArrayList<T>();
		// 把反序列化的List值，添加到链表中返回
		for (int i = start - 1; i < end; i++) {
			// Unlike unSerializeList, a line that fails to parse is added here as null.
			returnValues.add(unSerializeFormFileLine(clazz, lines.get(i)));
		}

		return returnValues;
	}

	/**
	 * Checks that the file resolves inside the directory the prefix points into. That is the
	 * prefix itself when empty or ending in a separator, and its parent otherwise. Canonical paths
	 * are compared, so "../" steps are resolved first; an I/O error counts as outside.
	 */
	private static boolean isUnderSavePath(String savePath, File file) {
		try {
			File base;
			if (savePath.isEmpty() || savePath.endsWith("/") || savePath.endsWith(File.separator)) {
				base = new File(savePath.isEmpty() ? "." : savePath);
			} else {
				base = new File(savePath).getAbsoluteFile().getParentFile();
			}
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 报文反序列化
	 * 
	 * @param clazz
	 *            要反序列化的对象
	 * @param lineContent
	 *            行内容
	 * @return 反序列化后的对象，出错时为null
	 */
	public static <T extends Message> T unSerializeFormFileLine(Class<T> clazz, String lineContent) {
		try {

			// Values are pipe-separated, and trailing empty values are kept.
			String[] values = lineContent.split("\\|", -1);

			final T messageObject = clazz.newInstance();

			final Field[] fields = clazz.getDeclaredFields();
			int fieldIndex = 0;
			for (final Field field : fields) {
				if (field.isAnnotationPresent(MessageField.class)) {
					MessageField mf = field.getAnnotation(MessageField.class);

					if (PlatformUtil.isExceptPlatform(mf.exceptPlatform())) {// 忽略的平台，跳过此字段
						continue;
					}

					// A line with fewer values than fields throws here, and the method returns
					// null for that line.
					String value = values[fieldIndex++];

					// 金额的单位是分，所以要除100后再赋值给bean
					switch (mf.fieldType()) {
					case Finance:
						if (!value.isEmpty()) {
							value = StringUtil.divide(value, 100);
						}
						break;
					default:
						break;
					}

					// 按字段注解中的escapeKey对返回值做转义
					if (!StringUtils.isEmpty(mf.escapeKey())) {
						value = StringUtil.escape(mf.memcachedPoolName(), value, mf.escapeKey());
					}

					FieldUtil.setFieldValue(messageObject, field, value);
				}
			}

			// 反序列化执行回调
			messageObject.afterUnSerialize();

			return messageObject;
		} catch (Exception e) {
			logger.error("报文反序列化出错, class=" + clazz.getName() + ", lineContent=[" + lineContent + "]", e);
		}
		return null;

	}

}
