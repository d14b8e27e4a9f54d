/*
 * Lists the kinds a message field can be tagged with through fieldType.
 */
package net.velverio.message.enumeration;

/**
 * 报文字段类型。
 * 
 */
public enum MessageFieldType {
	Normal, Finance, Md5, AgentCode, CorpId, StreamId, Ip;
}
