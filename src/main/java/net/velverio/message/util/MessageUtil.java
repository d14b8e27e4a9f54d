/*
 * Builds, sends and interprets request messages for a message server. The constructor creates a
 * stream id and fills a MessageHeader from the request context or PlatformUtil settings. send then
 * resolves the Trade through TradeUtil, serializes header and body, picks the server through
 * PlatformUtil, sends through this instance's Client and stores a Result. unSerialize and
 * unSerializeList read that Result, so they need a prior send. Each instance keeps its own header,
 * trade and result, and the stream id is also placed in a thread-local for other code on the same
 * thread.
 */
package net.velverio.message.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.velverio.message.annotation.MessageConfig;
import net.velverio.message.enumeration.ResultCode;
import net.velverio.message.pojo.Message;
import net.velverio.message.pojo.MessageBuilder;
import net.velverio.message.pojo.MessageContext;
import net.velverio.message.pojo.MessageHeader;
import net.velverio.message.pojo.MessageServer;
import net.velverio.message.pojo.Result;
import net.velverio.message.pojo.Trade;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * @类名称：MessageUtil
 * @类描述：消息报文处理工具类
 */
public class MessageUtil {
	/**
	 * 当前的各个message Stream ID
	 */
	private static ThreadLocal<String> currentStreamId = new ThreadLocal<String>();
	/**
	 * 本地SOCKET连接
	 */
	public Client clientConnection = new Client();
	/**
	 * 流水ID格式化工具
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HHmmssSSS");
	/**
	 * 当前处理的流水ID
	 */
	private String streamId = null;
	/**
	 * 当前的消息报文头
	 */
	private MessageHeader messageHeader = null;

	/**
	 * 当前的交易类型
	 */
	private Trade currentTrade = null;
	/**
	 * 最后一次的返回信息
	 */
	private String returnString = null;
	/**
	 * 结果
	 */
	private Result result = null;

	/**
	 * Returns the stream id last passed to setStreamId on the calling thread, or null if none was
	 * set there.
	 */
	public static String getCurrentStreamId() {
		return currentStreamId.get();
	}

	public MessageHeader getMessageHeader() {
		return messageHeader;
	}

	public void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	public String getStreamId() {
		return streamId;
	}

	/**
	 * Also stores the id in the thread-local, so on one thread the most recently constructed or
	 * updated instance decides what getCurrentStreamId returns.
	 */
	public void setStreamId(String streamId) {
		this.streamId = streamId;
		currentStreamId.set(streamId);
	}

	public Trade getCurrentTrade() {
		return currentTrade;
	}

	public void setCurrentTrade(Trade currentTrade) {
		this.currentTrade = currentTrade;
	}

	public Result getResult() {
		return result;
	}

	/**
	 * 新建流水号
	 * 
	 * @return
	 *         <p>
	 *         流水号组成：渠道代码+时间+3位随机数
	 */
	public static synchronized String newStreamId() {
		// Synchronized so that callers use the shared static formatter one at a time; the id is
		// channel id, then HHmmssSSS time, then a three-digit number.
		int channel = PlatformUtil.getChannelId();
		String time = sdf.format(new Date());
		// Math.random()*900+100 lies in [100, 1000), so the cast gives 100 to 999; e.g. channel 12
		// at 09:30:15.123 with 457 gives 12093015123457.
		String detail = String.valueOf((int) (Math.random() * 900 + 100));
		return new StringBuffer().append(channel).append(time).append(detail).toString();
	}

	public MessageUtil() {
		this(null, null);
	}

