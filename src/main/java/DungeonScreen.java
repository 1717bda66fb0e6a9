/*
 * Runs one character on a 30-pixel tile grid. It has a frame-timed state machine (walk, run,
 * attack, hurt, fall, death, item actions), wall and door collision, an 18-entry inventory, and
 * drawing from sprite sheets. Each frame, tick() may run the type-22 chase logic, then calls
 * update(). update() advances the current state using the stepTimer, stepCount and maxSteps values
 * that enterState() sets. Movement goes through stepForward/stepBackward to probeMove, which
 * limits the distance and can also open doors, collect floor items and queue messages. initAt()
 * must run before setPosition() or any movement, because it creates bodyBox and attackBox.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character built on Sprite. It relies on inherited bounds, direction, velocityX, distance,
 * stopped and frame, and on the static Sprite.image shared by every instance.
 */
public class DungeonScreen extends Sprite {
    /**
     * Size of the weapon area at the front of slots. tryOpenDoor starts its key search here, while
     * addSlot and removeSlot use the literal 3 for the same boundary.
     */
    static final int SLOT_COUNT = 3;
    /**
     * State codes stored in state. enterState gives each one its timer, step limit and starting
     * pose. setState only accepts a change that starts or ends at STATE_IDLE.
     */
    public static final int STATE_DEAD = 7;
    public static final int STATE_BANDAGE = 8;
    public static final int STATE_DRINK = 9;
    public static final int STATE_PICKUP = 10;
    public static final int STATE_IDLE = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_RUN = 2;
    public static final int STATE_ATTACK2 = 3;
    public static final int STATE_HURT = 4;
    public static final int STATE_ATTACK = 5;
    public static final int STATE_FALL = 6;
    /**
     * Upper limit used when useSlot heals. initAt overwrites it with the value passed in.
     */
    protected int maxStamina = 100;
    /**
     * Base values that setLevel scales. Level 0 gives strength 5 and jumpSpeed 4. Level 1 gives 10
     * and 7. Level 2 gives 15 and 12.
     */
    protected int baseStrength = 5;
    protected int baseJump = 4;
    protected Image sprite = null;
    protected String title;
    /**
     * Current health. It starts at 10, and reset puts it back to 10 directly, without going
     * through setStamina.
     */
    protected int stamina = 10;
    protected int state = STATE_IDLE;
    /**
     * Column of the current frame in the sheet. draw shifts the image left by pose * cellWidth so
     * that only that column shows inside the clip.
     */
    protected int pose = 0;
    /**
     * Timing for the current state. stepTimer counts frames down. Each time it reaches zero,
     * stepCount goes up by one. When stepCount passes maxSteps, the state ends or restarts.
     */
    protected int stepCount = 0;
    protected int maxSteps = 0;
    protected int stepTimer = 2;
    /**
     * Horizontal inset that centres the cellWidth-wide frame inside bounds. initAt sets it.
     */
    protected int drawOffsetX = 0;
    /**
     * Foot line used for tile lookups. setPosition and probeMove keep it at bounds bottom minus 3.
     * The constructor first sets it to the bottom itself.
     */
    protected int limitY = 0;
    protected int cellWidth = 0;
    /**
     * Cleared at the start of every update and set again by stepForward/stepBackward. tick uses it
     * to tell whether a move happened this frame.
     */
    protected boolean actionReady = true;
    /**
     * While true, walk, run and swing restart when their cycle ends instead of returning to idle.
     */
    protected boolean keyHeld = false;
    /**
     * While positive, draw shows staminaDelta and blinks, and isPenalized reports true. update
     * counts it down, a finished fall sets it to 20, and item 6 adds to it.
     */
    protected int penaltyTimer = 0;
    /**
     * Size of attackBox. initAt picks 34x25 for types 20 and 22 and 30x30 for every other type.
     * enterState swaps width and height for sideways swings.
     */
    protected int hitWidth = 34;
    protected int hitHeight = 25;
    /**
     * Created in initAt. enterState moves attackBox for each swing. bodyBox is a square the width
     * of bounds that follows every move.
     */
    protected Rect attackBox = null;
    protected Rect bodyBox = null;
    protected int strength = baseStrength;
    protected int jumpSpeed = baseJump;
    /**
     * Difference recorded by the last setStamina call. draw prints its absolute value in green
     * when it is zero or more and in red when it is negative.
     */
    protected int staminaDelta = 0;
    /**
     * Frame index 0 to 2 of the pulse animation, advanced by drawPulse. Entering a fall or death
     * resets it.
     */
    protected int animIndex = 0;
    /**
     * Next weapon slot that addWeapon fills. It starts at 1 because slot 0 is preloaded with item
     * 0. drawHud and draw treat 0 as having no weapon.
     */
    protected int slotNext = 0;
    /**
     * Tier chosen by setLevel. It also selects the weapon overlay block (level * 114 pixels down)
     * and the HUD face icon.
     */
    protected int level = 0;
    /**
     * Set to 114 by items 5 and 6 and decremented once per update. drawHud draws it as a bar of
     * flashTimer / 3 pixels, so a full timer fills the 38-pixel bar.
     */
    protected int flashTimer = 0;
    /**
     * Item just collected by probeMove, shown by draw during STATE_PICKUP. It goes back to -1 when
     * a pickup or drink state ends.
     */
    protected int lastItem = -1;
    /**
     * Inventory. -1 marks an empty slot, indices 0 to 2 hold weapons and 3 to 17 hold other items.
     */
    protected int[] slots = null;
    /**
     * Cleared by applyDirectionBlock when a move in that direction fell short. findDirection skips
     * any direction whose flag is false.
     */
    protected boolean canUp = true;
    protected boolean canDown = true;
    protected boolean canLeft = true;
    protected boolean canRight = true;
    /**
     * Opposite of the direction findDirection last returned, so the next call refuses an immediate
     * reversal. -1 means no restriction.
     */
    protected int lastDir = -1;
    /**
     * Frames left to show messages. drawMessageBox decrements it once per draw call.
     */
    protected int messageTimer = 0;
    protected String[] messages = null;

    /**
     * Creates the character without an image, bodyBox or attackBox, so initAt or initFromFile must
     * follow before it is positioned, moved or drawn.
     */
    public DungeonScreen(int x, int y, int width, int height, int type) {
        super(type, x, y, width, height);
        velocityX = 4;
        velocityY = 4;
        // Plain bottom edge for now. setPosition replaces it with bottom minus 3.
        limitY = bounds.getY() + bounds.getHeight();
        slots = new int[18];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        // Item 0 occupies the first weapon slot from the start, so addWeapon(0) is later rejected
        // as a duplicate.
        slots[0] = 0;
        slotNext = 1;
        setLevel(0);
    }

    /**
     * Loads the sheet from a resource path and hands it to initAt. If the image can't be created,
     * it returns at once without calling initAt, so bodyBox and attackBox stay null.
     */
    public void initFromFile(String name, int type, String path, int maxStamina, int cellWidth) {
        try {
            sprite = Image.createImage(path);
        } catch (Exception e) {
            return;
        }
        initAt(name, type, sprite, maxStamina, cellWidth);
    }

