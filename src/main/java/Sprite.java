import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Represents a non-controllable Sprite.
 * Direction 0 = up; 1 = down; 2 = left; 3 = right.
 */
public class Sprite implements GameConstants {
	// Class variables
	static Image image = null;

	// Instance variables
	protected int baseSpeed = 1; // the sprite's "natural" speed
	/**
	 * Field initializers run in textual order, so speed starts at 1.
	 */
	protected int speed = baseSpeed; // the actual speed
	protected int velocityX = 3; // velocity in the x direction (default is 3)
	protected int velocityY = 3; // ... for the Y direction 
	protected int frame = 0;
	protected int direction = 1;
	protected int distance = 0;
	protected boolean stopped = false;
	protected boolean wrapped = false;
	protected int type = 0;
	protected Rect bounds = new Rect();
	
	/**
	 * Direction and distance keep their field defaults, down and 0.
	 */
	public Sprite(int type, int x, int y, int width, int height) {
		this.type = type;
		bounds.setBounds(x,y,width,height);
		this.stopped = false;
		speed = baseSpeed;
		this.velocityX = 3; // set velocity and frame to their defaults
		this.velocityY = 3;
		frame = 0;
	}

	/** When a sprite is reused, its attributes must be
	 * reset.
	 */
	public void setup(int type, int speed, int velX, int velY, int x, int y, int width, int height) {
		this.type = type;
		bounds.setBounds(x, y, width, height);
		this.baseSpeed = speed;
		this.speed = speed;
		this.velocityX = velX;
		this.velocityY = velY;
		this.frame = 0;
		stopped = false;
		wrapped = false;
		// When |velX| equals |velY|, including when both are 0, the sprite starts vertically.
		if (Math.abs(velX) > Math.abs(velY)) { // Determine which direction it starts in: left/right or up/down.
			direction = velX <= 0 ? 2 : 3; // left : right
		} else {
			direction = velY <= 0 ? 0 : 1; // up : down
		}
		// For example, velX = -4 and velY = 0 give 4, while velX = 3 and velY = -3 give 0.
		distance = Math.abs(velX + velY);
	}

	/** Advances the sprite in its direction, stopping it once
	 * the distance it can travel is smaller than its velocity.
	 */
	public void update() {
		if (!isStopped()) { 
			// With the default velocities of 3 and 3, each update asks for 6 pixels.
			int amount = Math.abs(velocityX + velocityY); // advance() requires positive int as parameter
			// Once a step is cut short by a wall, the next update stops the sprite. The same
			// happens when advance() returns -1, since -1 is below any positive amount.
			if (this.distance < amount) {
				setStopped(true);
			} else {
				// This stores the distance actually moved in the last step, not the remaining
				// distance.
				distance = advance(amount); // advance returns -1 on error
			}
		}
	}

	/** Method resets the sprite to its default state.
	 * The sprite type is not reset, i.e. a null sprite
	 * remains a null sprite; the size of the bounds is preserved.
	 */
	public void reset() {
		// Set location to 0,0, get natural speed
		this.bounds.setLocation(0,0);
		this.stopped = false;
		this.speed = this.baseSpeed; 
		// Set the velocity and frame to default
		this.velocityX = 3;
		this.velocityY = 3;
		this.frame = 0;
		// With distance 0, the next update() stops the sprite, because 0 is below any positive
		// step.
		this.distance = 0; // no distance traveled
		this.direction = 1; // down
		this.stopped = false;
		this.wrapped = false;
	}
	
	/** Returns the sprite type.
	 */
	public int getType() { return type; }
	/** Sets the sprite type.
	 * @param t sprite type
	 */
	public void setType(int t) { this.type = t; }

	/** Sets the position of the sprite
	 * @param x x position of the sprite in pixels
	 * @param y y position of the sprite in pixels
	 */
	public void setPosition(int x, int y) { 
		// Only the location changes; width and height are kept.
		bounds.setX(x); bounds.setY(y);
	}
	/** Returns the x position of the sprite
	 */
	public int getX() { return bounds.getX(); }
	/** Returns the y position of the sprite
	 */
	public int getY() { return bounds.getY(); }
	
	public void setWidth(int w) { bounds.setWidth(w); }
	/** Returns sprite width in pixels
	 */
	public int getWidth() { return bounds.getWidth(); }

	public void setHeight(int h) { bounds.setHeight(h); }
	/** Returns sprite height in pixels
	 */
	public int getHeight() { return bounds.getHeight(); }

	/**
	 * This is the sprite's own Rect, so changes to it move or resize the sprite.
	 */
	public Rect getBounds() { return bounds; }
	