	/**
	 * @param orgCode
	 * @param sourceIp
	 */
	public MessageUtil(String orgCode, String sourceIp) {
		// Only when both arguments are null are they taken from the current MessageContext; if
		// just one is null, the fallbacks below apply to it.
		if (orgCode == null && sourceIp == null) {
			MessageContext context = MessageContextUtil.getMessageContext();
			if (context != null) {
				orgCode = context.getOrgCode();
				sourceIp = context.getIp();
			}
		}
		// The stream id must be set before the header is built because the header copies it.
		this.setStreamId(newStreamId());
		MessageHeader msgHeader = new MessageHeader();
		msgHeader.setChannelCode(PlatformUtil.getChannelId() + "");
		msgHeader.setStreamId(this.getStreamId());
		msgHeader.setOrgCode(orgCode == null ? PlatformUtil.getOrgCode() : orgCode);
		msgHeader.setOperCode(PlatformUtil.getOperCode());
		msgHeader.setOperPwd(PlatformUtil.getOperPwd());
		msgHeader.setCorpid(PlatformUtil.getCorpId() + "");
		msgHeader.setSourceIp(sourceIp != null ? sourceIp : PlatformUtil.getDefaultSourceIp());
		this.setMessageHeader(msgHeader);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            消息对象
	 */
	public <T extends Message> void send(T message) {
		// This annotation decides every branch below: whether a file is returned, whether the
		// header is sent and where the return code sits.
		MessageConfig msgConfig = message.getClass().getAnnotation(MessageConfig.class);
		// When a file result is expected but no download is needed, nothing is sent and the stored
		// remote file name becomes a successful result.
		if (msgConfig.returnFile() && !FileMessageUtil.isNeedDownFile()) {// 返回文件消息，可以直接跳过
			result = new Result();
			result.setSuccess(true);
			result.setMessageBody(FileMessageUtil.getRemoteFileName());
			result.setCode(ResultCode.SUCCESS.getCode());
		}else{

		    String []cs = message.getTypeAndCode();
		    Trade trade = null;
		    // A two-element type/code pair from the message takes precedence over the annotation's
		    // type and code.
		    if (cs == null || cs.length != 2) {
			trade = TradeUtil.getTrade(msgConfig.type(), msgConfig.code());
                    } else {
			trade = TradeUtil.getTrade(cs[0], cs[1]);
                    }
			this.setCurrentTrade(trade);
			// The header's trade type and code change only when the trade has a type; otherwise
			// earlier header values stay.
			if(trade.getType() != null){
				this.getMessageHeader().setTradeType(trade.getType());
				this.getMessageHeader().setTradeCode(trade.getCode());
			}
			boolean sendWithoutHeader = msgConfig.sendWithoutHeader();
			MessageBuilder mb = new MessageBuilder();
			if (!sendWithoutHeader) {
				mb.setHead(this.getMessageHeader().serialize());
			}
			mb.setBody(message.serialize());
			String sendString = mb.toString();
			String serverTag = this.getCurrentTrade().getServerTag();
			MessageServer msgServer = PlatformUtil.getMessageServer(serverTag);
			returnString = clientConnection.send(sendString, msgServer.getIp(), msgServer.getPort(),
					msgServer.getConnectionTimeout(), sendWithoutHeader);
			result = new Result();
			// An empty or null reply gets the empty-return code and reason and is not marked
			// successful.
			if (StringUtils.isEmpty(returnString)) {
				result.setCode(ResultCode.RETURN_EMPTY.getCode());
				result.setReason(ResultCode.RETURN_EMPTY.getDescription());
			} else {
				int index = msgConfig.returnCodeIndex();
				// Headerless replies with no configured index are pipe-delimited: the third field
				// is the return code, and the fields after it, rejoined behind a leading pipe,
				// form the body; e.g. a|b|0000|x|y gives code 0000 and body |x|y, while a|b|0000
				// gives body |.
				if (sendWithoutHeader && index == -1) {
					// The -1 limit keeps trailing empty fields, so their pipes stay in the body.
					String[] ts = returnString.split("\\|", -1);
					String returnCode = ts[2];
					StringBuffer sb = new StringBuffer("|");
					for (int i = 3; i < ts.length; i++) {
						sb.append(ts[i]);
						sb.append("|");
					}
					if (sb.length() > 1) {
						sb.deleteCharAt(sb.length() - 1);
					}
					String retMessageBody = sb.toString();
					if (returnCode.equals(ResultCode.SUCCESS.getCode())) {
						result.setSuccess(true);
					} else {
						result.setReason("错误编码：" + returnCode);
					}
					result.setMessageBody(retMessageBody);
					result.setCode(returnCode);
					// Returning here skips the remote-file-name step done for fixed-position
					// replies.
					return;
				}
				// Otherwise the return code is the eight characters starting at the configured
				// index, and the rest of the reply is the body.
				String returnCode = returnString.substring(index, index + 8);
				String retMessageBody = returnString.substring(index + 8);
				if (returnCode.equals(ResultCode.SUCCESS.getCode())) {
					result.setSuccess(true);
				} else {
					result.setReason(retMessageBody);
				}
				result.setMessageBody(retMessageBody);
				result.setCode(returnCode);
				// A successful file-returning reply stores its body as the remote file name that
				// the early branch of a later send returns.
				if (returnCode.equals(ResultCode.SUCCESS.getCode()) && msgConfig.returnFile()) {
					FileMessageUtil.setRemoteFileName(retMessageBody);
				}
			}
		}
	}

	/**
	 * 把返回的字符串转换为相应的消息对象
	 * 
	 * @param clazz
	 *            类型
	 * @return
	 */
	public <T extends Message> T unSerialize(Class<T> clazz) {
		// Reads the body from the last send's Result on this instance, so send must run first.
		return MessageBeanUtil.unSerialize(clazz, this.getResult().getMessageBody());
	}

	/**
	 * 把返回的字符串转换为相应的消息对象列表
	 * 
	 * @param clazz
	 *            类型
	 * @return
	 */
	public <T extends Message> List<T> unSerializeList(Class<T> clazz) {
		return MessageBeanUtil.unSerializeList(clazz, this.getResult().getMessageBody());
	}

}
