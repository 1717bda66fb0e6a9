/**
 * Integer rectangle with public fields. The containment and overlap tests compare right and bottom
 * edges in a way that still works when x + width overflows int.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(int width, int height) {
        this(0, 0, width, height);
    }

    /**
     * Copies the four fields of r.
     */
    public Rect(Rect r) {
        this(r.x, r.y, r.width, r.height);
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int _x) {
        x = _x;
    }

    public void setY(int _y) {
        y = _y;
    }

    public void setLocation(int _x, int _y) {
        x = _x;
        y = _y;
    }

    public void moveX(int dx) {
        x += dx;
    }

    public void moveY(int dy) {
        y += dy;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setBounds(int _x, int _y, int w, int h) {
        x = _x;
        y = _y;
        width = w;
        height = h;
    }

    /**
     * Right and bottom edges may coincide: (0,0,10,10) contains (2,2,8,8).
     */
    public boolean contains(Rect rect) {
        return containsRect(rect.x, rect.y, rect.width, rect.height);
    }

    public boolean containsRect(int X, int Y, int W, int H) {
        int w = width;
        int h = height;
        // OR-ing the four values is negative exactly when one of them is, so one test covers all
        // four.
        if ((w | h | W | H) < 0) {
            // At least one of the dimensions is negative...
            return false;
        }
        // Note: if any dimension is zero, tests below must return false...
        int x = this.x;
        int y = this.y;
        if (X < x || Y < y) {
            return false;
        }
        w += x;
        W += X;

        if (W <= X) {
            // X+W overflowed or W was zero, return false if...
            // either original w or W was zero or
            // x+w did not overflow or
            // the overflowed x+w is smaller than the overflowed X+W
            if (w >= x || W > w) {
                return false;
            }
        } else {
            // X+W did not overflow and W was not zero, return false if...
            // original w was zero or
            // x+w did not overflow and x+w is smaller than X+W
            if (w >= x && W > w) {
                return false;
            }
        }

        h += y;
        H += Y;

        if (H <= Y) {
            if (h >= y || H > h) {
                return false;
            }
        } else {
            if (h >= y && H > h) {
                return false;
            }
        }
        return true;
    }


    /**
     * Checks whether the point lies inside this rectangle.
     */
    public boolean containsPoint(int X, int Y) {
        // Half-open: for (0,0,10,10), (9,9) is inside but (10,5) is not. A zero width or height
        // contains no point.
        int w = width;
        int h = height;
        if ((w | h) < 0) {
            // At least one of the dimensions is negative...
            return false;
        }
        // Note: if either dimension is zero, tests below must return false...
        int x = this.x;
        int y = this.y;
        if (X < x || Y < y) {
            return false;
        }
        w += x;
        h += y;
        //    overflow || intersect
        return ((w < x || w > X) && (h < y || h > Y));
    }


    /**
     * Checks whether this rectangle and boundaryB overlap.
     */
    public boolean intersects(Rect boundaryB) {
        // Zero or negative sizes never overlap, nor do rectangles that only touch: (0,0,10,10) and
        // (10,0,5,5) give false.
        int aw = width;
        int ah = height;
        int bw = boundaryB.width;
        int bh = boundaryB.height;
        if (bw <= 0 || bh <= 0 || aw <= 0 || ah <= 0) {
            return false;
        }
        int ax = x;
        int ay = y;
        int bx = boundaryB.x;
        int by = boundaryB.y;
        bw += bx;
        bh += by;
        aw += ax;
        ah += ay;
        //      overflow || intersect
        return ((bw < bx || bw > ax) && (bh < by || bh > ay)
                && (aw < ax || aw > bx) && (ah < ay || ah > by));
    }


}
