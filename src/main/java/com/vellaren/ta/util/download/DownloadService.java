package com.vellaren.ta.util.download;

/**
 * 下载服务：只作 JsInterface 字段的类型，没有调用者
 */
public class DownloadService {
}
