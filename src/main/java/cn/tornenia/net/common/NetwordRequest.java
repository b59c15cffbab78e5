/*
 * Names the two protocol kinds a request can use.
 */
package cn.tornenia.net.common;

public enum NetwordRequest {
	/** 协议类型:HTTP */
    HTTP,
    /** 协议类型:点到点  */
    CM
}
