/*
 * Stand-in for the platform's single-table data-scope rule holder
 * (com.zk.auth.bean.AuthSingleTableFilterSupport): one rule = a field, an HQL key (SQLUtil) formatted with
 * the field and the user id, and the kind of scope.
 */
package com.zk.auth.bean;

public class AuthSingleTableFilterSupport {

    /** 数据范围类别 */
    public enum FilterTypeEnum {
        AREA, DEPT, OTHER
    }

    public static class AuthSingleTable {
        private String field;
        private String mapping;
        private FilterTypeEnum filterTypeEnum;

        public AuthSingleTable() {
        }

        public AuthSingleTable(String field, String mapping, FilterTypeEnum filterTypeEnum) {
            this.field = field;
            this.mapping = mapping;
            this.filterTypeEnum = filterTypeEnum;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getMapping() {
            return mapping;
        }

        public void setMapping(String mapping) {
            this.mapping = mapping;
        }

        public FilterTypeEnum getFilterTypeEnum() {
            return filterTypeEnum;
        }

        public void setFilterTypeEnum(FilterTypeEnum filterTypeEnum) {
            this.filterTypeEnum = filterTypeEnum;
        }
    }
}
