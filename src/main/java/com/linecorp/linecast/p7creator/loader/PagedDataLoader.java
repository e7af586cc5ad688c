/*
 * Base for page-by-page loaders: pageSize sets the size of each request, and a non-null nextCursor
 * means another page remains.
 */
package com.linecorp.linecast.p7creator.loader;

/**
 * 페이지 단위 로딩을 위한 기본 클래스입니다.
 */
public abstract class PagedDataLoader implements DataLoader{
    protected int pageSize = 50;
    protected String nextCursor = null;

    /**
     * 현재 데이터에 다음 페이지(커서)가 있는지 반환합니다. (다음 load 시에 다음 페이지를 로드하게됨)
     */
    public final boolean hasNext() {
        return nextCursor != null;
    }

    /**
     * 초기화할때 불림
     */
    public void reset() {
        this.nextCursor = null;
    }
}
