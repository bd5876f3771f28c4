/*
 * Stand-in for the platform's paging holder (com.zk.common.dao.generic.support.Page): the `pager` of the
 * list actions (paging and sort read from the request, HQL join/where fragments, the rows to render) and
 * the result of BaseDao.pagedQuery.
 */
package com.zk.common.dao.generic.support;

import java.util.ArrayList;
import java.util.List;

public class Page {
    /** 每页默认行数 */
    public static final int DEFAULT_PAGE_SIZE = 20;

    private int posStart = 0;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int totalCount = 0;
    private int pageCount = 0;
    private String orderBy = "";
    private String orderType = "";
    private List result = new ArrayList();
    private boolean isAuthFilter = true;
    private final List<String> joinTableHql = new ArrayList<String>();
    private final List<String> connectHql = new ArrayList<String>();

    public Page() {
    }

    public Page(int posStart, int pageSize, int totalCount, List result) {
        this.posStart = Math.max(posStart, 0);
        setPageSize(pageSize);
        setTotalCount(totalCount);
        this.pageCount = (this.totalCount + this.pageSize - 1) / this.pageSize;
        this.result = result == null ? new ArrayList() : result;
    }

    /** 追加 where 片段 (别名 e), 片段之间以空格连接 */
    public void putConnectHql(String hql) {
        if (hql != null && hql.trim().length() > 0) {
            connectHql.add(hql.trim());
        }
    }

    /** 追加 join 片段, 置于 "from T e" 之后 */
    public void putJoinTableHql(String hql) {
        if (hql != null && hql.trim().length() > 0) {
            joinTableHql.add(hql.trim());
        }
    }

    /** 所有 join 片段, 以空格开头和连接; 无则为 "" */
    public String getJoinTableHql() {
        return join(joinTableHql);
    }

    /** 所有 where 片段, 以空格开头和连接; 无则为 "" */
    public String getConnectHql() {
        return join(connectHql);
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(' ').append(p);
        }
        return sb.toString();
    }

    public int getPosStart() {
        return posStart;
    }

    public void setPosStart(int posStart) {
        this.posStart = Math.max(posStart, 0);
    }

    public int getPageSize() {
        return pageSize;
    }

    /** 非正数时用默认值, 保证可作除数 */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
    }

    /** 1 起的页号 */
    public int getPageNo() {
        return posStart / pageSize + 1;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount == null ? 0 : totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy == null ? "" : orderBy;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType == null ? "" : orderType;
    }

    /** 当前页的行 */
    public List getResult() {
        return result;
    }

    public void setResult(List result) {
        this.result = result == null ? new ArrayList() : result;
    }

    /** 同 getResult */
    public List getList() {
        return result;
    }

    public void setList(List list) {
        setResult(list);
    }

    public boolean getIsAuthFilter() {
        return isAuthFilter;
    }

    public void setIsAuthFilter(boolean isAuthFilter) {
        this.isAuthFilter = isAuthFilter;
    }
}
