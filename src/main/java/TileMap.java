/*
 * Holds a two-layer tile grid, a base layer and an overlay layer indexed [column][row], and draws
 * it from one sheet of 30-pixel tiles, either straight to the screen or into an off-screen image.
 * The grids and the sheet are static, so setMap on any instance changes what the static lookup and
 * edit methods see. A level is set up by setMap, then buildBuffer draws every cell into mapImage
 * and raises the ready flag, after which paintBuffer draws that image at a scroll offset; drawMap
 * does the same drawing without the buffer. Tile numbers of 110 and above are drawn as the tile
 * 110 lower, mirrored horizontally.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileMap implements GameConstants
{
	/**
	 * Indexed [x][y]; -1 marks an empty cell, which getCell, drawMap and buildBuffer all test for.
	 */
	private static int[][] overlayMap = null;
	private static int[][] baseMap = null;
	/**
	 * Columns per row of the tile sheet, so tile n sits at sheet row n/10, column n%10.
	 */
	private static int tilesPerRow = 10;
	
	/**
	 * Loaded by the first constructor that finds it null and shared by all instances; while it is
	 * null the tile drawing methods throw when they use it.
	 */
	static Image tileSheet = null;
	private Image mapImage=null;
	
	private int levelId;
	private int verticalBlockCount=0, horizontalBlockCount=0;
	
	/**
	 * setMap sets this true before any buffer exists, so it reports that map arrays are loaded;
	 * buildBuffer clears it while it draws.
	 */
	private boolean ready=false;
	private Thread mapBuilder=null;
	
	public TileMap()
	{
		levelId=0;
	
		if (tileSheet==null)
			try
			{
				// The exception is swallowed and tileSheet stays null, so the next constructor
				// call tries the load again.
				tileSheet = Image.createImage("/map01.png");
			}
			catch (Exception e)
			{
				// Unable to load tiles
			}
	}
	
	/**
	 * Sizes come from the overlay map: its length is the column count and its first column's
	 * length the row count, so it needs at least one column and the base map is assumed to match.
	 * The arrays are kept by reference, so later setOverlay, setBase and setCell calls write into
	 * the caller's arrays.
	 */
	public void setMap(int newLevel,int[][] newOverlayMap,int[][] newBaseMap)
	{
		levelId=newLevel;
		horizontalBlockCount=newOverlayMap.length;
		verticalBlockCount=newOverlayMap[0].length;
		overlayMap=newOverlayMap;
		baseMap=newBaseMap;
		
		ready=true;
	}
	
	//
	// ----- Static functions -----
	//
	
	// Unlisted tile types give 60, listed ones 0 unless the detail matches
	public static int getCellKind(int in_type, int detail)
	{
		// For example, type 64 gives 10 when detail is 1, 5 when it is 2 or 3, and 0 for any other
		// detail through the break; type 200 is not listed and gives 60 whatever the detail.
		switch (in_type)
		{
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 40:
			case 41:
			case 42:
			case 43:
			case 49:
			case 65:
			case 82:
			case 106:
			case 125:
			case 126:
			case 127:
			case 128:
			case 150:
			case 151:
			case 152:
			case 153:
			case 159:
			case 175:
				break;
			case 20:
			case 30:
			case 50:
			case 53:
			case 55:
			case 69:
			case 74:
			case 75:
			case 83:
			case 90:
			case 92:
			case 93:
			case 94:
			case 105:
			case 165:
				if (detail==1)
					return 17;
				break;
			case 21:
			case 31:
				if (detail==1)
					return 17;
				if (detail==3)
					return 23;
				break;
			case 22:
			case 24:
			case 32:
			case 34:
			case 38:
			case 39:
			case 52:
				if (detail==3)
					return 23;
				break;
			case 23:
			case 33:
				if (detail==1)
					return 17;
				if (detail==3)
					return 23;
				break;
			case 25:
			case 26:
				if (detail==2)
					return 11;
				if (detail==3)
					return 11;
				break;
			case 28:
			case 29:
			case 36:
			case 138:
			case 139:
			case 146:
				if (detail==1)
					return 22;
				break;
			case 35:
				if (detail==3)
					return 25;
				break;
			case 37:
				if (detail==1)
					return 22;
				if (detail==3)
					return 25;
				break;
			case 57:
			case 59:
			case 61:
			case 62:
			case 63:
			case 67:
			case 68:
			case 72:
			case 80:
			case 81:
			case 97:
			case 98:
			case 190:
				if (detail==1)
					return 17;
				if (detail==2)
					return 5;
				if (detail==3)
					return 5;
				break;
			case 64:
				if (detail==1)
					return 10;
				if (detail==2)
					return 5;
				if (detail==3)
					return 5;
				break;
			case 66:
			case 70:
			case 86:
			case 87:
			case 88:
			case 99:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 176:
			case 213:
			case 214:
				if (detail==1)
					return 9;
				break;
			case 73:
				if (detail==1)
					return 9;
				if (detail==2)
					return 10;
				break;
			case 77:
			case 78:
			case 187:
			case 188:
				if (detail==1)
					return 2;
				break;
			case 108:
			case 109:
				if (detail==2)
					return 10;
				break;
			case 131:
			case 141:
				if (detail==1)
					return 17;
				if (detail==2)
					return 23;
				break;
			case 132:
			case 134:
			case 142:
			case 144:
			case 148:
			case 149:
			case 162:
				if (detail==2)
					return 23;
				break;
			case 133:
			case 143:
				if (detail==1)
					return 17;
				if (detail==2)
					return 23;
				break;
			case 145:
				if (detail==2)
					return 25;
				break;
			case 147:
				if (detail==1)
					return 22;
				if (detail==2)
					return 25;
				break;
			case 183:
				if (detail==1)
					return 9;
				if (detail==3)
					return 10;
				break;
			case 218:
			case 219:
				if (detail==3)
					return 10;
				break;
			default:
				return 60;
		}
		// Reached by a listed type whose detail matched none of its checks, and always by the
		// first group, which has no checks.
		return 0;
	}
	
	/**
	 * Out-of-range coordinates, or no map loaded yet, are caught and give -1, the same value an
	 * empty cell holds, so callers cannot tell these apart.
	 */
	public static int getOverlay(int x,int y)
	{
		try
		{
			return overlayMap[x][y];
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * Unlike getOverlay there is no guard: bad coordinates throw ArrayIndexOutOfBoundsException.
	 */
	public static void setOverlay(int tile,int x,int y)
	{
		overlayMap[x][y]=tile;
	}

	/**
	 * Same catch-all as getOverlay, for the base layer.
	 */
	public static int getBase(int x,int y)
	{
		try
		{
			return baseMap[x][y];
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	public static void setBase(int tile,int x,int y)
	{
		baseMap[x][y]=tile;
	}

	/**
	 * Picks the tile that governs a cell: a special or solid base tile wins, otherwise a non-empty
	 * overlay tile, otherwise -1. E.g. base 20 (solid) under overlay 97 gives 20, while base 5
	 * under overlay 97 gives 97. Coordinates are not guarded here.
	 */
	public static int getCell(int x,int y)
	{
		if (isSpecialTile(baseMap[x][y]))
			return baseMap[x][y];
		if (isSolid(baseMap[x][y]))
			return baseMap[x][y];
		else if (overlayMap[x][y]!=-1)
			return overlayMap[x][y];
		return -1;
	}
	
	/**
	 * Chooses the layer with the same base-tile test getCell uses: a special or solid base tile is
	 * replaced, otherwise the overlay is written.
	 */
	public static void setCell(int to,int x,int y)
	{
		if (isSpecialTile(baseMap[x][y]))
			baseMap[x][y]=to;
		else if (isSolid(baseMap[x][y]))
			baseMap[x][y]=to;
		else
			overlayMap[x][y]=to;
	}
	
	/**
	 * 11-19 and 121-129 are the same tiles in normal and mirrored form, 110 apart; other
	 * predicates also often list a number together with that number plus 110.
	 */
	public static boolean isSpecialTile(int cell)
	{
		if (cell>=11 && cell<=19)
			return true;
		else if (cell>=121 && cell<=129)
			return true;
		else if (cell==36 || cell==37 || cell==147)
			return true;
		return false;
	}
	
	/**
	 * The door numbers 21, 31, 131 and 141 count as solid here, while the doors 37 and 147 are
	 * special tiles instead, so getCell favours the base layer for every door.
	 */
	public static boolean isSolid(int cell)
	{
		if (cell==20 || cell==21 || cell==131)
			return true;
		if (cell==30 || cell==31 || cell==141)
			return true;
		if (cell>=40 && cell<=43)
			return true;
		if (cell>=150 && cell<=153)
			return true;
		if (cell==55 || cell==165)
			return true;
		return false;
	}
	
	static final boolean isDoor(int cell)
	{
		if (cell==21 || cell==131)
			return true;
		if (cell==31 || cell==141)
			return true;
		return cell==37 || cell==147;
	}
	
	static final boolean isSwitch(int cell)
	{
		return cell==52 || cell==162;
	}
	
	static final boolean isGate(int cell)
	{
		if (cell==50 || cell==160)
			return true;
		return cell==53 || cell==163;
	}
	
	static final boolean isOpenGate(int cell)
	{
		if (cell==51 || cell==161)
			return true;
		return cell==54 || cell==164;
	}
	
	static final boolean isChest(int cell)
	{
		return cell==97 || cell==207;
	}
	
	static final boolean isOpenChest(int cell)
	{
		return cell==98 || cell==208;
	}
	
	/**
	 * This set includes the chest numbers 97 and 98 and, unlike most predicates here, has no value
	 * of 110 or above.
	 */
	static final boolean isBlocking(int cell)
	{
		return cell==56 || cell==59 || cell==61 || cell==62 || cell==63 || cell==67 || cell==68 || cell==69 || cell==71
				|| cell==72 || cell==74 || cell==76 || cell==80 || cell==81 || cell==83 || cell==87 || cell==91 || cell==92
				|| cell==93 || cell==95 || cell==97 || cell==98;
	}
	
	/**
	 * 110-121 overlaps isSpecialTile at 121.
	 */
	static final boolean isInset(int cell)
	{
		if (cell>=110 && cell<=121)
			return true;
		return cell==8 || cell==9;
	}
	
	/**
	 * Both counts stay 0 until setMap runs.
	 */
	public int getColumnCount()
	{
		return horizontalBlockCount;
	}
	
	public int getRowCount()
	{
		return verticalBlockCount;
	}
	
	public void setReady(boolean flag)
	{
		ready=flag;
	}
	
	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Blanks the play area, then draws the prebuilt map image at the offset; buildBuffer must run
	 * first, since mapImage starts null.
	 */
	public void paintBuffer(Graphics graphics,int xCoord, int yCoord)
	{
		graphics.setClip(0,0,CANVAS_WIDTH,PLAY_AREA_HEIGHT);
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,CANVAS_WIDTH,PLAY_AREA_HEIGHT);
		graphics.drawImage(mapImage,xCoord,yCoord,Graphics.TOP|Graphics.LEFT);
	}	

	/**
	 * Clips to the 30x30 target square and places the whole sheet so that the wanted cell lands
	 * under the clip. E.g. tile 23 is row 2, column 3, so the sheet is drawn at (x-90, y-60).
	 */
	public static void drawTile(Graphics g, int tile, int x, int y)
	{
		g.setClip(x,y,30,30);
		if (tile<110)
		{
			int row=tile/tilesPerRow;
			int col=tile-(row*tilesPerRow);
			g.drawImage(tileSheet,x-(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			// Tiles from 110 up are taken from the mirrored sheet
			tile-=110;
			int row=tile/tilesPerRow;
			// The +1 handles the flip: in the mirrored sheet column c's left edge is at
			// width-(c+1)*30, so drawing at x-width+(c+1)*30 puts it at x. E.g. tile 123 becomes
			// 13, row 1, col 4, drawn at (x-width+120, y-30).
			int col=tile-(row*tilesPerRow)+1;
			g.drawRegion(tileSheet,0,0,tileSheet.getWidth(),tileSheet.getHeight(),Sprite.TRANS_MIRROR,x-tileSheet.getWidth()+(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);		
		}
	}	
	/**
	 * Draws the map straight to the screen at the pixel offset, using the same per-cell steps as
	 * buildBuffer, after clearing the full canvas height rather than only the play area. Columns
	 * and rows are counted from baseMap, so overlayMap must be at least as large.
	 */
	void drawMap(Graphics graphics,int xCoord,int yCoord)
	{
		int row,col,tile,x,y,sheetWidth;
		boolean real;
		
		graphics.setClip(0,0,CANVAS_WIDTH,CANVAS_HEIGHT);
		graphics.setColor(0x000000);
		graphics.fillRect(0,0,CANVAS_WIDTH,CANVAS_HEIGHT);		
		
		row=0;col=0;
		sheetWidth=tileSheet.getWidth();
		x=0;y=0;
		
		for (int xc=0; xc<baseMap.length; xc++)
		{
			x=(xc*30)+xCoord;
			for (int yc=0; yc<baseMap[0].length; yc++)
			{
				real=false;
				if (baseMap[xc][yc]!=-1)
				{
					real=true;
					y=(yc*30)+yCoord;
					// Mirrored tiles, 110 and above, are left undrawn while Rng.showTileInfo is
					// set.
					if (baseMap[xc][yc]<110)
					{
						row=baseMap[xc][yc]/tilesPerRow;
						col=baseMap[xc][yc]-(row*tilesPerRow);
						graphics.setClip(x,y,30,30);
						graphics.drawImage(tileSheet,x-(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					else if (!Rng.showTileInfo)
					{
						tile=baseMap[xc][yc]-110;
						row=tile/tilesPerRow;
						col=tile-(row*tilesPerRow)+1;
						graphics.setClip(x,y,30,30);
						graphics.drawRegion(tileSheet,0,0,tileSheet.getWidth(),tileSheet.getHeight(),Sprite.TRANS_MIRROR,x-sheetWidth+(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);						
					}
				}
				if (overlayMap[xc][yc]!=-1)
				{
					// Chest, switch and gate overlays are not drawn here; continue only ends this
					// cell, since nothing follows in the loop body.
					if (isChest(overlayMap[xc][yc])||isOpenChest(overlayMap[xc][yc]))
						continue;
					else if (isSwitch(overlayMap[xc][yc]) || isGate(overlayMap[xc][yc]) || isOpenGate(overlayMap[xc][yc]))
						continue;
					if (!real)
						y=(yc*30)+yCoord;	// Y offset not set in first if
					if (overlayMap[xc][yc]<110)
					{
						row=overlayMap[xc][yc]/tilesPerRow;
						col=overlayMap[xc][yc]-(row*tilesPerRow);
						graphics.setClip(x,y,30,30);
						graphics.drawImage(tileSheet,x-(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					else if (!Rng.showTileInfo)
					{
						tile=overlayMap[xc][yc]-110;
						row=tile/tilesPerRow;
						col=tile-(row*tilesPerRow)+1;
						graphics.setClip(x,y,30,30);
						graphics.drawRegion(tileSheet,0,0,tileSheet.getWidth(),tileSheet.getHeight(),Sprite.TRANS_MIRROR,x-sheetWidth+(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					
				}
			}
		}
	}
	
	
	/**
	 * Draws the whole map once into mapImage at 30 pixels per cell with no offset, base layer
	 * first and then the overlay. If either block count is 0, Image.createImage throws
	 * IllegalArgumentException and ready stays false.
	 */
	public void buildBuffer()
	{
		ready=false;
		int row,col,tile,x,y,sheetWidth;
		boolean real;
		// The image size comes from the counts setMap took from the overlay, while the loops below
		// walk baseMap's dimensions.
		mapImage = Image.createImage(30*horizontalBlockCount,30*verticalBlockCount);
		Graphics g = mapImage.getGraphics();
		g.setClip(0,0,mapImage.getWidth(),mapImage.getHeight());
		g.setColor(0x000000);
		g.fillRect(0,0,mapImage.getWidth(),mapImage.getHeight());
		
		row=0;col=0;
		sheetWidth=tileSheet.getWidth();
		x=0;y=0;
		
		for (int xc=0; xc<baseMap.length; xc++)
		{
			x=xc*30;
			for (int yc=0; yc<baseMap[0].length; yc++)
			{
				real=false;
				if (baseMap[xc][yc]!=-1)
				{
					real=true;
					y=yc*30;
					if (baseMap[xc][yc]<110)
					{
						row=baseMap[xc][yc]/tilesPerRow;
						col=baseMap[xc][yc]-(row*tilesPerRow);
						g.setClip(x,y,30,30);
						g.drawImage(tileSheet,x-(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					else if (!Rng.showTileInfo)
					{
						tile=baseMap[xc][yc]-110;
						row=tile/tilesPerRow;
						col=tile-(row*tilesPerRow)+1;
						g.setClip(x,y,30,30);
						g.drawRegion(tileSheet,0,0,tileSheet.getWidth(),tileSheet.getHeight(),Sprite.TRANS_MIRROR,x-sheetWidth+(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);						
					}
				}
				if (overlayMap[xc][yc]!=-1)
				{
					// Same skip list as drawMap: chest, switch and gate overlays never reach the
					// buffer.
					if (isChest(overlayMap[xc][yc])||isOpenChest(overlayMap[xc][yc]))
						continue;
					else if (isSwitch(overlayMap[xc][yc]) || isGate(overlayMap[xc][yc]) || isOpenGate(overlayMap[xc][yc]))
						continue;
					if (!real)
						y=yc*30;	// Y offset not set in first if
					if (overlayMap[xc][yc]<110)
					{
						row=overlayMap[xc][yc]/tilesPerRow;
						col=overlayMap[xc][yc]-(row*tilesPerRow);
						g.setClip(x,y,30,30);
						g.drawImage(tileSheet,x-(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					else if (!Rng.showTileInfo)
					{
						tile=overlayMap[xc][yc]-110;
						row=tile/tilesPerRow;
						col=tile-(row*tilesPerRow)+1;
						g.setClip(x,y,30,30);
						g.drawRegion(tileSheet,0,0,tileSheet.getWidth(),tileSheet.getHeight(),Sprite.TRANS_MIRROR,x-sheetWidth+(col*30),y-(row*30),Graphics.TOP|Graphics.LEFT);
					}
					
				}
			}
		}

		// Raised only after every cell has been drawn, so a true flag from here means paintBuffer
		// has a complete image.
		ready=true;
	}	
}