	/** Returns the sprite's horizontal center
	 * @return horizontal center in pixels
	 */
	public int getCenterX() { return (this.getX() + this.getWidth() / 2); }

	/** Returns the sprite's vertical center
	 * @return vertical center in pixels
	 */
	public int getCenterY() { return (getY() + getHeight() / 2); }

	/** Sets the sprite's direction
	 * @param direction 0 = up; 1 = down; 2 = left; 3 = right.
	 */
	public void setDirection(int direction) { this.direction = direction; }

	/** Returns the sprite's direction
	 * @return 0 = up; 1 = down; 2 = left; 3 = right.
	 */
	public int getDirection() { return direction; }

	/** Sets whether the sprite is stopped or moving
	 * @param stopped flag indicating if game piece is stopped
	 */
	public void setStopped(boolean stopped) { this.stopped = stopped; }
	/** Returns true once the sprite's animation has run
	 * through its frames.
	 * @return wrapped flag
	 */
	public boolean isWrapped() { return wrapped; }
	/** Returns true if the sprite is stopped
	 */
	public boolean isStopped() { return stopped; }

	/** Returns the sprite's speed
	 */
	public int getSpeed() { return speed; }
	public void setSpeed(int speed) { this.speed = speed; }
	public int getVelocityX() { return velocityX; }
	/**
	 * Only setup() recomputes direction and distance from the velocities.
	 */
	public void setVelocityX(int velocityX) { this.velocityX = velocityX; }
	public int getVelocityY() { return velocityY; }
	public void setVelocityY(int velocityY) { this.velocityY = velocityY; }

	/** Move in the x direction by the specified distance
	 * @param x distance (positive to right, negative to left)
	 */
	public void moveX(int x) { this.bounds.moveX(x); }
	/** Move in the y direction by the specified distance
	 * @param y distance (positive is down, neg is up)
	 */
	public void moveY(int y) { this.bounds.moveY(y); }
	/** Move by absolute (x, y) amounts
	 * @param x distance to move in x-direction
	 * @param y distance to move in y-direction
	 */
	public void moveBy(int x, int y) { 
		this.bounds.moveX(x);
		this.bounds.moveY(y);
	}

	/** Moves sprite in its current direction
	 * @param distance normal amount to advance unless constrained
	 * by obstacle or end-of-maze.
	 * @return actual distance traveled
	 */
	public int advance(int distance) {
		int dist = 0;
		switch (direction) {
		case 0: // up
			dist = scanObstacle(distance, 0);
			this.moveY(-dist);
			break;
		case 1: // down
			dist = scanObstacle(distance, 1);
			this.moveY(dist);
			break;
		case 2: // left
			dist = scanObstacle(distance, 2);
			this.moveX(-dist);
			break;
		case 3: // right
			dist = scanObstacle(distance, 3);
			this.moveX(dist);
			break;
		// An unknown direction moves nothing and reports -1.
		default:
			dist = -1;
			break;
		}
		return dist;
	}

