/*
 * Recommendation entry with name, type and data as strings. Data is a non-static inner class and
 * needs an enclosing instance.
 */
package com.telnovel.palmplay.model.v6_6;

public class SuspendRecommend {
    public enum SuspendRecommendType {
        LIST,
        BANNER,
        INFO
    }

    public String name;
    public String type;
    public String data;

    public class Data {
        public String showData;
        public String targetArgs;
        public String targetPosition;
    }
}
