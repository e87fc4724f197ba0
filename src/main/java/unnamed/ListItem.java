package unnamed;

/** A row of the home account list: 0 is a group header, 1 an account. */
public interface ListItem {
    /**
     * Used as the RecyclerView view type; HeaderItem returns 0.
     */
    int getViewType();
}