	/** Method locates obstacles in the Sprite's path and returns
	 * the maximum distance it can travel before it should stop.
	 * Cells are 30 pixels square; the direction also selects the
	 * cell side queried from the TileMap.
	 * 
	 * @param wantedDistance distance the sprite wants to travel
	 * @param direction 0 = up; 1 = down; 2 = left; 3 = right.
	 * @return distance the sprite can travel
	 */
	public int scanObstacle(int wantedDistance, int direction) {
		// The width is used as the sprite's extent on both axes. Cells are 30 pixels square, so
		// column = pixel / 30. Java division truncates toward zero, so pixels -29 to -1 also fall
		// in column 0.
		int spriteRad = this.bounds.getWidth() / 2; 

		int xCenter = this.getCenterX();
		int yCenter = this.getCenterY();

		try {
			switch (direction) {
			case 0: { // up
				int sideL = xCenter-spriteRad; // Left coordinate of the sprite
				int sideR = xCenter+spriteRad; // Right coordinate of the sprite
				int colL = sideL/30;
				int colR = sideR/30;
				int row = yCenter/30; // Current row; let's work up from here
				int tileL = TileMap.getCell(colL, row);
				int tileR = TileMap.getCell(colR, row);
				int rowBottom = (row+1)*30;
				// Kind 0 is how far the blocking face sits up from the cell's bottom. For row 2
				// and kind 0 = 12, the face is at y 78.
				int wallL = rowBottom-TileMap.getCellKind(tileL, direction);
				int wallR = rowBottom-TileMap.getCellKind(tileR, direction);
				int destination = yCenter-wantedDistance;

				// Check the current right cell first
				if (destination <= wallR && yCenter >= wallR && tileR != -1) {
					// The wall spans the cell minus the margins given by kinds 3 and 2
					int xAdj = TileMap.getCellKind(tileR, 3);
					// The wall spans the cell minus a left margin (kind 3) and a right margin
					// (kind 2). For example, with margins 5 and 10 in column 2, the wall runs from
					// x 65 to x 80.
					int wallWidth = 30-TileMap.getCellKind(tileR, 2)-xAdj;
					if (wallWidth > 0) {
						int wallStart = xAdj+colR*30;
						int wallEnd = wallStart+wallWidth;
						// Only the first clause matters, because each of the other three implies
						// it. The test is true exactly when the open spans (sideL, sideR) and
						// (wallStart, wallEnd) overlap; edges that merely touch do not block.
						if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
								|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
							return yCenter-wallR;
						}
					}
				}
				// Now the current left cell, only if 2 columns wide
				if (destination <= wallL && yCenter >= wallL && colL != colR && tileL != -1) {
					int xAdj = TileMap.getCellKind(tileL, 3);
					int wallWidth = 30-xAdj-TileMap.getCellKind(tileL, 2);
					if (wallWidth > 0) {
						int wallStart = xAdj+colL*30;
						int wallEnd = wallStart+wallWidth;
						if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
								|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
							return yCenter-wallL;
						}
					}
				}

				// Scan the rows above up to the destination row
				int lowerRow = destination/30;
				if (row != lowerRow) {
					// The pre-decrement skips the current row, which was checked above. Rows are
					// scanned from nearest to farthest, so the first horizontally overlapping wall
					// decides the result.
					while (--row >= lowerRow) {
						tileL = TileMap.getCell(colL, row);
						tileR = TileMap.getCell(colR, row);
						rowBottom -= 30;
						wallL = rowBottom-TileMap.getCellKind(tileL, direction);
						wallR = rowBottom-TileMap.getCellKind(tileR, direction);
						if (tileR != -1) {
							int xAdj = TileMap.getCellKind(tileR, 3);
							int wallWidth = 30-TileMap.getCellKind(tileR, 2)-xAdj;
							if (wallWidth > 0) {
								int wallStart = xAdj+colR*30;
								int wallEnd = wallStart+wallWidth;
								if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
										|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
									return yCenter >= wallR && destination <= wallR ? yCenter-wallR : wantedDistance;
								}
							}
						}
						if (colL != colR && tileL != -1) {
							int xAdj = TileMap.getCellKind(tileL, 3);
							int wallWidth = 30-xAdj-TileMap.getCellKind(tileL, 2);
							if (wallWidth > 0) {
								int wallStart = xAdj+colL*30;
								int wallEnd = wallStart+wallWidth;
								if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
										|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
									return yCenter >= wallL && destination <= wallL ? yCenter-wallL : wantedDistance;
								}
							}
						}
					}
					return wantedDistance;
				}
				return wantedDistance;
			}
			case 1: { // down
				int sideL = xCenter-spriteRad;
				int sideR = xCenter+spriteRad;
				int colL = sideL/30;
				int colR = sideR/30;
				int row = yCenter/30; // Current row; let's work down from here
				int tileL = TileMap.getCell(colL, row);
				int tileR = TileMap.getCell(colR, row);
				int rowTop = row*30;
				int wallL = rowTop+TileMap.getCellKind(tileL, direction);
				int wallR = rowTop+TileMap.getCellKind(tileR, direction);
				int destination = yCenter+wantedDistance;

				// Check the current right cell first
				if (tileR != -1) {
					int xAdj = TileMap.getCellKind(tileR, 3);
					int wallWidth = 30-TileMap.getCellKind(tileR, 2)-xAdj;
					if (wallWidth > 0) {
						int wallStart = xAdj+colR*30;
						int wallEnd = wallStart+wallWidth;
						if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
								|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
							if (destination >= wallR) {
								// Moving down stops one pixel before the face.
								return wallR-yCenter-1;
							}
							return wantedDistance;
						}
					}
				}
				// Now the current left cell, only if 2 columns wide
				if (colL != colR && tileL != -1) {
					int xAdj = TileMap.getCellKind(tileL, 3);
					int wallWidth = 30-xAdj-TileMap.getCellKind(tileL, 2);
					if (wallWidth > 0) {
						int wallStart = xAdj+colL*30;
						int wallEnd = wallStart+wallWidth;
						if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
								|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
							if (destination >= wallL) {
								return wallL-yCenter-1;
							}
							return wantedDistance;
						}
					}
				}

				// Scan the rows below down to the destination row
				int lowerRow = destination/30;
				if (row == lowerRow) {
					return wantedDistance;
				}
				while (++row <= lowerRow) {
					tileL = TileMap.getCell(colL, row);
					tileR = TileMap.getCell(colR, row);
					rowTop += 30;
					wallL = rowTop+TileMap.getCellKind(tileL, direction);
					wallR = rowTop+TileMap.getCellKind(tileR, direction);
					if (tileR != -1) {
						int xAdj = TileMap.getCellKind(tileR, 3);
						int wallWidth = 30-TileMap.getCellKind(tileR, 2)-xAdj;
						if (wallWidth > 0) {
							int wallStart = xAdj+colR*30;
							int wallEnd = wallStart+wallWidth;
							if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
									|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
								return destination < wallR ? wantedDistance : wallR-yCenter-1;
							}
						}
					}
					if (colL != colR && tileL != -1) {
						int xAdj = TileMap.getCellKind(tileL, 3);
						int wallWidth = 30-xAdj-TileMap.getCellKind(tileL, 2);
						if (wallWidth > 0) {
							int wallStart = xAdj+colL*30;
							int wallEnd = wallStart+wallWidth;
							if (sideL < wallEnd && sideR > wallStart || sideL > wallStart && sideR < wallEnd
									|| sideL < wallStart && sideR > wallStart || sideL < wallEnd && sideR > wallEnd) {
								return destination < wallL ? wantedDistance : wallL-yCenter-1;
							}
						}
					}
				}
				return wantedDistance;
			}
			case 2: { // left
				int sideFW = xCenter-spriteRad;  // FW = far-west
				int col = sideFW/30; // Cell column, on left
				int row = yCenter/30; // Current row; let's work left from here
				int tile = TileMap.getCell(col, row);
				int colRight = (col+1)*30;
				int wall = colRight-TileMap.getCellKind(tile, direction);
				int destination = sideFW-wantedDistance;
				// Only a wall at or left of the sprite's left edge can block a move to the left.
				if (tile != -1 && wall <= sideFW) {
					if (wall >= destination) {
						// Pass by if the sprite's center lies outside the wall's vertical extent
						if (!TileMap.isSolid(tile)) {
							int rowTop = row*30;
							int bottomWidth = TileMap.getCellKind(tile, 0);
							if (bottomWidth < 30 && yCenter > rowTop+30-bottomWidth) {
								return wantedDistance;
							}
							if (TileMap.getCellKind(tile, 1) < 30 && yCenter < rowTop+TileMap.getCellKind(tile, 1)) {
								return wantedDistance;
							}
						}
						return sideFW-wall;
					}
					int rowTop = row*30;
					int wallBottom = rowTop+30-TileMap.getCellKind(tile, 0);
					int wallTop = rowTop+TileMap.getCellKind(tile, 1);
					if (yCenter < wallBottom && yCenter > wallTop) {
						return sideFW-wall <= wantedDistance ? sideFW-wall : wantedDistance;
					}
				}

				// Now scan the columns to the left up to the destination column
				int lastCol = destination/30;
				if (col == lastCol) {
					return wantedDistance;
				}
				while (--col >= lastCol) {
					tile = TileMap.getCell(col, row);
					colRight -= 30;
					wall = colRight-TileMap.getCellKind(tile, direction);
					if (tile != -1 && wall <= sideFW) {
						if (wall >= destination) {
							if (!TileMap.isSolid(tile)) {
								int rowTop = row*30;
								int bottomWidth = TileMap.getCellKind(tile, 0);
								if (bottomWidth < 30 && yCenter > rowTop+30-bottomWidth) {
									return wantedDistance;
								}
								if (TileMap.getCellKind(tile, 1) < 30 && yCenter < rowTop+TileMap.getCellKind(tile, 1)) {
									return wantedDistance;
								}
							}
							return sideFW-wall;
						}
						int rowTop = row*30;
						int wallBottom = rowTop+30-TileMap.getCellKind(tile, 0);
						int wallTop = rowTop+TileMap.getCellKind(tile, 1);
						if (yCenter < wallBottom && yCenter > wallTop) {
							return sideFW-wall <= wantedDistance ? sideFW-wall : wantedDistance;
						}
					}
				}
				return wantedDistance;
			}
			case 3: { // right
				int sideFE = xCenter+spriteRad;  // FE = far east
				int col = sideFE/30; // Cell column
				int row = yCenter/30; // Current row; let's work right from here
				int tile = TileMap.getCell(col, row);
				int colLeft = 30*col;
				int wall = colLeft+TileMap.getCellKind(tile, direction);
				int destination = sideFE+wantedDistance;
				if (tile != -1 && wall >= sideFE) {
					if (wall <= destination) {
						// Pass by if the sprite's center lies outside the wall's vertical extent
						if (!TileMap.isSolid(tile)) {
							int rowTop = row*30;
							int bottomWidth = TileMap.getCellKind(tile, 0);
							if (bottomWidth < 30 && yCenter > rowTop+30-bottomWidth) {
								return wantedDistance;
							}
							if (TileMap.getCellKind(tile, 1) < 30 && yCenter < rowTop+TileMap.getCellKind(tile, 1)) {
								return wantedDistance;
							}
						}
						// Moving right stops one pixel before the face.
						return wall-sideFE-1;
					}
					int rowTop = row*30;
					int wallBottom = rowTop+30-TileMap.getCellKind(tile, 0);
					int wallTop = rowTop+TileMap.getCellKind(tile, 1);
					if (yCenter < wallBottom && yCenter > wallTop) {
						return wall-sideFE-1 <= wantedDistance ? wall-sideFE-1 : wantedDistance;
					}
				}

				// Now scan the columns to the right up to the destination column
				int lastCol = destination/30;
				if (col == lastCol) {
					return wantedDistance;
				}
				while (++col <= lastCol) {
					tile = TileMap.getCell(col, row);
					colLeft += 30;
					wall = colLeft+TileMap.getCellKind(tile, direction);
					if (tile != -1 && wall >= sideFE) {
						if (wall <= destination) {
							if (!TileMap.isSolid(tile)) {
								int rowTop = row*30;
								int bottomWidth = TileMap.getCellKind(tile, 0);
								if (bottomWidth < 30 && yCenter > rowTop+30-bottomWidth) {
									return wantedDistance;
								}
								if (TileMap.getCellKind(tile, 1) < 30 && yCenter < rowTop+TileMap.getCellKind(tile, 1)) {
									return wantedDistance;
								}
							}
							return wall-sideFE-1;
						}
						int rowTop = row*30;
						int wallBottom = rowTop+30-TileMap.getCellKind(tile, 0);
						int wallTop = rowTop+TileMap.getCellKind(tile, 1);
						if (yCenter < wallBottom && yCenter > wallTop) {
							return wall-sideFE-1 <= wantedDistance ? wall-sideFE-1 : wantedDistance;
						}
					}
				}
				return wantedDistance;
			}
			default:
				return wantedDistance;
			}
		} catch (Exception e) {
			return wantedDistance;
		}
	}
	
	/** Method draws the sprite at its current position,
	 * updating the animation frame.
	 */
	public void draw(Graphics g, int scrollX, int scrollY) {
		int w = this.bounds.getWidth(); // width of Sprite rectangular bounds
		int h = this.bounds.getHeight(); // height of Sprite rectangular bounds
		int x = scrollX + this.bounds.getX(); // add scroll offset to get the position on screen
		int y = scrollY + this.bounds.getY();
		// set clip frame based on width, height, and upper-left position
		g.setClip(x,y,w,h);

		// Select the part of the image that is shown for this sprite type
		switch (this.getType()) {
		case 30:
			// Type 30 frames sit 25 pixels apart from x 114 on row y 318. Frame 1 shows the cell
			// at x 139.
			g.drawImage(image, x-frame*25-114, y-318, Graphics.LEFT | Graphics.TOP);
			break;
		case 50:
			switch(this.direction) {
			case 0: // up
				g.drawImage(image, x-114, y-228, Graphics.LEFT | Graphics.TOP);
				break;
			case 1: // down
				g.drawImage(image, x-134, y-228, Graphics.LEFT | Graphics.TOP);
				break;
			case 2: // left
				g.drawImage(image, x-154, y-228, Graphics.LEFT | Graphics.TOP);
				break;
			case 3: // right
				// The whole image is mirrored here, so x-16 is an offset into the mirrored image.
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
						 javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x-16, y-228, Graphics.LEFT | Graphics.TOP);
				break;
			default:
				break;
			}
			break;
		case 60:
			// Type 60 frames sit 20 pixels apart from x 114 on row y 248.
			g.drawImage(image, x-frame*20-114, y-248, Graphics.LEFT | Graphics.TOP);
			break;
		default:
			break;
		}
		// The frame advances after drawing. Type 60 cycles 0, 1, 2, 0, and other types go 0, 1, 2,
		// 1, 2. Wrapped becomes true after the first draw at frame 2 and stays true until setup()
		// or reset().
		if (frame < 2) {
			++frame;
		} else if (frame >= 2) {
			if (this.getType()==60) // type 60 restarts at the first frame
				frame = 0;
			else
				--frame;
			this.wrapped = true;
		}
	}
	
}
