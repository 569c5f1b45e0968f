/*
 * Moves a zero-based page cursor over a PageState, which a subclass must assign to state first. It
 * also reports the 1-based item range of the current page, and it keeps the cursor within the page
 * count.
 */
package go.play.pager;

public abstract class PageNavigator
{
    protected PageState state;

    public final int getPage() {
        return this.state.page;
    }

    public final void turnPages(int offset)
    {
        // The offset counts items, and integer division truncates toward zero: with a page size of
        // 20, an offset of 45 moves two pages forward.
        this.state.page = (offset / this.state.pageSize + this.state.page);
        if (this.state.page < 0)
        {
            this.state.page = 0;
        }
        // The upper bound is checked after the lower one, so with zero items the page ends at -1.
        if (this.state.page > this.state.getPageCount() - 1)
        {
            this.state.page = (this.state.getPageCount() - 1);
        }
    }

    public final int getFirstIndex()
    {
        return this.state.page * this.state.pageSize + 1;
    }

    public final void movePage(int delta)
    {
        this.state.page += delta;
        if (this.state.page < 0)
        {
            this.state.page = 0;
        }
        if (this.state.page > this.state.getPageCount() - 1)
        {
            this.state.page = (this.state.getPageCount() - 1);
        }
    }

    // 1-based index just past the last item of the current page
    public final int getLastIndex()
    {
        // For page 1 of 30 items with a page size of 20, i is 40, which is over 30, so 31 is
        // returned.
        int i = (this.state.page + 1) * this.state.pageSize;
        if (i > this.state.itemCount)
        {
            return this.state.itemCount + 1;
        }
        return i + 1;
    }

    public final int countPages()
    {
        return this.state.getPageCount();
    }
}
