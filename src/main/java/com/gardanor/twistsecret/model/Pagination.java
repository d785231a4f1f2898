package com.gardanor.twistsecret.model;

/**
 * Filled by Gson from a list response's "pagination" object, whose keys are current_page and
 * total_pages. Pages start at 1. An empty list comes as page 1 of 0, which is both the first and
 * the last page.
 */
public class Pagination {
    private int currentPage;
    private int totalPages;

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isFirstPage() {
        return currentPage <= 1;
    }

    public boolean isLastPage() {
        return currentPage >= totalPages;
    }

    @Override
    public String toString() {
        return "Pagination{" +
                "currentPage=" + currentPage +
                ", totalPages=" + totalPages +
                '}';
    }
}
