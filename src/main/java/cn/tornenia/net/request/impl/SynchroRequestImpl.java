package cn.tornenia.net.request.impl;

import cn.tornenia.net.request.common.SynchroRequest;

/**
 * 同步请求 (bean synchroRequest), 没有方法.
 */
public class SynchroRequestImpl implements SynchroRequest {
}
