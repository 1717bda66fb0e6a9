/**
 * Represents a point in 2D space.
 * 
 */
public class Point {
	/**
	 * Plain mutable integer coordinates with no bounds enforced.
	 */
	private int posX;
	private int posY;

	/**
	 * Constructs a point
	 * 
	 * @param posX
	 *            position on the x axis
	 * @param posY
	 *            position on the y axis
	 */
	public Point(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Constructs a Point
	 */
	public Point() {
		posX = 0;
		posY = 0;
	}

	/**
	 * Returns the point's x location.
	 */
	public int getX() {
		return posX;
	}

	/**
	 * Returns the point's y location.
	 */
	public int getY() {
		return posY;
	}

	/**
	 * Sets the point's x location to the specified value.
	 */
	public void setX(int x) {
		posX = x;
	}

	/**
	 * Sets the point's y location to the specified value.
	 */
	public void setY(int y) {
		posY = y;
	}

	/**
	 * Sets the point's (x,y) position to the specified value.
	 */
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Copies the position of another point.
	 */
	public void copyFrom(Point p) {
		posX = p.getX();
		posY = p.getY();
	}

	/**
	 * Returns the coordinates as text.
	 */
	public String toString2() {
		StringBuffer s = new StringBuffer();
		s.append("x = ").append(posX).append(", y = ").append(posY);
		return s.toString();
	}
}
