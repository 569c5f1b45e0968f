/*
 * Holds the counts that PageNavigator reads and writes through package access, with the page size
 * fixed at 20.
 */
package go.play.pager;

public final class PageState
{
  int itemCount;
  int page;
  int pageSize;
  final PageNavigator owner;

  public PageState(PageNavigator navigator, int count)
  {
    this.owner = navigator;
    this.itemCount = count;
    this.pageSize = 20;
  }

  public final int getPageCount()
  {
    // A partial last page counts as one more page: 45 items give 2 full pages plus 1, which is 3.
    if (this.itemCount % this.pageSize == 0)
      return this.itemCount / this.pageSize;
    return 1 + this.itemCount / this.pageSize;
  }
}
