/**
 * A board position or cell, x being the column and y the row.
 */
public final class Point {
    /**
     * Public and unchecked: any int is accepted.
     */
    public int x;
    public int y;
}