    /**
     * Sets up the character for use. Order matters here. setMaxStamina runs before setStamina, and
     * a positive value enters idle and clears stopped. bodyBox must exist before setPosition moves
     * it.
     */
    public void initAt(String title, int type, Image sprite, int maxStamina, int cellWidth) {
        this.title = title;
        this.setType(type);
        this.setMaxStamina(maxStamina);
        this.setStamina(maxStamina);
        this.cellWidth = cellWidth;
        // Centres the frame. For example, bounds width 30 and cellWidth 24 give an inset of (30 -
        // 24) / 2 = 3.
        drawOffsetX = (bounds.getWidth() - this.cellWidth) / 2;
        // Faces direction 1, the direction in which stepForward moves down the screen (increasing
        // y).
        direction = 1;
        enterState(STATE_IDLE);
        // Types 20 and 22 get a 34x25 box that enterState rotates for sideways swings. Other types
        // keep a 30x30 box that is only moved.
        if (this.getType() == 20 || this.getType() == 22) {
            hitWidth = 34;
            hitHeight = 25;
            attackBox = new Rect(this.getX(), this.getY(), hitWidth, hitHeight);
        } else {
            hitWidth = 30;
            hitHeight = 30;
            attackBox = new Rect(this.getX(), this.getY(), hitWidth, hitHeight);
        }
        // bodyBox must exist before setPosition, which places it relative to the foot line.
        bodyBox = new Rect();
        setPosition(bounds.getX(), bounds.getY());
        // bodyBox is square, with its side equal to the width of bounds.
        int dim = bounds.getWidth();
        bodyBox.setWidth(dim);
        bodyBox.setHeight(dim);
        try {
            this.sprite = sprite;
            // Loads the shared menu image once for every instance. If loading throws, the method
            // returns, but this.sprite has already been assigned.
            if (Sprite.image == null) {
                Sprite.image = Image.createImage("/menu.png");
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Advances the current state by one frame. Death is checked first. A character that has
     * finished dying returns early. Otherwise penaltyTimer ticks down and the state's case runs.
     * Timed cases follow the same pattern: decrement stepTimer, and when it reaches zero,
     * increment stepCount and either end the state or set the next pose and timer. Ending goes
     * through setState(STATE_IDLE), which is always allowed, or through enterState to restart when
     * keyHeld is set.
     */
    public void update() {
        if (flashTimer > 0) {
            flashTimer--;
        }
        // On the frame health first reaches zero, the method enters STATE_DEAD and continues into
        // the STATE_DEAD case, so the death timer already drops from 6 to 5. penaltyTimer is not
        // decremented on that frame.
        if (this.getStamina() <= 0 && this.getState() != STATE_DEAD) {
            enterState(STATE_DEAD);
        } else if (isFinished()) {
            return;
        } else if (penaltyTimer > 0) {
            penaltyTimer--;
        }
        // Stays false unless a stepForward or stepBackward call below sets it, which lets tick
        // skip blocking checks for frames without movement.
        actionReady = false;
        switch (state) {
            // Walk cycle, for example with velocityX 4. The timer runs 2, 1, 0, and each zero
            // advances stepCount. Pose goes 1 → 0 → 2 → 0, and the fourth advance ends the cycle.
            // That is 8 frames, each moving up to 4 pixels, so up to 32 pixels. The move runs even
            // on the frame that ends the state.
            case STATE_WALK: {
                if (--stepTimer <= 0) {
                    if (++stepCount > maxSteps) {
                        if (keyHeld) {
                            enterState(STATE_WALK);
                        } else {
                            setState(STATE_IDLE);
                        }
                    } else {
                        if (stepCount == 2) {
                            pose = 2;
                        } else {
                            pose = 0;
                        }
                        stepTimer = 2;
                    }
                }
                distance = stepForward(velocityX, true);
                break;
            }

            // Run cycle. The first step waits 2 frames, later steps wait 1, and maxSteps is 2, so
            // a cycle is 4 frames. Each frame moves velocityX + 2 pixels, so 6 × 4 = 24 pixels
            // with velocityX 4.
            case STATE_RUN: {
                if (--stepTimer <= 0) {
                    if (++stepCount > maxSteps) {
                        if (keyHeld) {
                            enterState(STATE_RUN);
                        } else {
                            setState(STATE_IDLE);
                        }
                    } else {
                        if (stepCount == 2) {
                            pose = 2;
                        } else {
                            pose = 0;
                        }
                        stepTimer = 1;
                    }
                }
                distance = stepForward(velocityX + 2, true);
                break;
            }

            // Swing. Pose goes 3 → 4 → 5, two frames each, then a third advance ends or restarts
            // it. Type 21 holds pose 5 for 4 frames instead of 2, which matches isAtKeyPoint
            // checking pose 5 for that type.
            case STATE_ATTACK2: {
                if (--stepTimer > 0) {
                    break;
                } else if (++stepCount > maxSteps) {
                    if (keyHeld) {
                        enterState(STATE_ATTACK2);
                    } else {
                        setState(STATE_IDLE);
                    }
                } else {
                    pose++;
                    stepTimer = (this.getType() == 21 && pose == 5) ? 4 : 2;
                }
                break;
            }

            // Hurt lasts 4 frames. On the first three, the character moves 8 pixels forward in its
            // facing direction, and the fourth returns to idle.
            case STATE_HURT: {
                if (--stepTimer <= 0) {
                    setState(STATE_IDLE);
                } else {
                    distance = stepForward(8, true);
                }
                break;
            }

            // No movement here. The first advance comes after 10 frames and sets a 20-frame wait,
            // so the state lasts 30 frames at pose 2 before idling.
            case STATE_ATTACK: {
                if (--stepTimer > 0) {
                    break;
                } else if (++stepCount > maxSteps) {
                    setState(STATE_IDLE);
                } else {
                    stepTimer = 20;
                }
                break;
            }

            // Knockback away from the facing direction while stepTimer is still positive. The
            // speed shrinks as the timer drops. For ordinary types it is 11, 8 and 5 pixels, then
            // 5 again after pose 1, for 29 pixels. Type 22 gets 14, 10, 6 and 6, for 36 pixels.
            // Ending the fall also sets a 20-frame penalty.
            case STATE_FALL: {
                if (--stepTimer <= 0) {
                    if (++stepCount > maxSteps) {
                        penaltyTimer = 20;
                        setState(STATE_IDLE);
                    } else {
                        pose = 1;
                        stepTimer = 2;
                    }
                } else {
                    int speed = 2 + stepTimer * 3;
                    if (this.getType() == 22) {
                        speed = 2 + stepTimer * 4;
                    }
                    distance = stepBackward(speed, false);
                }
                break;
            }

            // Death knockback only happens while stepCount is 0. Timer values 5 down to 1 give 17
            // + 14 + 11 + 8 + 5 = 55 pixels. Then pose 1 holds for two 7-frame steps before
            // stopped is set, which makes isFinished true and freezes update.
            case STATE_DEAD: {
                if (--stepTimer <= 0) {
                    if (++stepCount > maxSteps) {
                        stopped = true;
                    } else {
                        pose = 1;
                        stepTimer = 7;
                    }
                } else if (stepCount <= 0) {
                    distance = stepBackward(2 + stepTimer * 3, false);
                }
                break;
            }

            // Pose climbs 2 → 3 → 4 → 5 on steps 1 to 3 (6-frame waits), holds 5 for 25 frames,
            // then falls back 4 → 3 → 2 on 3-frame waits. Step 7 ends the state.
            case STATE_BANDAGE: {
                if (--stepTimer <= 0) {
                    if (++stepCount > maxSteps) {
                        setState(STATE_IDLE);
                    } else if (stepCount < 4) {
                        pose++;
                        stepTimer = (pose == 5) ? 25 : 6;
                    } else {
                        pose--;
                        stepTimer = 3;
                    }
                }
                // Moves only in pose 5, at twice velocityX. The frame that sets pose 5 counts too,
                // so that is 25 frames × 8 pixels = up to 200 pixels with velocityX 4.
                if (pose == 5) {
                    distance = stepForward(velocityX * 2, true);
                }
                break;
            }

            // Drink: 4 frames, one advance, 4 more frames, then idle. It also clears lastItem,
            // which draw no longer needs once the state ends.
            case STATE_DRINK: {
                if (--stepTimer > 0) {
                    break;
                } else if (++stepCount > maxSteps) {
                    setState(STATE_IDLE);
                    lastItem = -1;
                } else {
                    stepTimer = 4;
                }
                break;
            }

            // Pickup waits 15 frames, then 4, then returns to idle and clears lastItem, which draw
            // shows as an icon until then.
            case STATE_PICKUP: {
                if (--stepTimer > 0) {
                    break;
                } else if (++stepCount > maxSteps) {
                    setState(STATE_IDLE);
                    lastItem = -1;
                } else {
                    stepTimer = 4;
                }
                break;
            }
        }
    }

    /**
     * Returns to a fresh idle state with the starting inventory and level 0. Stamina and state are
     * assigned directly rather than through setStamina/enterState, so the timers are zeroed by
     * hand. title, sprite, maxStamina, lastItem and messages are left unchanged.
     */
    public void reset() {
        super.reset();
        stopped = false;
        keyHeld = false;
        stamina = 10;
        state = STATE_IDLE;
        stepCount = 0;
        maxSteps = 0;
        pose = 0;
        stepTimer = 0;
        limitY = 0;
        penaltyTimer = 0;
        staminaDelta = 0;
        animIndex = 0;
        flashTimer = 0;
        canUp = true;
        canDown = true;
        canLeft = true;
        canRight = true;
        lastDir = -1;
        actionReady = true;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        slots[0] = 0;
        slotNext = 1;
        this.setLevel(0);
    }

    /**
     * Moves bounds, then derives the foot line and bodyBox from it. For example, bounds at (60,
     * 90) with size 30x40 give limitY 90 + 40 - 3 = 127 and a bodyBox top of 127 - 15 - 6 = 106.
     * bodyBox must already exist.
     */
    public void setPosition(int x, int y) {
        bounds.setLocation(x, y);
        limitY = (bounds.getY() + bounds.getHeight()) - 3;
        bodyBox.setLocation(bounds.getX(), limitY - bounds.getWidth() / 2 - 6);
    }

    public boolean isActionReady() {
        return actionReady;
    }

    /**
     * True while update is still counting down penaltyTimer, which a finished fall or item 6 set.
     */
    public boolean isPenalized() {
        return penaltyTimer > 0;
    }

    public boolean isFinished() {
        return isStopped();
    }

    /**
     * The swing pose on which a hit should land. It is pose 4 for type 20 and for types other than
     * 21, and pose 5 for type 21, which update holds longer.
     */
    public boolean isAtKeyPoint() {
        if (getType() == 20) {
            return (state == STATE_ATTACK2) && (pose == 4);
        } else if (getType() == 21) {
            return (state == STATE_ATTACK2) && (pose == 5);
        } else {
            return (state == STATE_ATTACK2) && (pose == 4);
        }
    }

    public Rect getAttackBox() {
        return attackBox;
    }

    public Rect getBodyBox() {
        return bodyBox;
    }

    /**
     * Guarded change. It is refused (returns false) when both the current and the new state are
     * non-idle. For example, a swing requested while walking is ignored, but any state may return
     * to idle.
     */
    public boolean setState(int newState) {
        if ((state != STATE_IDLE) && (newState != STATE_IDLE)) return false;
        enterState(newState);
        return true;
    }

    /**
     * Unconditional switch used for restarts and forced changes such as pickups and death. It
     * always resets stepCount, then sets that state's step limit, first timer and first pose. A
     * code with no case keeps the previous maxSteps, stepTimer and pose.
     */
    public void enterState(int newState) {
        state = newState;
        stepCount = 0;
        switch (newState) {
            case STATE_IDLE: {
                maxSteps = 0;
                stepTimer = 0;
                pose = 0;
                break;
            }

            case STATE_WALK: {
                maxSteps = 3;
                stepTimer = 2;
                pose = 1;
                break;
            }

            case STATE_RUN: {
                maxSteps = 2;
                stepTimer = 2;
                pose = 1;
                break;
            }

            // Places attackBox beside the centre in the facing direction. For example, type 20
            // centred at (100, 100) gets (83, 75, 34, 25) facing up and (72, 83, 25, 34) facing
            // left. Other types keep their 30x30 size and only move, for example to (85, 83) when
            // facing up.
            case STATE_ATTACK2: {
                switch (direction) {
                    case 0:
                        if (this.getType() == 20 || this.getType() == 22) {
                            attackBox.setBounds(getCenterX() - hitWidth / 2, getCenterY() - hitHeight, hitWidth, hitHeight);
                        } else {
                            attackBox.setLocation(getCenterX() - hitWidth / 2, getCenterY() - 17);
                        }
                        break;
                    case 1:
                        if (this.getType() == 20 || this.getType() == 22) {
                            attackBox.setBounds(getCenterX() - hitWidth / 2, getCenterY() + 10, hitWidth, hitHeight);
                        } else {
                            attackBox.setLocation(getCenterX() - hitWidth / 2, getCenterY() - 3);
                        }
                        break;
                    case 2:
                        if (this.getType() == 20 || this.getType() == 22) {
                            attackBox.setBounds(getCenterX() - 28, getCenterY() - hitWidth / 2, hitHeight, hitWidth);
                        } else {
                            attackBox.setLocation(getCenterX() - hitWidth / 2 - 10, getCenterY() - 13);
                        }
                        break;
                    case 3:
                        if (this.getType() == 20 || this.getType() == 22) {
                            attackBox.setBounds(getCenterX() + 5, getCenterY() - hitWidth / 2, hitHeight, hitWidth);
                        } else {
                            attackBox.setLocation(getCenterX() - hitWidth / 2 + 10, getCenterY() - 13);
                        }
                        break;
                }
                maxSteps = 2;
                stepTimer = 2;
                pose = 3;
                break;
            }

            case STATE_HURT: {
                maxSteps = 0;
                stepTimer = 4;
                pose = 6;
                break;
            }

            case STATE_ATTACK: {
                maxSteps = 1;
                stepTimer = 10;
                pose = 2;
                break;
            }

            // Falls and deaths reset frame and animIndex so the pulse drawn for type 22 starts
            // from its first frame.
            case STATE_FALL: {
                frame = 0;
                animIndex = 0;
                maxSteps = 1;
                stepTimer = 4;
                pose = 7;
                break;
            }

            // Death waits 6 frames, then two pose-1 steps. stopped is set only after stepCount
            // passes 2.
            case STATE_DEAD: {
                frame = 0;
                animIndex = 0;
                maxSteps = 2;
                stepTimer = 6;
                pose = 7;
                break;
            }

            case STATE_BANDAGE: {
                maxSteps = 6;
                stepTimer = 4;
                pose = 2;
                break;
            }

            case STATE_DRINK: {
                maxSteps = 1;
                stepTimer = 4;
                pose = 3;
                break;
            }

            case STATE_PICKUP: {
                maxSteps = 1;
                stepTimer = 15;
                pose = 8;
                break;
            }
        }
    }

    public int getState() {
        return state;
    }
    public int getLimitY() {
        return limitY;
    }
    // Approximate distance without a square root.
    public int distanceTo(int x, int y) {
        // Worked example: dx 30 and dy 40 give min 30, so 70 - 15 - 7 + 1 = 49, against a true
        // distance of 50.
        int dx = Math.abs(getCenterX() - x);
        int dy = Math.abs(getCenterY() - y);
        int min = (dx >= dy) ? dy : dx;
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 4);
    }
    /**
     * Facing is frozen while falling or dead, so the knockback in update, which moves against
     * direction, keeps one heading.
     */
    public void setDirection(int dir) {
        if ((state != STATE_FALL) && (state != STATE_DEAD)) {
            direction = dir;
        }
    }

    /**
     * Records the change, then reacts to the new value. A positive value forces idle, interrupting
     * any action, and clears stopped. Zero changes no state, but the next update enters death. A
     * negative value is clamped to 0 and enters death at once, while staminaDelta keeps the
     * unclamped change. For example, going from 30 to 80 stores a delta of 50.
     */
    public void setStamina(int value) {
        staminaDelta = value - stamina;
        stamina = value;
        if (stamina > 0) {
            stopped = false;
            enterState(STATE_IDLE);
        } else if (stamina < 0) {
            stamina = 0;
            enterState(STATE_DEAD);
        }
    }

    public int getStamina() {
        return stamina;
    }
    public int getMaxStamina() {
        return maxStamina;
    }
    public void setMaxStamina(int maxStamina) {
        this.maxStamina = maxStamina;
    }
    /**
     * Raw array access with no range check. An index outside 0 to 17 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getSlot(int slot) {
        return slots[slot];
    }

    public void setSlot(int slot, int item) {
        slots[slot] = item;
    }

    /**
     * Puts the item in the first empty slot from index 3 upward and records it as lastItem. It
     * returns false when slots 3 to 17 are all full. Duplicates are allowed.
     */
    public boolean addSlot(int item) {
        for (int i = 3; i < slots.length; i++) {
            if (slots[i] == -1) {
                slots[i] = item;
                lastItem = item;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies and consumes an item. Empty slots and unknown ids return -1 and leave the slot as it
     * is. Items 6 and 4 are cleared by the common code after the switch. Item 5 clears its own
     * slot and returns early.
     */
    public int useSlot(int slot) {
        if (slots[slot] == -1) return -1;
        switch (slots[slot]) {
            // Item 6 starts the 114-frame bar and adds the same 114 frames to penaltyTimer, so it
            // extends any penalty already running.
            case 6:
                flashTimer = 38 * 3;
                penaltyTimer += flashTimer;
                break;

            // Item 5 is the only case that returns the new flashTimer value (114) instead of -1.
            case 5:
                flashTimer = 38 * 3;
                slots[slot] = -1;
                return flashTimer;

            // Heals 50 without passing maxStamina. For example, 70 of 100 becomes 100 and 30
            // becomes 80. setStamina then puts the character in idle.
            case 4:
                setStamina((getStamina() + 50 <= maxStamina) ? (stamina + 50) : maxStamina);
                break;

            default:
                return -1;
        }
        slots[slot] = -1;
        return -1;
    }

    /**
     * Removes only the first matching item at index 3 or later, so weapons in slots 0 to 2 can't
     * be removed here.
     */
    public boolean removeSlot(int item) {
        for (int i = 3; i < slots.length; i++) {
            if (slots[i] == item) {
                slots[i] = -1;
                return true;
            }
        }
        return false;
    }

    /**
     * Searches all 18 entries, so weapons count as well as items.
     */
    public boolean hasSlot(int item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == item) return true;
        }
        return false;
    }

    public int getSlotNext() {
        return slotNext;
    }

    public void setSlotNext(int slotNext) {
        this.slotNext = slotNext;
    }

    /**
     * Rejects an item already in slots 0 to 2. Otherwise it writes at slotNext and advances it.
     * That is the only check, so callers decide when the weapon area is full.
     */
    public boolean addWeapon(int item) {
        for (int i = 0; i < 3; i++) {
            if (slots[i] == item) return false;
        }
        slots[slotNext] = item;
        slotNext++;
        return true;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Levels 0 to 2 set strength and jumpSpeed from the base values. Any other value changes level
     * but keeps the previous strength and jumpSpeed.
     */
    public void setLevel(int level) {
        this.level = level;
        switch (level) {
            case 0:
                strength = baseStrength;
                jumpSpeed = baseJump;
                break;

            case 1:
                strength = baseStrength * 2;
                jumpSpeed = baseJump + 3;
                break;

            case 2:
                strength = baseStrength * 3;
                jumpSpeed = baseJump + 8;
                break;
        }
    }

    public int getStrength() {
        return strength;
    }

    public int getJumpSpeed() {
        return jumpSpeed;
    }

    /**
     * Faces up and marks the key as held, for every type.
     */
    public void moveUp() {
        setDirection(0);
        setKeyHeld(true);
    }

    /**
     * Facing changes for all types, but type 22 never has keyHeld set here, so its moves don't
     * restart on their own.
     */
    public void moveRight() {
        setDirection(3);
        if (this.getType() != 22) {
            setKeyHeld(true);
        }
    }

    public void moveLeft() {
        setDirection(2);
        if (this.getType() != 22) {
            setKeyHeld(true);
        }
    }

    public void moveDown() {
        setDirection(1);
        if (this.getType() != 22) {
            setKeyHeld(true);
        }
    }

    /**
     * Goes through setState, so a swing only starts from idle. Type 22 ignores this call and
     * starts swings through handleTouch instead.
     */
    public void swing() {
        if (this.getType() != 22) {
            setState(STATE_ATTACK2);
        }
    }

    /**
     * Releasing the key ends walking or running immediately for types other than 22. A swing in
     * progress plays to its end and then idles because keyHeld is false.
     */
    public void setKeyHeld(boolean keyHeld) {
        this.keyHeld = keyHeld;
        if ((this.getType() != 22) && !this.keyHeld &&
                ((state == STATE_WALK) || (state == STATE_RUN))) {
            enterState(STATE_IDLE);
        }
    }

    /**
     * Tile column of the centre on the 30-pixel grid. For example, a centre x of 75 gives column
     * 2.
     */
    public int gridX() {
        return getCenterX() / 30;
    }
    public int gridY() {
        // Tile row of the foot line, the same row probeMove uses. For example, bounds y 90 and
        // height 40 give 127 / 30 = 4.
        return ((bounds.getY() + bounds.getHeight()) - 3) / 30;
    }
    public int currentCell() {
        return TileMap.getCell(gridX(), gridY());
    }
    /**
     * Returns true when the cell has no required item or an item slot (3 and above) holds it. The
     * matching item stays in the inventory. On success it applies ItemTable.lockRow() to the cell
     * and shows a 20-frame message naming the item.
     */
    public boolean tryOpenDoor(int x, int y) {
        int itemId = ItemTable.itemIdAt(x, y);
        if (itemId == -1) return true;
        for (int i = SLOT_COUNT; i < slots.length; i++) {
            if (this.getSlot(i) == itemId) {
                ItemTable.applyItem(ItemTable.lockRow(), x, y);
                showMessage(new String[]{"已使用" + ItemTable.itemName(itemId) + "将门打开"}, 5 * 4);
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a door by writing the given tile into the cell when tryOpenDoor succeeds. probeMove
     * passes -1 for switches and the next tile id for gates. When it fails, it shows a 30-frame
     * message: a fixed text for required item 20, or one naming any other required item.
     */
    public boolean tryUnlockDoor(int tile, int x, int y) {
        if (tryOpenDoor(x, y)) {
            TileMap.setCell(tile, x, y);
            return true;
        }
        int itemId = ItemTable.itemIdAt(x, y);
        if (itemId == 20) {
            showMessage(new String[]{"门已上锁", "需要钥匙打开"}, 6 * 5);
        } else if (itemId != -1) {
            showMessage(new String[]{"门已上锁", "需要" + ItemTable.itemName(itemId)}, 6 * 5);
        }
        return false;
    }

    /**
     * Moves up to dist pixels in the facing direction (0 up, 1 down, 2 left, 3 right), as far as
     * probeMove allows. It shifts bounds and bodyBox by the same amount so they stay aligned. It
     * returns the distance moved, which update stores in distance, or -1 for an unknown direction.
     */
    public int stepForward(int dist, boolean checkDoors) {
        actionReady = true;
        switch (direction) {
            case 0: {
                int moved = probeMove(dist, 0, checkDoors);
                moveY(-moved);
                bodyBox.moveY(-moved);
                return moved;
            }

            case 1: {
                int moved = probeMove(dist, 1, checkDoors);
                moveY(moved);
                bodyBox.moveY(moved);
                return moved;
            }

            case 2: {
                int moved = probeMove(dist, 2, checkDoors);
                moveX(-moved);
                bodyBox.moveX(-moved);
                return moved;
            }

            case 3: {
                int moved = probeMove(dist, 3, checkDoors);
                moveX(moved);
                bodyBox.moveX(moved);
                return moved;
            }

            default:
                return -1;
        }
    }

    /**
     * Same as stepForward but moves opposite to the facing direction, for example down when facing
     * up. update uses it for fall and death knockback.
     */
    public int stepBackward(int dist, boolean checkDoors) {
        actionReady = true;
        switch (direction) {
            case 0: {
                int moved = probeMove(dist, 1, checkDoors);
                moveY(moved);
                bodyBox.moveY(moved);
                return moved;
            }

            case 1: {
                int moved = probeMove(dist, 0, checkDoors);
                moveY(-moved);
                bodyBox.moveY(-moved);
                return moved;
            }

            case 2: {
                int moved = probeMove(dist, 3, checkDoors);
                moveX(moved);
                bodyBox.moveX(moved);
                return moved;
            }

            case 3: {
                int moved = probeMove(dist, 2, checkDoors);
                moveX(-moved);
                bodyBox.moveX(-moved);
                return moved;
            }

            default:
                return -1;
        }
    }

    /**
     * Tests an L-shaped route from the centre, first horizontally to x, then vertically from the
     * foot line to y. It returns true when either leg is cut short and false only when both legs
     * are fully clear. Both probes start from the current position, and each probe also refreshes
     * limitY.
     */
    public boolean canPass(int x, int y) {
        int dx = getCenterX() - x;
        if (dx < 0) {
            int ax = -dx;
            if (probeMove(ax, 3, false) >= ax) {
                int ay = limitY - y;
                if (ay < 0) {
                    int by = -ay;
                    return probeMove(by, 1, false) < by;
                }
                return probeMove(ay, 0, false) < ay;
            }
        } else if (probeMove(dx, 2, false) >= dx) {
            int ay = limitY - y;
            if (ay < 0) {
                int by = -ay;
                return probeMove(by, 1, false) < by;
            }
            return probeMove(ay, 0, false) < ay;
        }
        return true;
    }

    // Returns how far the sprite can move along the given axis, at most maxDist.
    public int probeMove(int maxDist, int axis, boolean checkDoors) {
        // The collision footprint is the width of bounds minus 2 pixels on each side, at the foot
        // line. For example, bounds x 60 and width 30 give a centre of 75, lo 62 and hi 88, both
        // in column 2.
        int halfSpan = bounds.getWidth() / 2 - 2;
        int rowOffset = bounds.getHeight() - 3;
        int px = getCenterX();
        // Recomputed here so every probe uses the current bounds, even if setPosition was bypassed
        // by moveX/moveY.
        limitY = bounds.getY() + rowOffset;
        // Any exception during the tile lookups makes the probe report the full distance.
        try {
            int edge;
            int found;
            // Only the right-hand scan leaves this block with break. It then reaches the shared
            // return below, which uses edge and found, declared outside the switch for that
            // reason.
            check: {
                switch (axis) {
                    // Upward probe. The target is limitY - maxDist. A tile's solid edge for this
                    // axis sits getCellKind(tile, 0) pixels above the row's lower boundary. The
                    // horizontal solid span runs from getCellKind(tile, 3) to 30 -
                    // getCellKind(tile, 2) within the cell, and it blocks only if it overlaps the
                    // footprint [lo, hi].
                    case 0: {
                        int lo = px - halfSpan;
                        int hi = px + halfSpan;
                        int cellL = lo / 30;
                        int cellR = hi / 30;
                        int row = limitY / 30;
                        int tileL = TileMap.getCell(cellL, row);
                        int tileR = TileMap.getCell(cellR, row);
                        int rowTop = (row + 1) * 30;
                        int edgeL = rowTop - TileMap.getCellKind(tileL, axis);
                        int edgeR = rowTop - TileMap.getCellKind(tileR, axis);
                        int dist = limitY - maxDist;
                        // Current row, right column. It stops at the edge when the edge lies
                        // between the target and the foot and the footprint overlaps the solid
                        // span. For example, limitY 127, maxDist 4 and edgeR 125 give a return of
                        // 2.
                        if ((dist <= edgeR) && (limitY >= edgeR) && (tileR != -1)) {
                            int inset = TileMap.getCellKind(tileR, 3);
                            int span = 30 - TileMap.getCellKind(tileR, 2) - inset;
                            if (span > 0) {
                                int gapStart = inset + cellR * 30;
                                int gapLo = gapStart;
                                int gapHi = gapStart + span;
                                // The combined test is true exactly when the open intervals (lo,
                                // hi) and (gapLo, gapHi) overlap.
                                if ((((lo < gapHi) && (hi > gapLo)) ||
                                        ((lo > gapLo) && (hi < gapHi)) ||
                                        ((lo < gapLo) && (hi > gapLo)) ||
                                        ((lo < gapHi) && (hi > gapHi)))) {
                                    return limitY - edgeR;
                                }
                            }
                        }
                        // The left column is tested only when the footprint spans two columns, so
                        // one tile is never tested twice.
                        if ((dist <= edgeL) && (limitY >= edgeL) &&
                                (cellL != cellR) && (tileL != -1)) {
                            int inset = TileMap.getCellKind(tileL, 3);
                            int span = 30 - inset - TileMap.getCellKind(tileL, 2);
                            if (span > 0) {
                                int gapStart = inset + cellL * 30;
                                int gapLo = gapStart;
                                int gapHi = gapStart + span;
                                if ((((lo < gapHi) && (hi > gapLo)) ||
                                        ((lo > gapLo) && (hi < gapHi)) ||
                                        ((lo < gapLo) && (hi > gapLo)) ||
                                        ((lo < gapHi) && (hi > gapHi)))) {
                                    return limitY - edgeL;
                                }
                            }
                        }
                        // Scans the rows above up to the target row. For example, limitY 127 with
                        // maxDist 10 gives a target of 117, so row 3 is scanned after row 4. Any
                        // row that reaches its returns ends the probe.
                        int targetRow = dist / 30;
                        if (row != targetRow) {
                            while (true) {
                                if (--row < targetRow) return maxDist;

                                int tileL2 = TileMap.getCell(cellL, row);
                                int tileR2 = TileMap.getCell(cellR, row);
                                rowTop -= 30;
                                int edgeL2 = rowTop - TileMap.getCellKind(tileL2, axis);
                                int edgeR2 = rowTop - TileMap.getCellKind(tileR2, axis);
                                // Side effects only on checked moves by types 20 and 21 standing
                                // within one column. A gate overlay is passed to tryUnlockDoor.
                                // Otherwise any floor item in that cell is collected.
                                if (checkDoors && ((getType() == 20) || (getType() == 21))
                                        && (cellL == cellR)) {
                                    int overlay = TileMap.getOverlay(cellL, row);
                                    if (TileMap.isGate(overlay)) {
                                        tryUnlockDoor(overlay + 1, cellL, row);
                                    } else {
                                        // lastItem is overwritten even when the cell is empty, so
                                        // it becomes -1 when nothing lies there.
                                        lastItem = ItemTable.floorItemAt(cellL, row);
                                        // Items 17 and 18 are cleared from the floor without
                                        // entering the inventory. They start a pickup, show the
                                        // item title and name for 30 frames, and record pending
                                        // event 30 or 31.
                                        if ((lastItem == 17) || (lastItem == 18)) {
                                            ItemTable.clearItem(lastItem, cellL, row);
                                            enterState(STATE_PICKUP);
                                            showMessage(new String[]{ItemTable.itemTitle(lastItem),
                                                            ItemTable.itemName(lastItem)},
                                                    5 * 6);
                                            if (lastItem == 17) {
                                                Rng.setPendingEvent(30);
                                            } else if (lastItem == 18) {
                                                Rng.setPendingEvent(31);
                                            }
                                        } else if (lastItem != -1) {
                                            boolean ok;
                                            // Ids below 3 go to the weapon slots and count as
                                            // stored even when addWeapon rejects a duplicate.
                                            // Others count only if an item slot was free. A pickup
                                            // is entered either way, but the floor item is cleared
                                            // only when stored.
                                            if (lastItem < 3) {
                                                addWeapon(lastItem);
                                                ok = true;
                                            } else {
                                                ok = addSlot(lastItem);
                                            }
                                            if (ok) {
                                                ItemTable.clearItem(lastItem, cellL, row);
                                            }
                                            enterState(STATE_PICKUP);

                                            // A chest overlay advances to its next tile id only
                                            // when the item was actually stored.
                                            if (TileMap.isChest(overlay) && ok) {
                                                TileMap.setOverlay(overlay + 1, cellL, row);
                                            }
                                            showMessage(new String[]{ItemTable.itemTitle(lastItem),
                                                            ItemTable.itemName(lastItem)},
                                                    5 * 6);

                                            // Follow-up actions for specific ids. Item 0 records
                                            // event 3. Items 7, 8 and 9 place further items. Once
                                            // 14, 15 and 16 are all held, cell (7, 0) receives
                                            // item 3 and event 98 is recorded.
                                            if (lastItem == 0) {
                                                Rng.setPendingEvent(3);
                                            } else if (lastItem == 7) {
                                                ItemTable.placeItem(7, 11, 4, 7);
                                            } else if (lastItem == 8) {
                                                ItemTable.placeItem(8, 12, 8, 2);
                                            } else if (lastItem == 9) {
                                                ItemTable.placeItem(10, 14, 5, 6);
                                            } else if ((lastItem == 14) || (lastItem == 16) || (lastItem == 15)) {
                                                if (hasSlot(14) && hasSlot(16) && hasSlot(15)) {
                                                    ItemTable.applyItem(3, 7, 0);
                                                    Rng.setPendingEvent(98);
                                                }
                                            }
                                        } else if (TileMap.isBlocking(overlay)) {
                                            enterState(STATE_DRINK);
                                        }
                                    }
                                }
                                // A solid span overlapping the footprint in a scanned row ends the
                                // scan. It stops at that row's edge only if the edge lies within
                                // the range, otherwise it returns the full distance.
                                if (tileR2 != -1) {
                                    int inset = TileMap.getCellKind(tileR2, 3);
                                    int span = 30 - TileMap.getCellKind(tileR2, 2) - inset;
                                    if (span > 0) {
                                        int gapStart = inset + cellR * 30;
                                        int gapLo = gapStart;
                                        int gapHi = gapStart + span;
                                        if ((((lo < gapHi) && (hi > gapLo)) ||
                                                ((lo > gapLo) && (hi < gapHi)) ||
                                                ((lo < gapLo) && (hi > gapLo)) ||
                                                ((lo < gapHi) && (hi > gapHi)))) {
                                            return ((limitY >= edgeR2) && (dist <= edgeR2)) ? (limitY - edgeR2) : maxDist;
                                        }
                                    }
                                }
                                if ((cellL != cellR) && (tileL2 != -1)) {
                                    int inset = TileMap.getCellKind(tileL2, 3);
                                    int span = 30 - inset - TileMap.getCellKind(tileL2, 2);
                                    if (span > 0) {
                                        int gapStart = inset + cellL * 30;
                                        int gapLo = gapStart;
                                        int gapHi = gapStart + span;
                                        if ((((lo < gapHi) && (hi > gapLo)) ||
                                                ((lo > gapLo) && (hi < gapHi)) ||
                                                ((lo < gapLo) && (hi > gapLo)) ||
                                                ((lo < gapHi) && (hi > gapHi)))) {
                                            return (limitY >= edgeL2) && (dist <= edgeL2) ? (limitY - edgeL2) : maxDist;
                                        }
                                    }
                                }
                                // Door tiles in a scanned row stop the probe at their edge when
                                // the edge lies at or below the target, and allow the full
                                // distance otherwise.
                                if (TileMap.isDoor(tileL2)) return (edgeL2 < dist) ? maxDist : (limitY - edgeL2);
                                if (TileMap.isDoor(tileR2)) return (edgeR2 < dist) ? maxDist : (limitY - edgeR2);
                            }
                        }
                        return maxDist;
                    }

                    // Downward probe. Edges sit getCellKind(tile, 1) pixels below the row's upper
                    // boundary, and results stop one pixel short of an edge. Door tiles in the
                    // current row are checked before any solid span.
                    case 1: {
                        int lo = px - halfSpan;
                        int hi = px + halfSpan;
                        int cellL = lo / 30;
                        int cellR = hi / 30;
                        int row = limitY / 30;
                        int tileL = TileMap.getCell(cellL, row);
                        int tileR = TileMap.getCell(cellR, row);
                        int rowBase = row * 30;
                        int edgeL = rowBase + TileMap.getCellKind(tileL, axis);
                        int edgeR = rowBase + TileMap.getCellKind(tileR, axis);
                        int dist = limitY + maxDist;
                        if (TileMap.isDoor(tileL)) return (edgeL > dist) ? maxDist : (edgeL - limitY - 1);
                        if (TileMap.isDoor(tileR)) return (edgeR > dist) ? maxDist : (edgeR - limitY - 1);
                        if (tileR != -1) {
                            int inset = TileMap.getCellKind(tileR, 3);
                            int span = 30 - TileMap.getCellKind(tileR, 2) - inset;
                            if (span > 0) {
                                int gapStart = inset + cellR * 30;
                                int gapLo = gapStart;
                                int gapHi = gapStart + span;
                                if ((((lo < gapHi) && (hi > gapLo)) ||
                                        ((lo > gapLo) && (hi < gapHi)) ||
                                        ((lo < gapLo) && (hi > gapLo)) ||
                                        ((lo < gapHi) && (hi > gapHi)))) {
                                    // An edge inside the range stops the move. Only a gate tile
                                    // (right column, single column, checked move by type 20 or 21)
                                    // also tries to unlock.
                                    if (dist >= edgeR) {
                                        if (checkDoors && ((getType() == 20) || (getType() == 21))
                                                && (cellL == cellR) && TileMap.isGate(tileR)) {
                                            tryUnlockDoor(tileR + 1, cellL, row);
                                        }
                                        return edgeR - limitY - 1;
                                    }
                                    return maxDist;
                                }
                            }
                        }
                        if ((cellL != cellR) && (tileL != -1)) {
                            int inset = TileMap.getCellKind(tileL, 3);
                            int span = 30 - inset - TileMap.getCellKind(tileL, 2);
                            if (span > 0) {
                                int gapStart = inset + cellL * 30;
                                int gapLo = gapStart;
                                int gapHi = gapStart + span;
                                if ((((lo < gapHi) && (hi > gapLo)) ||
                                        ((lo > gapLo) && (hi < gapHi)) ||
                                        ((lo < gapLo) && (hi > gapLo)) ||
                                        ((lo < gapHi) && (hi > gapHi)))) {
                                    if (dist >= edgeL) {
                                        return edgeL - limitY - 1;
                                    }
                                    return maxDist;
                                }
                            }
                        }
                        // Scans the rows below up to the target row. It returns maxDist when the
                        // target stays in the current row or no scanned row blocks.
                        int targetRow = dist / 30;
                        if (row == targetRow) return maxDist;
                        while (true) {
                            if (++row <= targetRow) {
                                int tileL2 = TileMap.getCell(cellL, row);
                                int tileR2 = TileMap.getCell(cellR, row);
                                rowBase += 30;
                                int edgeL2 = rowBase + TileMap.getCellKind(tileL2, axis);
                                int edgeR2 = rowBase + TileMap.getCellKind(tileR2, axis);
                                if (tileR2 != -1) {
                                    int inset = TileMap.getCellKind(tileR2, 3);
                                    int span = 30 - TileMap.getCellKind(tileR2, 2) - inset;
                                    if (span > 0) {
                                        int gapStart = inset + cellR * 30;
                                        int gapLo = gapStart;
                                        int gapHi = gapStart + span;
                                        if ((((lo < gapHi) && (hi > gapLo)) ||
                                                ((lo > gapLo) && (hi < gapHi)) ||
                                                ((lo < gapLo) && (hi > gapLo)) ||
                                                ((lo < gapHi) && (hi > gapHi)))) {
                                            // An overlapping solid span whose edge is below the
                                            // target leaves the full distance. Otherwise the move
                                            // stops one pixel above the edge.
                                            return (dist < edgeR2) ? maxDist : (edgeR2 - limitY - 1);
                                        }
                                    }
                                }
                                if ((cellL != cellR) && (tileL2 != -1)) {
                                    int inset = TileMap.getCellKind(tileL2, 3);
                                    int span = 30 - inset - TileMap.getCellKind(tileL2, 2);
                                    if (span > 0) {
                                        int gapStart = inset + cellL * 30;
                                        int gapLo = gapStart;
                                        int gapHi = gapStart + span;
                                        if ((((lo < gapHi) && (hi > gapLo)) ||
                                                ((lo > gapLo) && (hi < gapHi)) ||
                                                ((lo < gapLo) && (hi > gapLo)) ||
                                                ((lo < gapHi) && (hi > gapHi)))) {
                                            return (dist < edgeL2) ? maxDist : (edgeL2 - limitY - 1);
                                        }
                                    }
                                }
                                continue;
                            }
                            break;
                        }
                        return maxDist;
                    }

                    // Leftward probe at a single point, the footprint's left side on the foot row.
                    // A tile's edge sits getCellKind(tile, 2) pixels left of the cell's right
                    // boundary. For example, left 62 and maxDist 4 give stop 58, so after column 2
                    // the scan checks column 1 with cellEdge 60.
                    case 2: {
                        int left = px - halfSpan;
                        int cell = left / 30;
                        int row = limitY / 30;
                        int tile = TileMap.getCell(cell, row);
                        int cellEdge = (cell + 1) * 30;
                        int edge2 = cellEdge - TileMap.getCellKind(tile, axis);
                        int stop = left - maxDist;
                        if ((tile != -1) && (edge2 <= left)) {
                            // The edge lies in range. For non-door tiles, the foot may sit outside
                            // the tile's vertical band (below rowTop + 30 - kind 0 or above rowTop
                            // + kind 1), and then the full distance is returned at once. Otherwise
                            // a switch may be unlocked and the move stops at the edge.
                            if (edge2 >= stop) {
                                if (!TileMap.isDoor(tile)) {
                                    int rowTop = row * 30;
                                    int inset = TileMap.getCellKind(tile, 0);
                                    if ((inset < 30) && (limitY > rowTop + 30 - inset)) {
                                        return maxDist;
                                    }
                                    if (TileMap.getCellKind(tile, 1) < 30) {
                                        int gapEnd = rowTop + TileMap.getCellKind(tile, 1);
                                        if (limitY < gapEnd) return maxDist;
                                    }
                                }
                                if (checkDoors && ((getType() == 20) || (getType() == 21))
                                        && TileMap.isSwitch(tile)) {
                                    tryUnlockDoor(-1, cell, row);
                                }
                                return left - edge2;
                            }
                            int rowTop = row * 30;
                            int gapA = rowTop + 30 - TileMap.getCellKind(tile, 0);
                            int gapB = rowTop + TileMap.getCellKind(tile, 1);
                            // An edge beyond the range still ends the probe when the foot is
                            // inside the tile's vertical band. The result is capped at maxDist.
                            if ((limitY < gapA) && (limitY > gapB)) {
                                return left - edge2 <= maxDist ? (left - edge2) : maxDist;
                            }
                        }
                        // Scans columns to the left down to the column containing stop. Tiles
                        // whose edge lies right of the footprint are skipped.
                        int targetCell = stop / 30;
                        if (cell == targetCell) return maxDist;
                        while (true) {
                            if (--cell >= targetCell) {
                                int tile2 = TileMap.getCell(cell, row);
                                cellEdge -= 30;
                                int edge3 = cellEdge - TileMap.getCellKind(tile2, axis);
                                if ((tile2 != -1) && (edge3 <= left)) {
                                    if (edge3 >= stop) {
                                        if (!TileMap.isDoor(tile2)) {
                                            int rowTop = row * 30;
                                            int inset = TileMap.getCellKind(tile2, 0);
                                            if ((inset < 30) && (limitY > rowTop + 30 - inset)) {
                                                return maxDist;
                                            }
                                            if (TileMap.getCellKind(tile2, 1) < 30) {
                                                int gapEnd = rowTop + TileMap.getCellKind(tile2, 1);
                                                if (limitY < gapEnd) return maxDist;
                                            }
                                        }
                                        if (checkDoors && ((getType() == 20) || (getType() == 21))
                                                && TileMap.isSwitch(tile2)) {
                                            tryUnlockDoor(-1, cell, row);
                                        }
                                        return left - edge3;
                                    }
                                    int rowTop = row * 30;
                                    int gapA = rowTop + 30 - TileMap.getCellKind(tile2, 0);
                                    int gapB = rowTop + TileMap.getCellKind(tile2, 1);
                                    if ((limitY < gapA) && (limitY > gapB)) {
                                        return left - edge3 <= maxDist ? (left - edge3) : maxDist;
                                    }
                                    continue;
                                }
                                continue;
                            }
                            break;
                        }
                        return maxDist;
                    }

                    // Rightward probe, mirroring the left case. The edge sits getCellKind(tile, 3)
                    // pixels right of the cell's left boundary, and the probe stops one pixel
                    // before it.
                    case 3: {
                        edge = px + halfSpan;
                        int cell = edge / 30;
                        int row = limitY / 30;
                        int tile = TileMap.getCell(cell, row);
                        int cellStart = cell * 30;
                        int tileEdge = cellStart + TileMap.getCellKind(tile, axis);
                        int stop = edge + maxDist;
                        if ((tile != -1) && (tileEdge >= edge)) {
                            if (tileEdge <= stop) {
                                if (!TileMap.isDoor(tile)) {
                                    int rowTop = row * 30;
                                    int inset = TileMap.getCellKind(tile, 0);
                                    if ((inset < 30) && (limitY > rowTop + 30 - inset)) {
                                        return maxDist;
                                    }
                                    if (TileMap.getCellKind(tile, 1) < 30) {
                                        int gapEnd = rowTop + TileMap.getCellKind(tile, 1);
                                        if (limitY < gapEnd) return maxDist;
                                    }
                                }
                                if (checkDoors && ((getType() == 20) || (getType() == 21))
                                        && TileMap.isSwitch(tile)) {
                                    tryUnlockDoor(-1, cell, row);
                                }
                                return (tileEdge - edge - 1);
                            }
                            int rowTop = row * 30;
                            int gapA = rowTop + 30 - TileMap.getCellKind(tile, 0);
                            int gapB = rowTop + TileMap.getCellKind(tile, 1);
                            if ((limitY < gapA) && (limitY > gapB)) {
                                return (tileEdge - edge - 1) <= maxDist ? (tileEdge - edge - 1) : maxDist;
                            }
                        }
                        // Scans columns to the right up to the column containing stop. A tile
                        // beyond range with the foot inside its band leaves through break check to
                        // the capped return below.
                        int targetCell = stop / 30;
                        if (cell == targetCell) return maxDist;

                        while (true) {
                            if (++cell <= targetCell) {
                                int tile2 = TileMap.getCell(cell, row);
                                cellStart += 30;
                                found = cellStart + TileMap.getCellKind(tile2, axis);
                                if ((tile2 != -1) && (found >= edge)) {
                                    if (found <= stop) {
                                        if (!TileMap.isDoor(tile2)) {
                                            int rowTop = row * 30;
                                            int inset = TileMap.getCellKind(tile2, 0);
                                            if ((inset < 30) && (limitY > rowTop + 30 - inset)) {
                                                return maxDist;
                                            }
                                            if (TileMap.getCellKind(tile2, 1) < 30) {
                                                int gapEnd = rowTop + TileMap.getCellKind(tile2, 1);
                                                if (limitY < gapEnd) return maxDist;
                                            }
                                        }
                                        if (checkDoors && ((getType() == 20) || (getType() == 21))
                                                && TileMap.isSwitch(tile2)) {
                                            tryUnlockDoor(-1, cell, row);
                                        }
                                        return found - edge - 1;
                                    }

                                    int rowTop = row * 30;
                                    int gapA = rowTop + 30 - TileMap.getCellKind(tile2, 0);
                                    int gapB = rowTop + TileMap.getCellKind(tile2, 1);
                                    if ((limitY < gapA) && (limitY > gapB)) break check;
                                    continue;
                                }
                                continue;
                            }
                            break;
                        }
                        return maxDist;
                    }

                    default:
                        return maxDist;
                }
            }
            // Reached only from that break. The distance to found minus one is capped at maxDist.
            return (found - edge - 1) <= maxDist ? (found - edge - 1) : maxDist;
        } catch (Exception e) {
            return maxDist;
        }
    }

    /**
     * Stores the line array and a duration in draw calls. A later call replaces the current
     * message.
     */
    public void showMessage(String[] text, int timer) {
        messageTimer = timer;
        messages = text;
    }

    public int getMessageTimer() {
        return messageTimer;
    }

    /**
     * Height of the message box: twice pad plus the larger of minHeight and the text height. For
     * example, a 12-pixel font with two lines, minHeight 24 and pad 4 gives 4 × 2 + 24 = 32. Null
     * lines give 0.
     */
    public int measureMessages(Image image, String[] lines, int minHeight, int pad) {
        if (lines == null) return 0;
        int height = Rng.font.getHeight();
        return pad * 2 + ((minHeight <= height * lines.length) ? (height * lines.length) : minHeight);
    }

    /**
     * Anchors the message box so its bottom edge sits at y 204, with a 24x24 portrait area,
     * padding 4, red text and a white background.
     */
    public void drawBubble(Graphics graphics) {
        int boxH = measureMessages(sprite, messages, 24, 4);
        drawMessageBox(graphics, messages, 0, 204 - boxH, 24, 24, 4, 0xFF0000, 0xFFFFFF);
    }

    public void drawMessageBox(Graphics graphics, String[] lines,
                                   int x, int y, int innerW, int innerH, int pad, int textColor, int bgColor) {
        // The timer drops on every call while positive, even when lines is null, so durations are
        // counted in draw calls.
        if (messageTimer > 0) {
            messageTimer--;
            if (lines == null) return;
            int lineH = Rng.font.getHeight();
            // Full-width box with a 2-pixel 0x0000FF border. Text starts past the portrait area,
            // at x + 2 × pad + innerW.
            int boxW = CANVAS_WIDTH;
            int boxH = measureMessages(sprite, lines, innerH, pad);
            graphics.setClip(x, y, boxW, boxH);
            graphics.setColor(0xFF);
            graphics.fillRect(x, y, boxW, boxH);
            graphics.setColor(bgColor);
            graphics.fillRect(x + 2, y + 2, boxW - 4, boxH - 4);
            graphics.setColor(textColor);
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], x + pad * 2 + innerW, y + pad + lineH * i, Graphics.TOP | Graphics.LEFT);
            }
            // Clips to the portrait area and draws the character's sheet offset by (-192, -72), so
            // only that part of the sheet shows.
            graphics.setClip(x + pad, y + pad, innerW, innerH);
            graphics.drawImage(sprite, -192 + x + pad, -72 + y + pad, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws one 21x21 icon from the shared image. Several item ids map to a shared icon column:
     * 10–13 → 3, 7–9 → 7, 14–16 → 8, 17–18 → 5, and 19 → 0 with type forced to 20. Other values
     * index the column directly. Type 20 with a column below 3 uses the row at 342 pixels, and
     * everything else uses 363. For example, 8 maps to 7 and is drawn at x - 147.
     */
    public void drawFace(Graphics graphics, int face, int x, int y) {
        int type = getType();
        if ((face == 10) || (face == 11) || (face == 12) || (face == 13)) {
            face = 3;
        } else if ((face == 7) || (face == 8) || (face == 9)) {
            face = 7;
        } else if ((face == 14) || (face == 15) || (face == 16)) {
            face = 8;
        } else if ((face == 17) || (face == 18)) {
            face = 5;
        } else if (face == 19) {
            face = 0;
            type = 20;
        }
        graphics.setClip(x, y, 21, 21);
        graphics.drawImage(Sprite.image,
                x - face * 21,
                ((type == 20) && (face < 3)) ? (y - 342) : (y - 363),
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the 30-pixel status strip. A black 38x5 trough is filled in blue to flashTimer / 3
     * pixels, then the shared strip image is drawn over the same area. Next come a 24x24 portrait
     * from the character's sheet, the level icon when a weapon slot is in use, and the stamina
     * number in red.
     */
    public void drawHud(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, CANVAS_WIDTH, 30);
        graphics.setColor(0);
        graphics.fillRect(96 + x, 16 + y, 38, 5);
        graphics.setColor(0xFF);
        graphics.fillRect(96 + x, 16 + y, flashTimer / 3, 5);
        graphics.drawImage(Sprite.image, x, y - 384, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + 3, y + 3, 24, 24);
        graphics.drawImage(sprite, -189 + x, -69 + y, Graphics.TOP | Graphics.LEFT);
        if (this.getSlotNext() > 0) {
            drawFace(graphics, level, 149 + x, y + 5);
        }
        graphics.setClip(x, y, CANVAS_WIDTH, 30);
        graphics.setColor(0xFF0000);
        graphics.drawString(String.valueOf(stamina), 65 + x, y + 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Advances the pulse every second call, or every third when pulse is 40, cycling animIndex 0 →
     * 1 → 2 → 0. It draws a 25x25 cell centred on the character, taking column animIndex and row
     * pulse from the block starting at (114, 268) in the shared image.
     */
    public void drawPulse(Graphics graphics, int pulse, int dx, int dy) {
        if (++frame > ((pulse != 40) ? 1 : 2)) {
            frame = 0;
            if (animIndex < 2) {
                animIndex++;
            } else {
                animIndex = 0;
            }
        }
        int px = dx + getCenterX() - 12;
        int py = dy + getCenterY() - 12;
        graphics.setClip(px, py, 25, 25);
        graphics.drawImage(Sprite.image,
                px - animIndex * 25 - 114,
                py - pulse * 25 - 268,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the current frame at the camera offset (ox, oy). The sheet row is chosen by state and,
     * for moving states, by direction. Facing right (3) reuses the left-facing row 2 mirrored with
     * transform 2, placed at drawX - width + (pose + 1) × cellW so the mirrored column lands in
     * the clip.
     */
    public void draw(Graphics graphics, int ox, int oy) {
        int cellW = this.cellWidth;
        int cellH = bounds.getHeight();
        int drawX = ox + bounds.getX() + drawOffsetX;
        int drawY = oy + bounds.getY();
        // During a penalty, the stamina change is printed above the character. On odd penaltyTimer
        // values, the character itself is skipped, which makes it blink.
        if (penaltyTimer > 0) {
            graphics.setColor(staminaDelta >= 0 ? 0xFF00 : 0xFF0000);
            graphics.setClip(0, 0, CANVAS_WIDTH, PLAY_AREA_HEIGHT);
            graphics.drawString(String.valueOf(Math.abs(staminaDelta)),
                    drawX + cellW / 2, drawY - 11, Graphics.TOP | Graphics.LEFT);
            if (penaltyTimer % 2 > 0) return;
        }
        switch (state) {
            case STATE_WALK:
            case STATE_RUN:
            case STATE_HURT:
            case STATE_FALL: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                if (direction != 3) {
                    graphics.drawImage(sprite,
                            drawX - pose * cellW,
                            drawY - direction * cellH,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(),
                            2, drawX - sprite.getWidth() + (pose + 1) * cellW,
                            drawY - 2 * cellH, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            case STATE_ATTACK2: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                if (direction != 3) {
                    graphics.drawImage(sprite,
                            drawX - pose * cellW,
                            drawY - direction * cellH,
                            Graphics.TOP | Graphics.LEFT);
                    // The weapon overlay is skipped when no weapon slot is in use, and for type 21
                    // at level 2. Overlays are 38x38 cells in the shared image. The row is
                    // direction × 38 + level × 114, and the column comes from the pose: 0, 38 and
                    // 76 for types 20/22 poses 3 to 5, and 114 and 152 for type 21 poses 4 and 5.
                    if ((this.getSlotNext() > 0) && ((this.getType() != 21) || (this.getLevel() != 2))) {
                        if ((this.getType() == 20) || (this.getType() == 22)) {
                            switch (pose) {
                                // Offsets are applied to the local drawX/drawY per pose and
                                // direction so the blade sits at the hand. They don't leak into
                                // later drawing because both are locals.
                                case 3:
                                    if (direction == 0) {
                                        drawX -= 18;
                                        drawY -= 2;
                                    } else if (direction == 1) {
                                        drawX--;
                                        drawY -= 7;
                                    } else {
                                        drawX -= 3;
                                        drawY -= 3;
                                    }
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawImage(Sprite.image,
                                            drawX,
                                            drawY - direction * 38 - level * 114,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 4:
                                    if (direction == 0) {
                                        drawX -= 4;
                                        drawY -= 20;
                                    } else if (direction == 1) {
                                        drawX -= 8;
                                        drawY += 10;
                                    } else {
                                        drawX -= 16;
                                        drawY -= 13;
                                    }
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawImage(Sprite.image,
                                            drawX - 38,
                                            drawY - direction * 38 - level * 114,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 5:
                                    if (direction == 0) {
                                        drawX += 5;
                                        drawY += 2;
                                    } else if (direction == 1) {
                                        drawX -= 19;
                                        drawY -= 17;
                                    } else {
                                        drawX += 6;
                                        drawY -= 15;
                                    }
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawImage(Sprite.image,
                                            drawX - 76,
                                            drawY - direction * 38 - level * 114,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        } else if (this.getType() == 21) {
                            switch (pose) {
                                case 4:
                                    if (direction == 0) {
                                        drawX -= 3;
                                        drawY -= 5;
                                    } else if (direction == 1) {
                                        drawX -= 8;
                                        drawY -= 6;
                                    } else {
                                        drawX -= 11;
                                        drawY -= 5;
                                    }
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawImage(Sprite.image,
                                            drawX - 114,
                                            drawY - direction * 38 - level * 114,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 5:
                                    if (direction == 0) {
                                        drawX -= 7;
                                        drawY -= 8;
                                    } else if (direction == 1) {
                                        drawX -= 7;
                                        drawY -= 5;
                                    } else {
                                        drawX -= 12;
                                        drawY -= 7;
                                    }
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawImage(Sprite.image,
                                            drawX - 152,
                                            drawY - direction * 38 - level * 114,
                                            Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                } else {
                    // Facing right mirrors the whole shared image and uses the left-facing overlay
                    // row (76). The added term (38, 76, 114, 152 or 190) selects the same columns
                    // as the left-facing path.
                    graphics.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(),
                            2, drawX - sprite.getWidth() + (pose + 1) * cellW,
                            drawY - 2 * cellH, Graphics.TOP | Graphics.LEFT);
                    if ((this.getSlotNext() > 0) && ((this.getType() != 21) || (this.getLevel() != 2))) {
                        if ((this.getType() == 20) || (this.getType() == 22)) {
                            switch (pose) {
                                case 3:
                                    drawX -= 11;
                                    drawY -= 3;
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawRegion(Sprite.image, 0, 0,
                                            Sprite.image.getWidth(), Sprite.image.getHeight(),
                                            2, drawX - Sprite.image.getWidth() + 38,
                                            drawY - 76 - level * 114, Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 4:
                                    drawX += 2;
                                    drawY -= 13;
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawRegion(Sprite.image, 0, 0,
                                            Sprite.image.getWidth(), Sprite.image.getHeight(),
                                            2, drawX - Sprite.image.getWidth() + 76,
                                            drawY - 76 - level * 114, Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 5:
                                    drawX -= 20;
                                    drawY -= 15;
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawRegion(Sprite.image, 0, 0,
                                            Sprite.image.getWidth(), Sprite.image.getHeight(),
                                            2, drawX - Sprite.image.getWidth() + 114,
                                            drawY - 76 - level * 114, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        } else if (this.getType() == 21) {
                            switch (pose) {
                                case 4:
                                    drawX -= 3;
                                    drawY -= 5;
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawRegion(Sprite.image, 0, 0,
                                            Sprite.image.getWidth(), Sprite.image.getHeight(),
                                            2, drawX - Sprite.image.getWidth() + 152,
                                            drawY - 76 - level * 114, Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 5:
                                    drawX -= 2;
                                    drawY -= 7;
                                    graphics.setClip(drawX, drawY, 38, 38);
                                    graphics.drawRegion(Sprite.image, 0, 0,
                                            Sprite.image.getWidth(), Sprite.image.getHeight(),
                                            2, drawX - Sprite.image.getWidth() + 190,
                                            drawY - 76 - level * 114, Graphics.TOP | Graphics.LEFT);
                                    break;
                            }
                        }
                    }
                }
                break;
            }

            // These states use sheet row 3 and don't depend on facing.
            case STATE_ATTACK:
            case STATE_BANDAGE:
            case STATE_DRINK: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                graphics.drawImage(sprite,
                        drawX - pose * cellW,
                        drawY - cellH * 3,
                        Graphics.TOP | Graphics.LEFT);
                break;
            }

            case STATE_DEAD: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                // The first death step uses the facing row, matching the knockback. Later steps
                // switch to row 3, mirrored when facing right.
                if (stepCount <= 0) {
                    if (direction != 3) {
                        graphics.drawImage(sprite,
                                drawX - pose * cellW,
                                drawY - direction * cellH,
                                Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(),
                                2, drawX - sprite.getWidth() + (pose + 1) * cellW,
                                drawY - 2 * cellH, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (direction != 3) {
                    graphics.drawImage(sprite,
                            drawX - pose * cellW,
                            drawY - cellH * 3,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(),
                            2, drawX - sprite.getWidth() + (pose + 1) * cellW,
                            drawY - cellH * 3, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }

            // Pickup uses sheet row 1 and draws the collected item's icon 13 pixels above the
            // frame.
            case STATE_PICKUP: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                graphics.drawImage(sprite,
                        drawX - pose * cellW,
                        drawY - cellH,
                        Graphics.TOP | Graphics.LEFT);
                drawFace(graphics, lastItem, drawX + 3, drawY - 13);
                break;
            }

            // Idle and any state without a case draw column 0 of the facing row.
            default: {
                graphics.setClip(drawX, drawY, cellW, cellH);
                if (direction != 3) {
                    graphics.drawImage(sprite, drawX, drawY - direction * cellH,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(),
                            2, drawX - sprite.getWidth() + cellW,
                            drawY - 2 * cellH, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
        }
        // Type 22 also gets a pulse effect while falling or dying, until the death finishes.
        if ((this.getType() == 22) && !this.isFinished()
                && ((this.getState() == STATE_FALL) || (this.getState() == STATE_DEAD))) {
            drawPulse(graphics, 0, ox, oy);
        }
    }

    /**
     * Per-frame entry point. It runs the type-22 decision logic while that character has health,
     * advances the state, and only when a move happened this frame compares the distance moved
     * with velocityX to mark blocked directions.
     */
    public void tick(int targetX, int targetY) {
        if ((this.getType() == 22) && (this.getStamina() > 0)) {
            handleTouch(targetX, targetY);
        }
        update();
        if (actionReady) {
            applyDirectionBlock(velocityX, distance);
        }
    }

    /**
     * Decision logic for type 22 only, and skipped while falling. Within 150 it turns toward the
     * target, or a random direction if every direction is refused. It then swings when lined up on
     * either axis beyond 50, idles beyond 200 and swings within 20. Otherwise a random roll picks
     * walk (0), hurt (2), bandage (3) or run (any other result). All of these go through setState,
     * so they only take effect from idle.
     */
    public void handleTouch(int targetX, int targetY) {
        int dist = distanceTo(targetX, targetY);
        int sx = getCenterX();
        int sy = getCenterY();
        int dx = sx - targetX;
        int dy = sy - targetY;
        switch (this.getType()) {
            case 22: {
                if (this.getState() == STATE_FALL) return;
                if ((dist < 150) && (this.getState() != STATE_ATTACK2)) {
                    int dir = findDirection(targetX, targetY);
                    setDirection(dir == -1 ? Rng.randomInt(4) : dir);
                }
                if ((Math.abs(dy) < 5) && (dist > 50)) {
                    // dx is self minus target, so dx <= 0 means the target is to the right, giving
                    // direction 3.
                    setDirection(dx <= 0 ? 3 : 2);
                    setState(STATE_ATTACK2);
                } else if ((Math.abs(dx) < 5) && (dist > 50)) {
                    setDirection(dy <= 0 ? 1 : 0);
                    setState(STATE_ATTACK2);
                } else if (dist > 200) {
                    setState(STATE_IDLE);
                } else if (dist < 20) {
                    setState(STATE_ATTACK2);
                } else {
                    switch (Rng.randomInt(5)) {
                        case 0:
                            setState(STATE_WALK);
                            break;
                        case 2:
                            setState(STATE_HURT);
                            break;
                        case 3:
                            setState(STATE_BANDAGE);
                            break;
                        default:
                            setState(STATE_RUN);
                    }
                }
                break;
            }

            default:
                return;
        }
    }

    /**
     * Picks a direction toward the target, skipping blocked directions and the reverse of the last
     * choice. The larger offset decides which axis is tried first. Down and right are also
     * fallbacks regardless of where the target is. For example, self (100, 100) and target (60,
     * 40) give dx 40 and dy 60, so it picks left (2) and records lastDir 3. It returns -1 when no
     * candidate is allowed.
     */
    public int findDirection(int targetX, int targetY) {
        int dx = getCenterX() - targetX;
        int dy = getCenterY() - targetY;
        if (Math.abs(dx) < Math.abs(dy)) {
            if (dx == 0) {
                if (dy > 0 && canUp && lastDir != 0) {
                    lastDir = 1;
                    return 0;
                }
                if (canDown && lastDir != 1) {
                    lastDir = 0;
                    return 1;
                }
            } else {
                if (dx > 0 && canLeft && lastDir != 2) {
                    lastDir = 3;
                    return 2;
                }
                if (dy > 0 && canUp && lastDir != 0) {
                    lastDir = 1;
                    return 0;
                }
                if (canDown && lastDir != 1) {
                    lastDir = 0;
                    return 1;
                }
                if (canRight && lastDir != 3) {
                    lastDir = 2;
                    return 3;
                }
            }
        } else {
            if (dy == 0) {
                if (dx > 0 && canLeft && lastDir != 2) {
                    lastDir = 3;
                    return 2;
                }
                if (canRight && lastDir != 3) {
                    lastDir = 2;
                    return 3;
                }
            } else {
                if (dy > 0 && canUp && lastDir != 0) {
                    lastDir = 1;
                    return 0;
                }
                if (dx > 0 && canLeft && lastDir != 2) {
                    lastDir = 3;
                    return 2;
                }
                if (canRight && lastDir != 3) {
                    lastDir = 2;
                    return 3;
                }
                if (canDown && lastDir != 1) {
                    lastDir = 0;
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * A move shorter than threshold marks the facing direction as blocked. Any full move clears
     * all four flags. For example, with threshold 4, a walk frame that moved only 2 pixels while
     * facing left clears canLeft.
     */
    public void applyDirectionBlock(int threshold, int dist) {
        if (dist < threshold) {
            switch (this.getDirection()) {
                case 0:
                    canUp = false;
                    break;
                case 1:
                    canDown = false;
                    break;
                case 2:
                    canLeft = false;
                    break;
                case 3:
                    canRight = false;
                    break;
            }
        } else {
            canUp = true;
            canDown = true;
            canLeft = true;
            canRight = true;
        }
    }
}
