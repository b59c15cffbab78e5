package cn.tornenia.net.request.common;

/**
 * 同步请求 (bean synchroRequest).
 */
public interface SynchroRequest {
}
