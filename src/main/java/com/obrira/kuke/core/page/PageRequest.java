package com.obrira.kuke.core.page;

import java.io.Serializable;

/**
 * 分页请求. page is 1-based: lists refresh with page 1 and load more with page + 1.
 */
public class PageRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private int page = 1; // 页码，从1开始

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
