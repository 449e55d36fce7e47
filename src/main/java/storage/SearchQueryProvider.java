package storage;

/**
 * Gives list rows the text of the archive's search field.
 */
public interface SearchQueryProvider {
    String getQuery();

    boolean hasSearchView();
}
