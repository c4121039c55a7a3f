/*
 * Wraps a Map so it can pass through Serializable APIs; serialisation succeeds only if the map and
 * every value in it are serializable.
 */
package com.zenmeza.qcst.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Bundle 传递第三方登录返回的 Map
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
