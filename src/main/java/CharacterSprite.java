/*
 * Runs the per-tick behaviour and drawing of one dungeon character on top of DungeonScreen. setup
 * sizes the bounds and body boxes by type, sets strength, level and stamina, enters the stand
 * state and places the character. Each update first switches to dying when stamina is gone,
 * otherwise lets decideMove pick a state and direction, then advances that state's animation.
 * enterState sets the counters: stepTimer counts ticks down and stepCount counts phases up to
 * maxSteps. draw clips to the frame and blits the shared static sheet, shifted so the cell for the
 * type and pose lands in the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CharacterSprite extends DungeonScreen {
	/**
	 * One image shared by every instance; draw and drawMessageBox use it directly, so it must be
	 * assigned before anything is painted.
	 */
	static Image sheet = null;

	/**
	 * The base velocity of 2 is the walking step; running adds 1 and a knockback uses its own
	 * speed.
	 */
	public CharacterSprite(int x, int y, int width, int height, int type) {
		super(x, y, width, height, type);
		velocityX = 2;
		velocityY = 2;
	}

	/**
	 * The title and cellWidth arguments are not used; the character keeps its current bounds
	 * location.
	 */
	public void initAt(String name, int type, String title, int level, int cellWidth) {
		setup(name, type, level, bounds.getX(), bounds.getY());
	}

	/**
	 * Resizes bounds and bodyBox first, because cellWidth, drawOffsetX and setPosition all read
	 * those sizes.
	 */
	public void setup(String name, int type, int level, int x, int y) {
		title = name;
		setType(type);
		bodyBox = new Rect(bounds);
		bounds.setWidth(24);
		bounds.setHeight(24);
		// Types without a case here get a 24x24 frame and strength 8; type 6 only resizes and
		// leaves strength as it was.
		switch (type) {
		case 0:
			strength = 4;
			break;
		case 1:
			strength = 5;
			break;
		case 5:
			strength = 10;
			break;
		case 6:
			bounds.setWidth(15);
			bounds.setHeight(27);
			bodyBox.setBounds(bounds.getX(), bounds.getY(), 15, 27);
			break;
		case 23:
			strength = 15;
			bounds.setWidth(29);
			bounds.setHeight(38);
			bodyBox.setBounds(bounds.getX(), bounds.getY(), 29, 33);
			break;
		case 24:
			strength = 20;
			bounds.setWidth(58);
			bounds.setHeight(55);
			bodyBox.setBounds(bounds.getX() + 13, bounds.getY() + 7, 32, 32);
			break;
		case 25:
			strength = 15;
			bounds.setWidth(16);
			bounds.setHeight(14);
			bodyBox.setBounds(bounds.getX(), bounds.getY(), 16, 16);
			break;
		case 26:
			strength = 15;
			bounds.setWidth(16);
			bounds.setHeight(14);
			bodyBox.setBounds(bounds.getX(), bounds.getY(), 16, 16);
			break;
		default:
			strength = 8;
			break;
		}
		setLevel(level);
		setMaxStamina(level);
		// Becomes the frame width in draw, so pose N is taken from N times this width across the
		// sheet.
		cellWidth = bounds.getWidth();
		// Centres the body horizontally: type 24 gives (58 - 32) / 2 = 13.
		drawOffsetX = (bounds.getWidth() - bodyBox.getWidth()) / 2;
		setDirection(1);
		enterState(CHAR_STATE_STAND);
		setPosition(x, y);
	}

	/**
	 * Keeps bodyBox flush with the right and bottom edges of bounds. For type 24 (58x55 frame,
	 * 32x32 body), placing at (100, 50) puts the body at (126, 73) and limitY at 105.
	 */
	public void setPosition(int x, int y) {
		int dx = bounds.getWidth() - bodyBox.getWidth();
		int dy = bounds.getHeight() - bodyBox.getHeight();
		bounds.setLocation(x, y);
		limitY = bounds.getY() + bounds.getHeight();
		bodyBox.setLocation(bounds.getX() + dx, bounds.getY() + dy);
	}

	public void update(int playerX, int playerY) {
		// When stamina has run out, only the first tick enters the die state; later ticks skip
		// this branch and finish through isFinished or the die animation.
		if (getStamina() <= 0 && getState() != CHAR_STATE_DIE) {
			enterState(CHAR_STATE_DIE);
		} else if (isFinished()) {
			return;
		} else {
			if (getStamina() >= 0)
				decideMove(playerX, playerY);
		}
		// Cleared on every tick that reaches this point; a character that has already finished
		// returns before it.
		actionReady = false;
		switch (state) {
		case CHAR_STATE_WALK:// normal walk
			// Walk trace, if the state is kept: stepTimer starts at 3, so phases come every 3
			// ticks with poses 0, 2, 0. The fourth phase makes stepCount 4, which is above
			// maxSteps 3, so the character goes back to standing after about 12 ticks.
			if (--stepTimer <= 0) {
				stepCount++;
				if (stepCount > maxSteps)
					setState(CHAR_STATE_STAND);
				else {
					if (stepCount == 2)
						pose = 2;
					else
						pose = 0;
					stepTimer = 3;
				}
			}
			// stepForward's result goes to applyDirectionBlock together with the speed that was
			// asked for.
			int moved = stepForward(velocityX, false);
			applyDirectionBlock(velocityX, moved);
			break;
		case CHAR_STATE_RUN:
			if (--stepTimer <= 0) {
				stepCount++;
				if (stepCount > maxSteps)
					setState(CHAR_STATE_STAND);
				else {
					if (stepCount == 2)
						pose = 2;
					else
						pose = 0;
					stepTimer = 2;
				}
			}
			// Running moves one pixel per tick faster than walking and uses 2-tick phases.
			moved = stepForward(velocityX + 1, false);
			applyDirectionBlock(velocityX + 1, moved);
			break;
		case CHAR_STATE_ATTACK:
			// Each 6-tick phase moves to the next pose, starting from pose 2; the attack ends
			// after maxSteps 1.
			if (--stepTimer <= 0) {
				stepCount++;
				if (stepCount > maxSteps) {
					setState(CHAR_STATE_STAND);
				} else {
					pose++;
					stepTimer = 6;
				}
			}
			break;
		case CHAR_STATE_HURT:
			if (--stepTimer <= 0) {
				stepCount++;
				if (stepCount > maxSteps) {
					setState(CHAR_STATE_STAND);
				} else {
					pose = 3;
					stepTimer = 3;
				}
			} else {
				// Knockback only happens in the first phase and eases off: stepTimer 5 counts down
				// to 4, 3, 2, 1, giving speeds 14, 11, 8, 5.
				if (stepCount <= 0) {
					// Type 24 is never pushed back.
					if (getType() != 24) {
						int speed = 2 + stepTimer * 3;
						applyDirectionBlock(speed, stepForward(speed, false));
					}
				}
			}
			break;
		case CHAR_STATE_DIE:// die
			if (--stepTimer <= 0) {
				stepCount++;
				if (stepCount > maxSteps) {
					// Marks the character as done; isFinished presumably reads this, and update
					// then returns early.
					stopped = true;
				} else {
					if (stepCount > 1) {
						pose = 3;
						stepTimer = 6;
					} else {
						pose = 3;
						stepTimer = 3;
					}
				}
			} else {
				// The dying slide uses the same slowing speeds as the knockback, but keeps the
				// moved amount in distance.
				if (stepCount <= 0)
					distance = stepForward(2 + stepTimer * 3, false);
			}

			break;
		}
	}

	/**
	 * Resets stepCount and sets maxSteps, stepTimer and pose for the new state. States with no
	 * case, such as 4 and 5, only reset stepCount.
	 */
	public void enterState(int newState) {
		state = newState;
		stepCount = 0;
		switch (state) {
		case CHAR_STATE_STAND:
			maxSteps = 0;
			stepTimer = 0;
			pose = 0;
			break;
		case CHAR_STATE_WALK:
			maxSteps = 3;
			stepTimer = 3;
			pose = 1;
			break;
		case CHAR_STATE_RUN:
			maxSteps = 2;
			stepTimer = 2;
			pose = 1;
			break;
		case CHAR_STATE_ATTACK:
			maxSteps = 1;
			stepTimer = 6;
			pose = 2;
			break;
		// Hurt and die also reset frame and animIndex.
		case CHAR_STATE_HURT:
			frame = 0;
			animIndex = 0;
			maxSteps = 2;
			stepTimer = 5;
			pose = 0;
			break;
		case CHAR_STATE_DIE:
			frame = 0;
			animIndex = 0;
			maxSteps = 2;
			stepTimer = 5;
			pose = 0;
			break;
		}
	}

	public void reset() {
		super.reset();
	}

	// CHARACTER SPECIFIC CODE
	public void decideMove(int x, int y) {
		// Computed once and used as a distance threshold for every type. Types 25 and 26 later
		// reuse d for the chosen direction.
		int d = distanceTo(x, y);
		if (state != CHAR_STATE_HURT && state != CHAR_STATE_DIE) {
			switch (getType()) {
			case 0:
				// If setState rejects the random state, the direction stays unchanged this tick.
				if (!setState(CHAR_STATE_WALK + Rng.randomInt(3)))
					return;
				if (d > 75)
					setDirection(Rng.randomInt(4));
				else
					setDirection(directionTo(x, y));
				break;
			case 1:
				int randDir;
				if (d > 130)
					randDir = Rng.randomInt(4);
				else if (d < 80)
					setState(CHAR_STATE_RUN);
				else
					setState(CHAR_STATE_WALK);
				if (d > 90)
					setDirection(Rng.randomInt(4));
				else {
					randDir = randomDirectionTo(x, y);
					if (randDir == -1)
						randDir = Rng.randomInt(4);
					setDirection(randDir);
				}
				break;
			case 2:
			case 5:
				if (!setState(CHAR_STATE_WALK + Rng.randomInt(3)))
					return;
				if (d > 90) {
					setDirection(Rng.randomInt(4));
				} else {
					setDirection(findDirection(x, y));
				}
				break;
			case 3:
				if (d > 150)
					randDir = Rng.randomInt(4);
				else if (d < 100)
					setState(CHAR_STATE_RUN);
				else
					setState(CHAR_STATE_WALK);
				if (d > 90) {
					setDirection(Rng.randomInt(4));
				} else {
					randDir = findDirection(x, y);
					if (randDir == -1)
						randDir = Rng.randomInt(4);
					setDirection(randDir);
				}
				break;
			case 4:
				if (d > 200)
					setState(CHAR_STATE_STAND);
				else if (d < 20)
					setState(CHAR_STATE_ATTACK);
				else
					setState(CHAR_STATE_WALK);
				if (d > 150) {
					setDirection(Rng.randomInt(4));
				} else {
					randDir = findDirection(x, y);
					if (randDir == -1)
						randDir = Rng.randomInt(4);
					setDirection(randDir);
				}
				break;
			case 23:
				setState(CHAR_STATE_WALK + Rng.randomInt(3));
				if (d > 150) {
					setDirection(Rng.randomInt(4));
				} else {
					randDir = findDirection(x, y);
					if (randDir == -1)
						randDir = Rng.randomInt(4);
					setDirection(randDir);
				}
				break;
			case 25:
			case 26:
				if (d > 300)
					setState(CHAR_STATE_STAND);
				else if (d < 10)
					setState(CHAR_STATE_ATTACK);
				else if (d > 100) {
					// Set only when it is zero, so a burst runs to its end before a new random
					// value is drawn. Its sign decides which axis the chase keeps fixed below.
					if (flashTimer == 0)
						flashTimer = Rng.randomInt(200) - 100;
					setState(CHAR_STATE_RUN);
				} else
					setState(CHAR_STATE_WALK);
				if (d > 150) {
					setDirection(Rng.randomInt(4));
				} else {
					d = 0;
					// a positive or negative timer keeps one axis fixed while chasing
					if (flashTimer > 0) {
						flashTimer--;
						d = findDirection(bounds.getX(), y);
					} else if (flashTimer < 0) {
						flashTimer++;
						d = findDirection(x, bounds.getY());
					} else {
						flashTimer = 0;
						d = findDirection(x, y);
					}
					// A -1 from findDirection falls back to a random direction.
					if (d == -1)
                        d = Rng.randomInt(4);
					setDirection(d);
				}
				break;
			}
		}
	}

	/**
	 * Returns 0 or 1 from the sign of the vertical gap and 3 or 2 from the horizontal one. For
	 * example, dx=5 and dy=20 gives 2, while dx=20 and dy=5 gives 0. So it follows the smaller
	 * non-zero gap, and the other axis only when that gap is zero.
	 */
	public int directionTo(int x, int y) {
		int dx = getCenterX() - x;
		int dy = getCenterY() - y;
		if (Math.abs(dx) < Math.abs(dy)) {
			if (dx == 0) {
				if (dy <= 0)
					return 1;
				return 0;
			} else {
				if (dx <= 0)
					return 3;
				return 2;
			}
		} else {
			if (dy == 0) {
				if (dx <= 0)
					return 3;
				return 2;
			} else {
				if (dy <= 0)
					return 1;
				return 0;
			}
		}
	}

	/**
	 * Picks an axis by a random draw above 50. It falls back to the other axis when the gap on the
	 * chosen axis is zero, so it never returns -1.
	 */
	public int randomDirectionTo(int x, int y) {
		int dx = getCenterX() - x;
		int dy = getCenterY() - y;
		if (Rng.randomInt(100) > 50) {
			if (dx == 0) {
				if (dy <= 0)
					return 1;
				return 0;
			} else {
				if (dx <= 0)
					return 3;
				return 2;
			}
		} else {
			if (dy == 0) {
				if (dx <= 0)
					return 3;
				return 2;
			} else {
				if (dy <= 0)
					return 1;
				return 0;
			}
		}
	}

	/**
	 * Exceptions from the base box are swallowed. For types 23 and 24 a portion of the sheet is
	 * painted over the inner area.
	 */
	public void drawMessageBox(Graphics g, String[] lines, int x, int y, int innerW, int innerH, int pad, int textColor, int bgColor) {
		if (getType() == 24 || getType() == 23) {
			try {
				super.drawMessageBox(g, lines, x, y, innerW, innerH, pad, textColor, bgColor);
			} catch (Exception e) {
			}
			g.setClip(x + pad, y + pad, innerW, innerH);
			// Shifts the sheet so its pixel (72, 189) lands at the inner top-left corner (x + pad,
			// y + pad).
			g.drawImage(sheet, x - 72 + pad, y - 189 + pad, Graphics.LEFT | Graphics.TOP);
		} else
            try {
                super.drawMessageBox(g, lines, x, y, innerW, innerH, pad, textColor, bgColor);
            } catch (Exception e) {
            }
	}

	/**
	 * Frames are cellWidth wide and as tall as bounds. The body offset is added to the caller's
	 * origin rx, ry.
	 */
	public void draw(Graphics g, int rx, int ry) {
		int frameWidth = cellWidth;

		int frameHeight = bounds.getHeight();
		int drawX = rx + bounds.getX() + drawOffsetX;
		int drawY = ry + bounds.getY();
		if (getState() == CHAR_STATE_HURT) {
			// Shows the size of the stamina change above the sprite: green when the change is zero
			// or more, red when negative. It is clipped to the play area.
			g.setColor((staminaDelta >= 0) ? 0xff00 : 0xff0000);
			g.setClip(0, 0, CANVAS_WIDTH, PLAY_AREA_HEIGHT);
			g.drawString(String.valueOf(Math.abs(staminaDelta)), drawX + frameWidth / 2, drawY - 11, Graphics.TOP | Graphics.LEFT);
		}
		// This clip limits each sheet blit below to the one cell whose offset lands at drawX,
		// drawY.
		g.setClip(drawX, drawY, frameWidth, frameHeight);
		switch (type) {
		case 0:
			// Types 0 to 4 share columns by pose and use rows 24 pixels apart (0, 24, 48, 72, 96).
			g.drawImage(sheet, drawX - pose * frameWidth, drawY, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.drawImage(sheet, drawX - pose * frameWidth, drawY - 24, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.drawImage(sheet, drawX - pose * frameWidth, drawY - 48, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			g.drawImage(sheet, drawX - pose * frameWidth, drawY - 72, Graphics.LEFT | Graphics.TOP);
			break;
		case 4:
			g.drawImage(sheet, drawX - pose * frameWidth, drawY - 96, Graphics.LEFT | Graphics.TOP);
            break;
		case 5:
			if (state != CHAR_STATE_WALK && state != CHAR_STATE_RUN) {
				g.drawImage(sheet, drawX, drawY - 189, Graphics.LEFT | Graphics.TOP);
				break;
			}
			// Type 5 takes its column from stepCount. Past the third phase it draws nothing, and
			// returning here also skips the pulse.
			if (stepCount > 2)
				return;
			g.drawImage(sheet, drawX - stepCount * frameWidth, drawY - 189, Graphics.LEFT | Graphics.TOP);
			break;
		case 6:
			g.drawImage(sheet, drawX - 77, drawY - 160, Graphics.LEFT | Graphics.TOP);
            break;
		case 24:
			g.drawImage(sheet, drawX, drawY - 120, Graphics.LEFT | Graphics.TOP);
			// While hurt or dying, type 24 paints a second 15x25 cell at +23, +6 inside its frame.
			if (state == CHAR_STATE_HURT || state == CHAR_STATE_DIE) {
				drawX += 23;
				drawY += 6;
				g.setClip(drawX, drawY, 15, 25);
				g.drawImage(sheet, drawX - 58, drawY - 161, Graphics.LEFT | Graphics.TOP);
			}
			break;
		case 23:
			g.drawImage(sheet, drawX - 58, drawY - 120, Graphics.LEFT | Graphics.TOP);
            break;
		case 25:
			if (state == CHAR_STATE_ATTACK)
				g.drawImage(sheet, drawX - 16, drawY - 175, Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(sheet, drawX, drawY - 175, Graphics.LEFT | Graphics.TOP);
			break;
		case 26:
			// Type 26 is the type 25 image mirrored. The x offset is adjusted so the mirrored cell
			// falls at the right spot, shifted 16 further for the attack pose.
			if (state == CHAR_STATE_ATTACK)
				g.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), Sprite.TRANS_MIRROR, drawX - sheet.getWidth() + frameWidth + 16, drawY - 175, Graphics.LEFT | Graphics.TOP);
			else
				g.drawRegion(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), Sprite.TRANS_MIRROR, drawX - sheet.getWidth() + frameWidth, drawY - 175, Graphics.LEFT | Graphics.TOP);
			break;
		}
		// Type 24 gets four pulses at random offsets within a third of its size. Other types get
		// pulse 1 when dying and pulse 0 when hurt.
		if (state == CHAR_STATE_HURT || state == CHAR_STATE_DIE) {
			if (getType() == 24) {
				for (int i = 0; i < 4; i++) {
					drawPulse(g, 1, rx + Rng.randomInt(getWidth() / 3), ry + Rng.randomInt(getHeight() / 3));
				}
			} else {
				if (state == CHAR_STATE_DIE)
					drawPulse(g, 1, rx, ry);
				else
					drawPulse(g, 0, rx, ry);
			}
		}
	}
}
