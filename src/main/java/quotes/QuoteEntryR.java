package quotes;

/**
 * One of the user's own quotes in CustomQuotesConfigActivityR: the quote and its author (may be empty). The
 * screen sorts its list with these (ascending or reversed), by quote text ignoring case.
 */
public final class QuoteEntryR implements Comparable<QuoteEntryR> {
    public String quote;
    public String author;

    public QuoteEntryR(String quote, String author) {
        this.quote = quote;
        this.author = author;
    }

    @Override
    public int compareTo(QuoteEntryR other) {
        // Ignores the author and case, so "abc" and "ABC" sort equal. A null quote on either side
        // throws NullPointerException.
        return quote.compareToIgnoreCase(other.quote);
    }
}
