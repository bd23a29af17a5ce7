package unnamed;

/** A screen whose content scrolls in pages; the screen's scroll bar reads and moves it. */
public interface PageNavigator {
    int getPageCount();

    int getPageIndex();

    int getPageSize();

    void nextPage();

    void previousPage();

    void setPage(int index, int total);
}
