/*
 * Immutable integer rectangle holding its left, top, right and bottom edges, with a readable
 * string form.
 */
package app.geometry;

// Integer rectangle given by its four edges.
public final class Rect2 {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rect2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final String toString() {
        // Example: edges 1, 2, 3, 4 print as Rect(left=1, top=2, right=3, bottom=4).
        return "Rect(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ')';
    }


}
