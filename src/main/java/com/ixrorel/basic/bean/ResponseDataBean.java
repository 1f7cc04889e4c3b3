/*
 * One page of a paginated list together with its paging counters. haveMore uses those counters to
 * decide whether another page should be requested.
 */
package com.ixrorel.basic.bean;

import java.util.List;

/**
 * 分页列表数据 {list, page, limit, count, total}
 */
public class ResponseDataBean<T> {

    private List<T> list;

    /**
     * 当前页（从1开始）
     */
    private int page;

    /**
     * 每页条数
     */
    private int limit;

    /**
     * 本页条数
     */
    private int count;

    /**
     * 总条数
     */
    private int total;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * 是否还有下一页：已取到的条数少于总数
     */
    public boolean haveMore() {
        // Example: limit 20, total 45. Page 2 gives 40 < 45, so there is more; page 3 gives 60 ≥
        // 45, so there is not. The long cast keeps a large page times limit from overflowing.
        if (total > 0 && limit > 0 && page > 0)
            return (long) page * limit < total;
        // 没有总数时，本页取满即认为还有更多
        int size = Math.max(count, list == null ? 0 : list.size());
        // Takes the larger of count and list size, so either field alone is enough. Example: with
        // limit 20, a page of 20 items gives true and 13 gives false; limit 0 always gives false.
        return limit > 0 && size >= limit;
    }
}
