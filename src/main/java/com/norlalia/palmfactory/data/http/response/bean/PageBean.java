package com.norlalia.palmfactory.data.http.response.bean;

import java.util.List;

/**
 * One page of a paged list: the rows of the page, the page number it is, the number of pages and
 * the number of rows in all pages. Pages count from 1, and a caller stops loading more once
 * currentPage reaches totalPage.
 */
public class PageBean<T> {
    public List<T> list;
    public int currentPage;
    public int totalPage;
    public int totalCount;
}
