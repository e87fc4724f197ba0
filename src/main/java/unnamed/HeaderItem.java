package unnamed;

/** The header row over a group of accounts. */
public final class HeaderItem implements ListItem {
    public final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public final int getViewType() {
        // Must match the header type in ListItem; accounts use 1.
        return 0;
    }
}
