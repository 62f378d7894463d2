package unnamed

/**
 * Page events of ViewPagerLayoutManager (one full-screen item per page).
 */
interface OnViewPagerListener {
    /** The first page has been laid out. */
    fun onInitComplete() {}

    /** A page has been moved off screen; isNext is true when the list moved forward. */
    fun onPageRelease(isNext: Boolean, position: Int)

    /** The list came to rest on a page; isBottom is true for the last one. */
    fun onPageSelected(position: Int, isBottom: Boolean)

    /** A page appeared in a list that showed none. */
    fun onPageEmpty() {}
}
