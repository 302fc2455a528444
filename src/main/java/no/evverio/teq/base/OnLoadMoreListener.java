package no.evverio.teq.base;

/**
 * A callback to know when to increment page number and load the next set of items
 */
public interface OnLoadMoreListener {
    /**
     * @param newPageNumber the new page number that the list should start loading from
     */
    void onLoadMore(Integer newPageNumber);
}
