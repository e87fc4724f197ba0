package unnamed;

/** Marks a parsed server answer. */
public interface ParsedResult {
}
