/**
 * Shared integer codes for screen geometry, layout spacing, character types, intro and PD steps,
 * and character states. CharacterSprite switches on the type and state codes and clips to the
 * canvas width and play-area height. CANVAS_WIDTH and PLAY_AREA_HEIGHT give a 176x178 play clip,
 * which leaves 30 of the 208 screen rows outside it.
 */
public interface GameConstants {
	final static int NONE = -1;
	final static int CANVAS_WIDTH = 176;
	final static int CANVAS_HEIGHT = 208;
	final static int PLAY_AREA_HEIGHT = 178;
	final static int MARGIN_X = 30;
	final static int MARGIN_Y = 30;
	final static int SPACING = 10;
	final static int DRAWER_X= 5;
	final static int DRAWER_Y = 18;
	final static int DRAWER_IMAGE_ID = 3;
	final static int DRAWER_STEP = 3;
	final static int DRAWER_START_Y = 18;
	final static int DRAWER_END_Y = 18;
	final static int CHAR_TYPE_0 = 0;  
	final static int CHAR_TYPE_1 = 1;
	final static int CHAR_TYPE_2 = 2;
	final static int CHAR_TYPE_3 = 3;
	final static int CHAR_TYPE_4 = 4;  
	final static int CHAR_TYPE_5 = 5;
	final static int CHAR_TYPE_6 = 6;
	final static int CHAR_TYPE_20 = 20;
	final static int CHAR_TYPE_21 = 21;
	final static int CHAR_TYPE_22 = 22;
	final static int CHAR_TYPE_23 = 23;
	final static int CHAR_TYPE_24 = 24;
	final static int CHAR_TYPE_25 = 25;
	/**
	 * Types 23 to 26 have their own sizes and sheet rows in CharacterSprite. The other types from
	 * 20 upward get the 24x24 defaults there.
	 */
	final static int CHAR_TYPE_26 = 26;
	final static int CHAR_TYPE_30 = 30;
	final static int CHAR_TYPE_40 = 40;
	final static int CHAR_TYPE_50 = 50;
	final static int CHAR_TYPE_60 = 60;

	
	final static int  INTRO_STATE_0=0;
	final static int  INTRO_STATE_1=1;
	final static int  INTRO_STATE_2=2;
	final static int  INTRO_STATE_3=3;
	final static int  INTRO_STATE_4=4;
	final static int  INTRO_STATE_5=5;
	final static int  INTRO_STATE_6=6;
	final static int  INTRO_STATE_7=7;
	final static int  INTRO_STATE_8=8;
	final static int  INTRO_STATE_9=9;
	final static int  INTRO_STATE_10=10;
	final static int  INTRO_STATE_11=11;
	final static int  INTRO_STATE_12=12;
	final static int  INTRO_STATE_13=13;
	final static int  INTRO_STATE_14=14;
	final static int  INTRO_STATE_15=15;
	final static int  INTRO_STATE_16=16;
	final static int  INTRO_STATE_WAIT=17;
	final static int  MAX_INTRO_STATE=18;
	
	final static int  INTRO_STATE_19=19;

	final static int  INTRO_STATE_20=20;
	
	
	final static int  PD_0=0;
	final static int  PD_1=1;
	final static int  PD_2=2;
	final static int  PD_3=3;
	final static int  PD_4=4;
	final static int  PD_5=5;
	final static int  PD_6=6;
	final static int  PD_7 =7;
	final static int  PD_8=8;
	final static int  PD_9=9;
	final static int  PD_10=10;
	
	/**
	 * CharacterSprite animates states 0, 1, 2, 3, 6 and 7. States 4 and 5 have no case in
	 * enterState or update.
	 */
	final static int  CHAR_STATE_STAND=0;
	final static int  CHAR_STATE_WALK=1;
	final static int  CHAR_STATE_RUN =2;
	final static int  CHAR_STATE_ATTACK=3;
	final static int  CHAR_STATE_4=4;
	final static int  CHAR_STATE_5=5;
	final static int  CHAR_STATE_HURT=6;
	final static int  CHAR_STATE_DIE=7;
	
	final static int  LIMIT=110;
	
	/**
	 * Same value as NONE. CharacterSprite checks for -1 from findDirection and then picks a random
	 * direction instead.
	 */
	final static int  NO_DIRECTION=-1;
}
