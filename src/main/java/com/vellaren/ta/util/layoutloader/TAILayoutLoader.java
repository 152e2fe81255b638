package com.vellaren.ta.util.layoutloader;

/**
 * layout 加载器
 */
public interface TAILayoutLoader {
}
