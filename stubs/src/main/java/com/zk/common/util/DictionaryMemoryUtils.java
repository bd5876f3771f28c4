/*
 * Stand-in for the platform's dictionary cache (com.zk.common.util.DictionaryMemoryUtils).
 * Dictionaries come from the classpath file park_dictionary.properties (UTF-8), one entry a line:
 * <dictName>.<key>=<value>, split at the first dot; file order is kept.
 */
package com.zk.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DictionaryMemoryUtils {

    private static final DictionaryMemoryUtils INSTANCE = new DictionaryMemoryUtils();

    private volatile Map<String, Map<String, String>> dictionarys;

    private DictionaryMemoryUtils() {
    }

    public static DictionaryMemoryUtils getInstance() {
        return INSTANCE;
    }

    /** 某个字典（编码 -> 文本），没有时为 null */
    public Map<String, String> getMapByNickName(String nickName) {
        return getDictionarysMap().get(nickName);
    }

    /** 全部字典，按名字 */
    public Map<String, Map<String, String>> getDictionarysMap() {
        Map<String, Map<String, String>> d = dictionarys;
        if (d == null) {
            synchronized (this) {
                if (dictionarys == null) {
                    dictionarys = load();
                }
                d = dictionarys;
            }
        }
        return d;
    }

    private static Map<String, Map<String, String>> load() {
        Map<String, Map<String, String>> all = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> e : ResourceText.load(ResourceText.DICTIONARY).entrySet()) {
            int dot = e.getKey().indexOf('.');
            if (dot <= 0) {
                continue;
            }
            String name = e.getKey().substring(0, dot);
            all.computeIfAbsent(name, k -> new LinkedHashMap<String, String>()).put(e.getKey().substring(dot + 1), e.getValue());
        }
        Map<String, Map<String, String>> ro = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> e : all.entrySet()) {
            ro.put(e.getKey(), Collections.unmodifiableMap(e.getValue()));
        }
        return Collections.unmodifiableMap(ro);
    }
}
