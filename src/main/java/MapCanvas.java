/*
 * Renders and navigates a tiled road map on a MIDP canvas. The constructor loads road data and
 * indexes every segment into a 45 by 55 grid of 64-unit cells. It also builds the command menu and
 * two off-screen images. paint keeps the drawn streets in backBuffer: after a pan it shifts the
 * previous image and redraws only the cells under the newly exposed strip, then draws items,
 * markers, highlights, labels, the minimap and mode cursors straight onto the screen. Keys change
 * the view, the zoom level (0 coarsest, 3 finest) or the mode and then request a repaint, while
 * menu commands run one at a time on a worker thread.
 */
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own command listener and as the Runnable for the command worker thread; nearly all
 * state lives in public fields.
 */
public class MapCanvas extends Canvas implements CommandListener, Runnable {

   //Object references
   public JMNApp app;
   public Display display;

   //Commands
   private Command selectedCommand;
   private Displayable currentDisplayable;
   /**
    * selectedCommand and currentDisplayable pass the command from commandAction to run. worker is
    * non-null while a command is being handled, and it blocks a second command from starting.
    */
   private Thread worker;
   public Command cmdSearch;
   public Command cmdItems;
   public Command cmdReset;
   public Command cmdHelp;
   public Command cmdExit;
   public Command cmdSetup;
   public Command cmdAbout;
   public Command cmdBack;
   public Command cmdDone;

   public ObjectList itemList;
   public WordEntryCanvas searchScreen;
   public SettingsForm setupScreen;
   public MessageForm alertBox;
   public RoadDataLoader mapData;

   //Graphics buffers
   public Image backBuffer;
   /**
    * On a pan, paint copies backBuffer into this image and draws it back shifted, because MIDP
    * does not allow an image to be drawn onto itself.
    */
   public Image prevBuffer;
   public Graphics bufGraphics;
   public Graphics prevGraphics;
   /**
    * When showIndicator is set, paint alternates on this flag: true draws only the small indicator
    * and schedules another repaint, and the full paint that follows sets the flag back to true.
    */
   public boolean indicatorPending = true;

   //Map grid
   public int tileWidth = 64;
   public int tileHeight = 64;
   /**
    * 45 columns of 64 give 2880 and 55 rows give 3520 map units, both less than mapWidth and
    * mapHeight, so every lookup clamps coordinates past the grid into the last column or row.
    */
   public int gridCols = 45;
   public int gridRows = 55;
   /**
    * Indexed [column][row], the transpose of tileLayout, which is [row][column]. Each array holds
    * segment indices for one cell and is only allocated where tileLayout is positive, so
    * tileLayout must hold exactly the counts buildCellIndex assigns to every cell.
    */
   public short[][][] cellItems = new short[gridCols][gridRows][];
   /**
    * Number of filled entries in the matching cellItems array; every loop reads only this many.
    */
   public short[][] cellCounts = new short[gridCols][gridRows];

   //Map state
   public int viewX = 0;
   public int viewY = 0;
   public int lastViewX = 0;
   public int lastViewY = 0;
   public int lastZoom = 0;
   /**
    * Region of the back buffer to refresh. clipX and clipY are map coordinates, but clipW and
    * clipH are screen pixels, so the far edge needs toMap(clipW).
    */
   public int clipX = 0;
   public int clipY = 0;
   public int clipW = 0;
   public int clipH = 0;
   /**
    * Set by paint when the view moved or the zoom changed, and cleared at the end of paint; while
    * false, the street layer in backBuffer is reused untouched.
    */
   public boolean redrawNeeded = true;

   //UI constants
   public int screenWidth = 128;
   public int screenHeight = 128;
   /**
    * Index into zoomFactors, so level 0 shows 16 map units per pixel and level 3 shows one.
    */
   public byte zoomLevel = 0;
   public boolean zoomChanged = true;
   /**
    * Size of the zoom-in rectangle as a fraction of the screen. Each entry equals
    * zoomFactors[i]/zoomFactors[i+1] (16/4=4, 4/2=2, 2/1=2), so the rectangle covers exactly what
    * the next level will show.
    */
   public byte[] zoomDivisors = {4, 2, 2, 1};
   /**
    * Map units per screen pixel. toScreen divides by this and toMap multiplies, so 128 pixels at
    * level 0 span 2048 map units.
    */
   public byte[] zoomFactors = {16, 4, 2, 1};

   //Settings
   public byte mode = 0x00;
   /**
    * Mode 0 pans the map, 1 moves the zoom rectangle and 6 moves the crosshair. prevMode is where
    * key 0 returns from crosshair mode, and savedMode is where the zoom rectangle returns to.
    */
   public byte prevMode = 0x00;
   public byte savedMode = 0x00;
   /**
    * Map extent in map units; node coordinates decoded in drawSegment are 12-bit, so they range
    * from 0 to 4095.
    */
   public int mapWidth = 3300;
   public int mapHeight = 4096;
   /**
    * Pan distance in screen pixels, converted with toMap, so each press moves the picture 32
    * pixels at any zoom.
    */
   public byte scrollStep = 32;

   //UI state
   public int cursorX = 0;
   /**
    * Top-left pixel of the zoom rectangle, moved in 8-pixel steps.
    */
   public int cursorY = 0;
   /**
    * Crosshair position in screen pixels, moved 4 pixels per key in mode 6 and reset to the screen
    * centre by the reset command.
    */
   public int centerX = screenWidth / 2;
   public int centerY = screenHeight / 2;
   public boolean hintShown = false;
   public boolean pendingClick = false;
   public int lastSelect = 0;
   public int hitCount = 0;
   public int frameCount = 0;
   public int hoverCount = 0;
   /**
    * Up to 20 hover hits, filled by checkHit and reset on every paint. When the matching
    * hitIsSegment entry is true the value is a segment index; otherwise it is the street id from
    * getSegmentStreet.
    */
   public short[] hitIndexes;
   public boolean[] hitIsSegment;
   public byte hitTotal = 0;
   /**
    * Selects which hit gets labelled; the fire key advances it, and paint wraps it to 0 once it
    * passes hitTotal.
    */
   public byte hitCursor = 0;
   public boolean dragging = false;
   public boolean busy = false;
   public boolean touchDown = false;
   public boolean showLabels = false;
   public boolean highlightActive = false;
   public boolean drawItems = true;
   public boolean drawRivers = true;
   public boolean showIndicator = true;
   public boolean showLines = false;
   public boolean showScale = false;
   public boolean showMinimap = true;
   public boolean hasPointer = false;
   public int pointerX;
   public int pointerY;
   /**
    * Highlight target set by selectStreet or selectSegment; those two setters always leave one of
    * the pair at -1.
    */
   public int selectedStreet = -1;
   public int selectedSegment = -1;
   public boolean hasTopLabel = false;
   public boolean hasBottomLabel = false;
   public String topLabel = "";
   public String bottomLabel = "";
   public int markX = 0;
   public int markY = 0;
   public boolean hasMark = false;
   /**
    * Set after a pan and cleared only when paint redraws the streets, so at most one pan applies
    * per redraw and further keys before it are ignored.
    */
   public boolean moved = false;
   /**
    * Filled by whatever loadSettings leaves; if it is still empty the constructor generates and
    * saves one, and the About text shows it.
    */
   public String seed = "";

   //Segment drawing
   public int routeX;
   /**
    * Scratch state of drawSegment: routeX and routeY hold the current point and nextX and nextY
    * the next point, all in screen pixels, while routeIndexA and routeIndexB hold the two end node
    * indexes.
    */
   public int routeY;
   public int nextX;
   public int nextY;
   public int routeIndexA;
   public int routeIndexB;

   //Minimap
   public int minimapX;
   /**
    * Viewport box in the minimap, in pixels at 1/128 of map units, recomputed on every paint.
    */
   public int minimapY;
   public int minimapW;
   public int minimapH;

   //Number of segments indexed in each grid cell, as [row][column]
   public byte[][] tileLayout = {
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 19, 13, 1, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, 24, 18, 7, 3, 0, 3, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 4, 4, 3, 9, 3, 10, 4, 3, 8, 7, 3, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 11, 5, 3, 3, 2, 7, 6, 1, 2, 1, 4, 0, 0, 1, 3, 6, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 3, 2, 1, 6, 3, 10, 5, 2, 1, 0, 3, 4, 5, 1, 4, 8, 6, 5, 4, 10, 4, 6, 6, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 1, 5, 3, 2, 0, 7, 4, 1, 4, 1, 5, 1, 4, 8, 5, 6, 2, 3, 2, 4, 1, 2, 4, 3, 4, 8, 18, 3, 12, 5, 1, 0, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 0, 3, 1, 1, 1, 7, 1, 2, 1, 7, 5, 9, 6, 9, 3, 1, 4, 6, 1, 2, 2, 1, 4, 4, 4, 6, 4, 17, 8, 10, 4, 2, 1, 1, 0, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 0, 1, 1, 3, 0, 3, 3, 2, 1, 2, 4, 6, 4, 4, 6, 4, 2, 1, 7, 2, 2, 4, 7, 7, 4, 7, 4, 7, 13, 7, 7, 7, 1, 1, 1, 1, 0, 0, 0, 0, 0},
         {0, 0, 0, 0, 1, 1, 1, 5, 3, 0, 4, 6, 4, 1, 7, 5, 4, 4, 11, 5, 3, 1, 1, 4, 6, 1, 2, 4, 10, 4, 12, 18, 11, 9, 4, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0},
         {0, 0, 0, 1, 1, 6, 2, 3, 3, 0, 3, 0, 6, 3, 1, 13, 3, 1, 1, 6, 3, 0, 5, 3, 5, 9, 3, 7, 13, 12, 6, 8, 8, 7, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0},
         {0, 0, 0, 5, 7, 1, 1, 6, 2, 5, 0, 3, 0, 8, 1, 6, 10, 3, 1, 1, 5, 1, 1, 1, 3, 3, 1, 7, 6, 9, 6, 8, 4, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0},
         {0, 0, 0, 2, 4, 3, 4, 11, 6, 4, 0, 5, 5, 1, 3, 5, 6, 6, 6, 2, 11, 12, 9, 3, 0, 3, 4, 14, 4, 6, 1, 4, 2, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {0, 0, 0, 1, 3, 3, 7, 8, 5, 8, 0, 3, 3, 5, 3, 1, 9, 6, 13, 1, 6, 7, 4, 0, 0, 0, 1, 2, 4, 1, 3, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {0, 0, 0, 3, 6, 6, 2, 3, 5, 9, 3, 0, 7, 2, 5, 6, 13, 12, 5, 4, 1, 9, 1, 5, 0, 0, 0, 4, 5, 6, 7, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
         {0, 0, 0, 5, 6, 1, 7, 3, 8, 13, 1, 3, 6, 1, 5, 4, 12, 0, 0, 4, 4, 4, 2, 9, 3, 0, 1, 2, 10, 7, 8, 1, 1, 4, 0, 0, 1, 1, 2, 1, 1, 1, 1, 1, 9},
         {0, 0, 1, 1, 0, 2, 6, 4, 4, 9, 1, 0, 3, 6, 3, 17, 10, 0, 1, 3, 11, 7, 1, 3, 7, 3, 15, 11, 8, 6, 2, 0, 0, 6, 3, 2, 5, 2, 4, 3, 4, 1, 0, 0, 12},
         {0, 0, 1, 2, 3, 0, 0, 1, 7, 3, 5, 0, 5, 21, 8, 9, 8, 0, 0, 0, 10, 2, 5, 3, 5, 6, 5, 14, 11, 5, 9, 3, 3, 4, 10, 18, 10, 4, 2, 8, 6, 6, 3, 9, 13},
         {0, 0, 3, 7, 2, 1, 0, 0, 2, 7, 6, 8, 11, 13, 8, 3, 6, 7, 0, 1, 12, 6, 10, 8, 4, 11, 12, 15, 9, 9, 4, 3, 8, 5, 15, 16, 5, 9, 1, 1, 6, 7, 9, 3, 13},
         {0, 0, 7, 4, 2, 2, 1, 0, 1, 4, 7, 6, 16, 8, 8, 11, 17, 10, 6, 6, 9, 17, 4, 3, 0, 11, 7, 12, 5, 7, 4, 3, 15, 10, 10, 17, 11, 3, 1, 3, 3, 6, 6, 5, 10},
         {0, 1, 6, 5, 5, 3, 3, 1, 4, 6, 3, 12, 7, 17, 23, 7, 10, 18, 16, 7, 8, 23, 10, 2, 8, 22, 4, 19, 5, 4, 4, 1, 14, 8, 17, 23, 14, 1, 6, 4, 7, 4, 8, 3, 17},
         {0, 1, 1, 2, 5, 0, 0, 0, 0, 3, 7, 0, 12, 14, 8, 13, 4, 7, 15, 20, 21, 19, 10, 9, 25, 33, 19, 6, 5, 3, 0, 1, 16, 6, 21, 18, 8, 3, 1, 0, 1, 14, 20, 11, 30},
         {3, 2, 1, 1, 6, 0, 0, 0, 2, 6, 8, 3, 10, 13, 11, 3, 0, 0, 7, 15, 14, 29, 16, 11, 22, 21, 11, 16, 7, 11, 11, 23, 25, 16, 12, 26, 1, 12, 3, 0, 0, 15, 20, 16, 37},
         {1, 0, 1, 8, 3, 3, 3, 6, 5, 3, 4, 2, 4, 8, 1, 1, 0, 0, 0, 0, 10, 7, 15, 10, 17, 15, 21, 30, 13, 9, 13, 28, 28, 12, 16, 17, 6, 21, 8, 1, 3, 3, 5, 4, 5},
         {1, 0, 2, 1, 1, 0, 0, 5, 4, 6, 0, 4, 4, 1, 4, 2, 3, 1, 0, 8, 3, 6, 30, 17, 24, 22, 15, 12, 16, 1, 26, 17, 17, 15, 13, 14, 18, 17, 16, 0, 1, 0, 0, 0, 7},
         {1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 4, 6, 7, 4, 4, 8, 7, 4, 9, 6, 0, 17, 31, 27, 17, 23, 23, 17, 18, 10, 10, 15, 24, 18, 6, 12, 8, 15, 5, 1, 3, 0, 0, 0, 11},
         {4, 1, 3, 1, 3, 1, 0, 0, 0, 0, 3, 4, 3, 6, 5, 7, 6, 1, 3, 12, 6, 22, 28, 37, 20, 26, 26, 43, 23, 19, 17, 27, 19, 14, 8, 13, 5, 9, 3, 0, 1, 0, 0, 0, 13},
         {3, 5, 1, 0, 5, 1, 0, 0, 0, 1, 3, 2, 1, 0, 1, 7, 4, 14, 9, 10, 23, 17, 6, 38, 44, 32, 29, 28, 27, 18, 9, 20, 25, 4, 22, 16, 2, 6, 7, 1, 2, 7, 3, 3, 8},
         {2, 1, 1, 3, 2, 2, 1, 0, 1, 1, 0, 0, 1, 1, 3, 5, 10, 8, 18, 32, 10, 15, 22, 36, 23, 20, 36, 35, 20, 20, 4, 9, 11, 17, 0, 9, 3, 6, 7, 9, 2, 3, 7, 10, 17},
         {3, 0, 0, 0, 8, 3, 1, 6, 1, 0, 0, 1, 1, 3, 10, 4, 6, 12, 4, 2, 9, 20, 24, 33, 28, 6, 21, 21, 38, 18, 20, 10, 11, 4, 11, 10, 7, 3, 0, 5, 7, 7, 11, 7, 21},
         {1, 1, 0, 2, 2, 3, 7, 1, 0, 0, 0, 0, 3, 4, 8, 7, 3, 7, 4, 11, 14, 32, 40, 37, 28, 16, 33, 22, 23, 34, 29, 31, 12, 5, 17, 11, 6, 4, 0, 7, 9, 9, 13, 6, 24},
         {1, 1, 0, 8, 1, 5, 4, 1, 0, 0, 3, 3, 10, 10, 6, 6, 2, 16, 20, 13, 2, 33, 27, 46, 25, 31, 32, 30, 20, 44, 25, 31, 14, 1, 7, 5, 3, 6, 4, 0, 4, 5, 2, 4, 17},
         {0, 1, 0, 1, 10, 1, 8, 9, 3, 7, 9, 8, 10, 9, 3, 12, 8, 7, 2, 1, 4, 23, 25, 19, 17, 34, 27, 25, 19, 21, 16, 27, 22, 21, 12, 7, 5, 8, 4, 9, 6, 8, 1, 4, 12},
         {0, 3, 2, 2, 8, 5, 9, 1, 9, 3, 6, 8, 6, 2, 1, 0, 2, 5, 11, 8, 10, 22, 9, 8, 8, 30, 37, 30, 13, 19, 30, 24, 4, 4, 6, 3, 7, 5, 5, 13, 13, 13, 3, 1, 10},
         {0, 3, 1, 6, 7, 4, 8, 8, 21, 8, 1, 5, 1, 1, 0, 1, 4, 5, 7, 11, 21, 15, 6, 0, 1, 13, 12, 23, 7, 16, 6, 13, 6, 5, 2, 3, 2, 0, 2, 4, 8, 15, 17, 11, 11},
         {0, 1, 4, 5, 6, 5, 8, 11, 8, 2, 6, 2, 1, 1, 1, 5, 3, 1, 0, 10, 14, 1, 5, 3, 18, 15, 18, 8, 6, 0, 9, 5, 2, 7, 5, 2, 4, 3, 3, 1, 2, 8, 10, 8, 11},
         {0, 0, 3, 10, 10, 4, 3, 5, 3, 5, 0, 5, 0, 1, 1, 3, 6, 3, 1, 1, 4, 6, 0, 17, 14, 20, 26, 6, 6, 3, 10, 7, 7, 3, 2, 1, 1, 7, 4, 1, 3, 6, 5, 4, 7},
         {0, 0, 1, 2, 3, 2, 0, 1, 3, 7, 1, 2, 3, 1, 4, 8, 0, 3, 1, 4, 1, 3, 10, 7, 22, 20, 22, 6, 0, 10, 18, 8, 7, 3, 4, 3, 3, 9, 9, 2, 9, 2, 5, 6, 19},
         {0, 0, 0, 5, 0, 3, 0, 1, 3, 1, 3, 1, 1, 0, 3, 0, 6, 6, 4, 0, 7, 11, 0, 4, 2, 9, 7, 4, 4, 8, 6, 3, 1, 4, 2, 0, 3, 9, 16, 5, 7, 1, 4, 4, 9},
         {0, 0, 0, 0, 3, 0, 3, 1, 1, 2, 4, 0, 0, 4, 0, 0, 3, 3, 5, 6, 6, 7, 0, 4, 3, 0, 2, 0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 8, 10, 6, 0, 3, 1, 4, 12},
         {0, 0, 0, 0, 1, 1, 2, 1, 3, 1, 3, 3, 4, 1, 0, 0, 3, 6, 0, 3, 9, 4, 9, 6, 4, 0, 5, 0, 0, 0, 1, 0, 3, 2, 0, 1, 4, 3, 7, 1, 0, 0, 0, 3, 6},
         {0, 0, 0, 0, 1, 1, 4, 1, 0, 14, 3, 4, 3, 0, 0, 3, 3, 4, 4, 9, 8, 6, 4, 7, 4, 5, 1, 3, 1, 3, 4, 3, 6, 1, 2, 6, 4, 12, 6, 10, 0, 0, 0, 0, 3},
         {0, 0, 0, 0, 0, 3, 1, 0, 8, 17, 1, 2, 1, 6, 1, 3, 3, 5, 3, 5, 9, 5, 4, 6, 1, 1, 3, 4, 7, 1, 5, 4, 3, 3, 2, 1, 3, 5, 9, 16, 10, 3, 1, 1, 2},
         {0, 0, 0, 0, 0, 1, 2, 0, 6, 6, 2, 3, 6, 0, 4, 0, 4, 4, 6, 1, 1, 9, 1, 7, 4, 0, 5, 6, 0, 5, 5, 3, 8, 3, 0, 0, 6, 4, 15, 13, 6, 3, 2, 1, 6},
         {0, 0, 0, 0, 0, 0, 3, 0, 6, 6, 1, 5, 0, 4, 0, 4, 4, 1, 7, 4, 4, 3, 4, 3, 2, 4, 8, 1, 1, 5, 5, 0, 0, 1, 0, 0, 5, 1, 7, 9, 5, 4, 1, 0, 2},
         {0, 0, 0, 0, 0, 0, 0, 5, 1, 3, 6, 5, 6, 0, 4, 0, 1, 7, 4, 3, 0, 3, 3, 3, 10, 11, 7, 3, 4, 1, 1, 0, 0, 1, 1, 2, 1, 1, 4, 1, 4, 1, 1, 1, 2},
         {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 3, 3, 0, 4, 0, 3, 8, 6, 0, 0, 4, 7, 8, 7, 6, 5, 1, 5, 6, 1, 1, 0, 0, 3, 16, 11, 4, 2, 4, 5, 7, 3, 0, 3, 5},
         {0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 5, 1, 3, 0, 3, 4, 3, 4, 4, 3, 6, 7, 4, 7, 1, 3, 1, 6, 2, 0, 0, 6, 20, 1, 6, 3, 3, 7, 6, 4, 0, 1, 1},
         {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 3, 1, 4, 3, 6, 3, 1, 4, 0, 4, 3, 1, 4, 4, 7, 2, 4, 6, 4, 2, 3, 0, 0, 2, 5, 4, 4, 4, 6, 3, 1, 0, 1, 1},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 1, 1, 3, 3, 1, 4, 5, 3, 3, 0, 0, 3, 3, 4, 5, 3, 4, 3, 4, 2, 3, 3, 0, 0, 1, 3, 4, 6, 9, 4, 4, 1, 5, 3},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3, 1, 0, 0, 6, 2, 2, 4, 0, 0, 0, 0, 0, 4, 4, 0, 3, 6, 5, 1, 6, 3, 3, 3, 1, 3, 4, 3, 4, 9, 5, 1, 2, 1},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 7, 4, 0, 0, 3, 4, 0, 1, 0, 0, 0, 0, 2, 2, 5, 2, 5, 4, 3, 9, 1, 5, 1, 1, 0, 0, 3, 4, 9, 1, 1, 1, 2, 1},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 4, 2, 1, 1, 0, 0, 3, 0, 0, 0, 0, 7, 7, 5, 1, 2, 4, 6, 8, 4, 1, 1, 2, 6, 6, 5, 8, 6, 1, 1, 1, 1, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 4, 0, 0, 1, 3, 0, 0, 0, 0, 0, 0, 6, 4, 0, 0, 3, 12, 16, 1, 6, 4, 7, 1, 2, 1, 1, 3, 1, 1, 0, 0},
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 5, 1, 9, 12, 18, 11, 4, 1, 3, 7, 16, 23, 15, 23, 13, 12, 23, 38, 34, 8, 5, 4, 12, 15, 15, 12, 6, 3, 1, 0, 0, 0}
   };

   /**
    * The order of steps matters: road data, then the grid index, then the screens, settings,
    * commands and screen-sized buffers, and finally showing the canvas.
    */
   public MapCanvas(JMNApp app) {
      this.app = app;
      // The System.gc calls between steps free memory before each large allocation.
      display = Display.getDisplay(this.app);
      System.gc();
      // Road data must exist before buildCellIndex, which reads its segment and node tables.
      mapData = new RoadDataLoader(this.app);
      System.gc();
      buildCellIndex();
      System.gc();
      // Each addProgress call advances the splash screen; buildCellIndex adds ten more steps of 4.
      this.app.splash.addProgress((byte) 5);
      alertBox = new MessageForm(this.app, this, this.app.strings.messages[15], this.app.strings.messages[16], 3);
      this.app.splash.addProgress((byte) 5);
      itemList = new ObjectList(this.app);
      this.app.splash.addProgress((byte) 5);
      searchScreen = new WordEntryCanvas(this.app, this);
      this.app.splash.addProgress((byte) 5);
      this.app.splash.addProgress((byte) 5);
      setupScreen = new SettingsForm(this.app, this);
      // Settings load before the seed test, so a stored seed is kept; a new seed is saved at once
      // so later starts see the same value.
      setupScreen.loadSettings();
      if (seed.length() == 0) {
         // The seed is the absolute value of a time-seeded random long, divided by 100000 and
         // multiplied by 211, written as a decimal string.
         seed = String.valueOf(Math.abs((new Random(new Date().getTime())).nextLong() / 100000L * 211L));
         setupScreen.saveSettings();
      }

      System.gc();
      this.app.splash.addProgress((byte) 5);
      cmdReset = new Command(this.app.strings.labels[4], Command.SCREEN, 1);
      cmdSearch = new Command(this.app.strings.labels[0], Command.SCREEN, 2);
      cmdItems = new Command(this.app.strings.labels[1], Command.SCREEN, 3);
      cmdHelp = new Command(this.app.strings.labels[5], Command.SCREEN, 7);
      cmdSetup = new Command(this.app.strings.labels[10], Command.SCREEN, 8);
      cmdExit = new Command(this.app.strings.labels[6], Command.EXIT, 15);
      cmdAbout = new Command(this.app.strings.labels[94], Command.SCREEN, 9);
      cmdBack = new Command(this.app.strings.labels[7], Command.OK, 0);
      cmdDone = new Command(this.app.strings.labels[8], Command.CANCEL, 14);
      setCommandListener(this);
      // The real canvas size replaces the 128-pixel defaults here, and everything sized by the
      // screen is derived after this point.
      screenWidth = getWidth();
      screenHeight = getHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      // Centres the view on the map at the current level. On a 128-pixel square screen at level 0
      // the view spans 2048 units, so viewX = 1650 - 1024 = 626 and viewY = 2048 - 1024 = 1024.
      viewX = mapWidth / 2 - toMap(screenWidth, zoomLevel) / 2;
      viewY = mapHeight / 2 - toMap(screenHeight, zoomLevel) / 2;
      // The zoom rectangle starts centred. At level 0 it is 128/4 = 32 pixels wide, so cursorX =
      // 64 - 16 = 48.
      cursorX = screenWidth / 2 - screenWidth / zoomDivisors[zoomLevel] / 2;
      cursorY = screenHeight / 2 - screenHeight / zoomDivisors[zoomLevel] / 2;
      hitIndexes = new short[20];
      hitIsSegment = new boolean[20];
      System.gc();
      // Both buffers are exactly screen-sized, which the shift-and-strip scrolling in paint relies
      // on.
      backBuffer = Image.createImage(screenWidth, screenHeight);
      bufGraphics = backBuffer.getGraphics();
      prevBuffer = Image.createImage(screenWidth, screenHeight);
      prevGraphics = prevBuffer.getGraphics();
      this.app.splash.addProgress((byte) 5);
      System.gc();
      addCommand(cmdExit);
      addCommand(cmdHelp);
      addCommand(cmdSetup);
      addCommand(cmdSearch);
      addCommand(cmdItems);
      addCommand(cmdReset);
      addCommand(cmdAbout);
      display.setCurrent(this);
      repaint();
   }

   /**
    * Hands the command to a new thread so this UI callback returns at once. While a worker exists,
    * further commands are dropped, not queued.
    */
   public void commandAction(Command command, Displayable displayable) {
      synchronized (this) {
         if (worker != null) {
            return;
         }
         selectedCommand = command;
         currentDisplayable = displayable;
         worker = new Thread(this);
         worker.start();
      }
   }

   /**
    * Acts only on commands issued from this canvas. The worker reference is cleared in every case,
    * so the next command can start.
    */
   public void run() {
      if (currentDisplayable == this) {
         if (selectedCommand == cmdExit) {
            app.notifyDestroyed();
         } else if (selectedCommand == cmdHelp) {
            alertBox.configure(this, app.strings.labels[5], app.strings.messages[24], 0);
            alertBox.show();
         } else if (selectedCommand == cmdAbout) {
            alertBox.configure(this, app.strings.labels[94], app.strings.messages[28] + seed + app.strings.messages[29], 0);
            alertBox.show();
         } else if (selectedCommand == cmdSearch) {
            searchScreen.selectLayout();
            display.setCurrent(searchScreen);
         } else if (selectedCommand == cmdItems) {
            itemList.prepare(this);
            display.setCurrent(itemList);
         } else if (selectedCommand == cmdReset) {
            // Reset enters crosshair mode and puts the crosshair back at the screen centre.
            setMode(6);
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;
            repaint();
            System.gc();
         } else if (selectedCommand == cmdSetup) {
            display.setCurrent(setupScreen);
         } else if (selectedCommand == cmdDone) {
            setMode(0);
            repaint();
         }
      }

      System.gc();
      synchronized (this) {
         worker = null;
      }
   }

   public void paint(Graphics graphics) {
      // Every other paint only draws the indicator icon in the top right corner
      if (showIndicator && indicatorPending){
         // Clips to a 12-pixel square and draws the whole icon sheet at an offset, so only one
         // sprite falls inside the clip; every icon below is drawn the same way.
         graphics.setClip(screenWidth - 12, 1, 12, 12);
         graphics.drawImage(itemList.icons, screenWidth-65, -73, Graphics.LEFT | Graphics.TOP);
         graphics.setClip(0, 0, screenWidth, screenHeight);

         indicatorPending = false;
         // Queues the full map paint, which ends by setting indicatorPending back to true.
         repaint();
         return;
      }

      // hoveredItem becomes the item under the crosshair, and viewWid and viewHt are the view size
      // in map units.
      int hoveredItem=-1,
          viewWid=toMap(screenWidth,zoomLevel),
          viewHt=toMap(screenHeight,zoomLevel);

      bufGraphics.setColor(0x74ff);

      // With the same zoom and no zoomOut since the last paint, only a pan needs handling; with no
      // pan at all, the cached street layer is kept as it is.
      if (zoomLevel == lastZoom && !zoomChanged){
         if (viewX!=lastViewX || viewY!=lastViewY){  //No need to if same position
            // Scrolls by copy: the old frame goes to prevBuffer, the back buffer is cleared, and
            // the old frame is drawn back shifted by the pan, leaving only a strip to fill.
            prevGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT); //Copy backBuffer to prevBuffer
            bufGraphics.fillRect(0, 0, getWidth(), getHeight());
            bufGraphics.drawImage(prevBuffer, toScreen(lastViewX-viewX, zoomLevel), toScreen(lastViewY-viewY, zoomLevel), Graphics.TOP | Graphics.LEFT);//Draw screens difference
            // clipW and clipH first hold the signed shift in pixels, and a negative value puts the
            // exposed strip at the far edge. At level 3, panning right by 32 gives clipW = -32,
            // which becomes clipW 32 and clipX = viewX + 96, the rightmost 32 pixels.
            clipW = toScreen(lastViewX-viewX, zoomLevel);
            clipH = toScreen(lastViewY-viewY, zoomLevel);
            if (Math.abs(clipW)<=screenWidth && Math.abs(clipH)<=screenHeight){
               // A zero shift on one axis means the strip spans the whole screen on that axis.
               if (clipW==0) { clipX=viewX; clipW=screenWidth; }
               if (clipH==0) { clipY=viewY; clipH=screenHeight; }
               if (clipW<0)  { clipW = -1*clipW; clipX = viewX + toMap(screenWidth-clipW, zoomLevel); }
               else if(clipW>0) clipX = viewX;
               if (clipH<0)  { clipH  = -1*clipH; clipY  = viewY + toMap(screenHeight-clipH, zoomLevel); }
               else if(clipH>0) clipY = viewY;
            }else{
               // A shift larger than the screen leaves nothing to reuse, so the whole view is
               // redrawn.
               clipX = viewX;
               clipY = viewY;
               clipW = screenWidth;
               clipH = screenHeight;
            }
            redrawNeeded = true;
         }
      } else {
         // After a zoom change the old image cannot be reused, so the buffer is cleared, the whole
         // view is redrawn and zoomChanged is consumed.
         clipX=viewX; clipY=viewY; clipW=screenWidth; clipH=screenHeight;
         bufGraphics.fillRect(0, 0, getWidth(), getHeight());
         redrawNeeded = true;
         zoomChanged=false;
      }
      // Records the state this frame is drawn for, so the next paint can measure the pan.
      lastZoom = zoomLevel;
      lastViewX = viewX;
      lastViewY = viewY;

    //*****Main Map Draw
      boolean followExtraNodes=true;
      int lineW=1;
      // followExtraNodes decides whether drawSegment follows the extra nodes of segments marked by
      // isSegmentBridge: never at level 0, at level 1 only with showLines, and always at levels 2
      // and 3.
      if (zoomLevel==0 || (zoomLevel==1 && !showLines)) followExtraNodes=false;
      if (redrawNeeded) {
        // Grid cells whose segments may cross the strip; the far edges are clamped to the last
        // column or row. At level 0 with clipX 626 and clipW 128, the columns run from 626/64 = 9
        // to (626+2048)/64 = 41.
        int scoutX=clipX/tileWidth; //Grid cells covered by the clip region
        int scoutY=clipY/tileHeight;
        int scoutW=(clipX+toMap(clipW, zoomLevel))/tileWidth;
        int scoutH=(clipY+toMap(clipH, zoomLevel))/tileHeight;
        if (scoutW>gridCols-1) scoutW=gridCols-1;
        if (scoutH>gridRows-1) scoutH=gridRows-1;
        if (scoutX>gridCols-1) scoutX=gridCols-1;
        if (scoutY>gridRows-1) scoutY=gridRows-1;
        if (scoutX<0) scoutX=0;
        if (scoutY<0) scoutY=0;
        //Draw Rivers
        bufGraphics.setColor(0x0000ff);
        // Rivers are not grid-indexed: each river, stepped through with resetRiver and nextRiver,
        // is drawn in full on every redraw as lines between consecutive points.
        if (drawRivers){
           mapData.resetRiver();
           do {
              for (int pntr1=0; pntr1 < mapData.riverLength/3-1; pntr1++){
                 bufGraphics.drawLine(toScreen(-1*viewX+(mapData.getRiverX(pntr1)),zoomLevel), toScreen(-1*viewY+(mapData.getRiverY(pntr1)),zoomLevel),
                                       toScreen(-1*viewX+(mapData.getRiverX(pntr1+1)),zoomLevel), toScreen(-1*viewY+(mapData.getRiverY(pntr1+1)),zoomLevel));
              }
           } while(mapData.nextRiver());
        }
        //Draw Streets
        for (int scout1=scoutX; scout1<=scoutW; scout1++){
          for (int scout2=scoutY; scout2<=scoutH; scout2++){
            for (int scout3=0; scout3<cellCounts[scout1][scout2]; scout3++){
              // getMstrBits gives the street class, which picks a grey shade, or white for class
              // 3.
              int streetTypeIdx=mapData.getMstrBits(cellItems[scout1][scout2][scout3]);
              switch (streetTypeIdx) {
                case 0: bufGraphics.setColor(0xbbbbbb); break;
                case 1: bufGraphics.setColor(0xcccccc); break;
                case 2: bufGraphics.setColor(0xdddddd); break;
                case 3: bufGraphics.setColor(0xffffff); break;
              }
              // At level 0 only class 3 streets are drawn. A segment listed in several cells is
              // drawn once per cell.
              if(zoomLevel!=0 || streetTypeIdx==3){
                drawSegment(bufGraphics,cellItems[scout1][scout2][scout3], (byte)lineW,true,followExtraNodes);
              }
            }
          }
        }
        // Allows the next pan now that this one's strip has been drawn.
        moved = false;
      }
      // Everything after this draws straight onto the screen, so overlays never mark the cached
      // street image.
      graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

      // Cells covering the whole view, used to limit street highlighting to visible cells.
      int scout1=viewX/tileWidth,
          scout2=viewY/tileHeight,
          scout3=(viewX+viewWid)/tileWidth,
          scout4=(viewY+viewHt)/tileHeight;
      if (scout3>gridCols-1) scout3=gridCols-1;
      if (scout4>gridRows-1) scout4=gridRows-1;
      if (scout1>gridCols-1) scout1=gridCols-1;
      if (scout2>gridRows-1) scout2=gridRows-1;
      if (scout1<0) scout1=0;
      if (scout2<0) scout2=0;

      // Hits are collected afresh on every paint.
      hitTotal = 0;
      if (drawItems){
        int tmpXoffset=41;
        int tmpYoffset=4;
        byte scoutID = 0;
        // At levels 2 and 3 items get sprite icons; at levels 0 and 1 they get small coloured
        // crosses.
        if (zoomLevel > 1){
         for (int scount1=0; scount1<itemList.count; scount1++){
            // Items are stored grouped and in order, so when the index reaches the end of the
            // current group the group id advances; the id picks the sprite row, and the sheet
            // offsets switch after group 5.
            if (scount1 == itemList.groups[scoutID].offset + itemList.groups[scoutID].size){
               scoutID++;
               if (scoutID>5) {tmpXoffset=53;tmpYoffset=-1*4*14;}
            }
            // Only items inside the view get an icon, and the clip keeps a single 12 by 10 sprite
            // visible.
            if (itemList.xs[scount1] >= viewX && itemList.xs[scount1] <= viewX + viewWid && itemList.ys[scount1] >= viewY && itemList.ys[scount1] <= viewY + viewHt){
               graphics.setClip(toScreen(-1*viewX+itemList.xs[scount1],zoomLevel)-6, toScreen(-1*viewY+itemList.ys[scount1],zoomLevel)-5, 12, 10);
               graphics.drawImage(itemList.icons, toScreen(-1*viewX+itemList.xs[scount1], zoomLevel)-6-tmpXoffset, toScreen(-1*viewY+itemList.ys[scount1], zoomLevel)-5-tmpYoffset-scoutID*10, Graphics.LEFT | Graphics.TOP);
            }
         }
         graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
         // Every item is drawn with no view test: a black outline plus a 3-pixel square in the
         // colour of its group from kindAt.
         for (int scount1=0; scount1<itemList.count; scount1++){
            byte scoutID2 = (byte)itemList.kindAt(scount1);
            graphics.setColor(0x000000);
            graphics.drawRect(toScreen(-1*viewX+itemList.xs[scount1],zoomLevel)-3, toScreen(-1*viewY+itemList.ys[scount1],zoomLevel)-2, 4, 2);
            graphics.drawRect(toScreen(-1*viewX+itemList.xs[scount1],zoomLevel)-2, toScreen(-1*viewY+itemList.ys[scount1],zoomLevel)-3, 2, 4);
            graphics.setColor(itemList.groups[scoutID2].color);
            graphics.fillRect(toScreen(-1*viewX+itemList.xs[scount1],zoomLevel)-2, toScreen(-1*viewY+itemList.ys[scount1],zoomLevel)-2, 3, 3);
         }
        }
      }

      // The pointer set by showPointer, drawn from the icon sheet around its map point.
      if (hasPointer){
         graphics.setClip(toScreen(-1*viewX+pointerX,zoomLevel)-7, toScreen(-1*viewY+pointerY,zoomLevel)-6, 14, 12);
         graphics.drawImage(itemList.icons, toScreen(-1*viewX+pointerX,zoomLevel)-58, toScreen(-1*viewY+pointerY,zoomLevel)-108, Graphics.LEFT | Graphics.TOP);
         graphics.setClip(0, 0, screenWidth, screenHeight);
      }

      // The lasting highlight from selectStreet or selectSegment: a street is drawn only in the
      // cells of the current view, while a single segment is drawn whole.
      if (highlightActive){
         graphics.setColor(0xFF0000);
         if (selectedStreet != -1){
           drawStreet(graphics, (short)selectedStreet, (byte)scout1, (byte)scout2, (byte)scout3, (byte)scout4, (byte)2, followExtraNodes);
         } else if (selectedSegment != -1){
           drawSegment(graphics, selectedSegment, (byte)2, true, followExtraNodes);
         }
      }

      //Text labels for name of hovered features
      graphics.setColor(0x000000);
      // In crosshair mode, finds what lies under the crosshair and labels it.
      if (mode == 6){
         if (drawItems){
           for (int scount1=0; scount1<itemList.count; scount1++){
              // An item within 5 pixels of the crosshair on both axes takes priority over streets;
              // if several qualify, the last one in list order wins.
              if (Math.abs(toScreen(itemList.xs[scount1]-viewX,zoomLevel)-centerX)<6 && Math.abs(toScreen(itemList.ys[scount1]-viewY,zoomLevel)-centerY)<6){
                 hoveredItem=scount1;
              }
           }
         }
         if (hoveredItem==-1){
            // Scans only the cells around a 6-pixel box at the crosshair. drawSegment with draw
            // false draws nothing and only feeds checkHit, so bufGraphics stays unchanged.
            int scount1=(viewX + toMap(centerX - 3, zoomLevel))/tileWidth,
                scount2=(viewY + toMap(centerY - 3, zoomLevel))/tileHeight,
                scount3=(viewX + toMap(centerX + 3, zoomLevel))/tileWidth,
                scount4=(viewY + toMap(centerY + 3, zoomLevel))/tileHeight;
            if (scount3>gridCols-1) scount3=gridCols-1;
            if (scount4>gridRows-1) scount4=gridRows-1;
            if (scount1>gridCols-1) scount1=gridCols-1;
            if (scount2>gridRows-1) scount2=gridRows-1;
            if (scount1<0) scount1=0;
            if (scount2<0) scount2=0;
            for (int scout5=scount1;scout5<=scount3;scout5++){
              for (int scout6=scount2;scout6<=scount4;scout6++){
                for (int scout7=0; scout7<cellCounts[scout5][scout6]; scout7++){
                      drawSegment(bufGraphics,cellItems[scout5][scout6][scout7], (byte)lineW,false,followExtraNodes);
                  }
                }
             }
             // Shows one hit in red; the fire key cycles hitCursor through the hits.
             if (hitTotal > 0) {
               if (hitCursor > hitTotal-1) hitCursor = 0;
               graphics.setColor(0xFF0000);
               // A true entry holds a segment index, so only that segment is drawn and it is named
               // through seekAddName and readAddName. Otherwise the entry holds a street id, drawn
               // across the visible cells and named through seekStreet and readStreetName.
               if (hitIsSegment[hitCursor]){
                 drawSegment(graphics, hitIndexes[hitCursor], (byte)2, true, followExtraNodes);
                 mapData.seekAddName(hitIndexes[hitCursor]);
                 graphics.setColor(0x000000);
                 // The label goes to the top edge when the crosshair is in the lower half, and to
                 // the bottom edge otherwise.
                 if (centerY > screenHeight/2) {
                   hasTopLabel = true;
                   topLabel=mapData.readAddName();
                 } else {
                   hasBottomLabel = true;
                   bottomLabel=mapData.readAddName();
                 }
               } else {
                 drawStreet(graphics, hitIndexes[hitCursor], (byte)scout1, (byte)scout2, (byte)scout3, (byte)scout4, (byte)2, followExtraNodes);
                 mapData.seekStreet(hitIndexes[hitCursor]);
                  graphics.setColor(0x000000);
                  if (centerY > screenHeight/2) {
                    hasTopLabel = true;
                    topLabel=mapData.readStreetName();
                  } else {
                    hasBottomLabel = true;
                    bottomLabel=mapData.readStreetName();
                  }
                }
             }
           }
           // The hovered item's icon is drawn over the map and its name is labelled after a fixed
           // prefix.
           if (hoveredItem!=-1){
              graphics.setClip(toScreen(-1*viewX+itemList.xs[hoveredItem],zoomLevel)-7, toScreen(-1*viewY+itemList.ys[hoveredItem],zoomLevel)-6, 14, 12);
              graphics.drawImage(itemList.icons, toScreen(-1*viewX+itemList.xs[hoveredItem],zoomLevel)-58, toScreen(-1*viewY+itemList.ys[hoveredItem],zoomLevel)-108, Graphics.LEFT | Graphics.TOP);
              graphics.setClip(0, 0, screenWidth, screenHeight);
              graphics.setColor(0x000000);
             if (centerY > screenHeight/2) {
                hasTopLabel = true;
                topLabel = "\u043c. " + itemList.names[hoveredItem];
              } else {
                hasBottomLabel = true;
                bottomLabel = "\u043c. " + itemList.names[hoveredItem];
              }
           }
        }

        // The mark icon is drawn with its bottom-left corner at the mark point, through a 9 by 10
        // clip window.
        if (hasMark){
           graphics.setClip(toScreen(-1*viewX+markX,zoomLevel), toScreen(-1*viewY+markY,zoomLevel)-10, 9, 10);
           graphics.drawImage(itemList.icons, toScreen(-1*viewX+markX,zoomLevel)-156, toScreen(-1*viewY+markY,zoomLevel)-10, Graphics.LEFT | Graphics.TOP);
           graphics.setClip(0, 0, screenWidth, screenHeight);
        }

        // Mode indicator at the top left: one sprite for mode 1, another for mode 6, and none for
        // other modes.
        graphics.setClip(1, 1, 12, 12);
        switch (mode) {
           case 1:
             graphics.drawImage(itemList.icons, -40, -69, Graphics.LEFT | Graphics.TOP);
             break;
           case 6:
             graphics.drawImage(itemList.icons, -40, -81, Graphics.LEFT | Graphics.TOP);
             break;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Draws the map at 1/128 scale in a 25 by 31 frame (3300/128 is about 25 and 4096/128 is
        // 32). At level 0 the viewport box is 2048/128 = 16 pixels wide, and its height loses one
        // pixel when it would pass the frame's bottom.
        if (showMinimap){
            graphics.setColor(0x000000);
            graphics.drawRect(screenWidth-26, 0, 25, 31);
            minimapW=toMap(screenWidth,zoomLevel)/128;
            minimapH=toMap(screenHeight,zoomLevel)/128;
            minimapX=screenWidth-26+(viewX/128);
            minimapY=viewY/128;
            if (minimapY + minimapH > 31)
               minimapH--;
            graphics.drawRect(minimapX, minimapY, minimapW, minimapH);
        }

        // Labels set earlier in this paint are drawn centred; both flags are cleared at the end,
        // so a label lasts one frame.
        if (hasTopLabel){
           app.dictionary.drawText(graphics, topLabel, screenWidth/2, 0, true,0xffffee,false);
        }

        if (hasBottomLabel){
           app.dictionary.drawText(graphics, bottomLabel, screenWidth/2, screenHeight-13, true,0xffffee,true);
        }

        // The crosshair is two 12-pixel lines through centerX and centerY.
        if (mode == 6){
           graphics.setColor(0x000000);
           graphics.drawLine(centerX-6, centerY, centerX+6, centerY);
           graphics.drawLine(centerX, centerY-6, centerX, centerY+6);
        }
        // The zoom rectangle is drawn as two nested outlines sized screen/zoomDivisors, which is
        // 32 pixels square at level 0 on a 128-pixel screen.
        if (mode == 1){
           graphics.setColor(0xFF0000);
           graphics.drawRect(cursorX, cursorY, screenWidth/zoomDivisors[zoomLevel], screenHeight/zoomDivisors[zoomLevel]);
           graphics.drawRect(cursorX+1, cursorY+1, screenWidth/zoomDivisors[zoomLevel]-2, screenHeight/zoomDivisors[zoomLevel]-2);
        }

        // The street cache is now current; only a new pan or zoom sets this again.
        redrawNeeded = false;

        // Draws the map-unit length of 200 pixels at the current zoom (3200 at level 0) with a
        // small bar below it.
        if (showScale) {
           graphics.setColor(0x000000);
           app.dictionary.drawText(graphics, String.valueOf(toMap(200, zoomLevel)), 2, 20, false);
           graphics.drawLine(2,35,24,35);
           graphics.drawLine(2,33,2,37);
           graphics.drawLine(13,34,13,36);
           graphics.drawLine(24,33,24,37);
        }

        System.gc();

        hasTopLabel = hasBottomLabel = false;
        // Re-arms the indicator step for the next repaint.
        indicatorPending = true;
    }

   // Assigns every segment to each grid cell it passes through
   public void buildCellIndex(){
      // The first pass resets the counts and allocates each cell's array at the size
      // tileLayout[row][column] gives; cells with a count of zero get no array.
      for (int scount1=0; scount1<gridRows; scount1++) {
         for (int scount2=0; scount2<gridCols; scount2++) {
            cellCounts[scount2][scount1] = 0;
            if (tileLayout[scount1][scount2]>0) cellItems[scount2][scount1] = new short[tileLayout[scount1][scount2]];
         }
      }
      for (int scout1=0; scout1<mapData.segmentCount; scout1++) {
         // Ten progress steps of 4 are spread over the segments.
         if (scout1%(mapData.segmentCount/10)==0)
            app.splash.addProgress((byte)4);

         // A segment runs from getSegmentStartNode to getSegmentEndNode, and each end node is
         // mapped to a cell, clamped into the last column or row.
         int startNode = mapData.getSegmentStartNode(scout1),
             endNode = mapData.getSegmentEndNode(scout1),
             nodeX = mapData.getNodeX(startNode), nodeY = mapData.getNodeY(startNode),
             nodeX1 = mapData.getNodeX(endNode), nodeY1 = mapData.getNodeY(endNode);
         int x1 = nodeX / tileWidth,
             y1 = nodeY / tileHeight;
         if (x1>gridCols-1) x1=gridCols-1;
         if (y1>gridRows-1) y1=gridRows-1;
         int x2 = nodeX1 / tileWidth,
             y2 = nodeY1 / tileHeight;
         if (x2>gridCols-1) x2=gridCols-1;
         if (y2>gridRows-1) y2=gridRows-1;
         // When the end cells are the same or adjacent (diagonals included), only the start cell
         // is stored, plus the end cell if it differs.
         if (Math.abs(x2-x1)<2 && Math.abs(y2-y1)<2){
            cellItems[x1][y1][cellCounts[x1][y1]] = (short)scout1;
            cellCounts[x1][y1]++;
            if (x1!=x2 || y1!=y2){
               cellItems[x2][y2][cellCounts[x2][y2]] = (short)scout1;
               cellCounts[x2][y2]++;
            }
         } else {
            // For farther ends, both end cells are stored, and every other cell in their bounding
            // range is tested by crossing the segment with the cell's two diagonals. A segment
            // whose ends lie outside a square passes through it only if it crosses one of those
            // diagonals.
            cellItems[x1][y1][cellCounts[x1][y1]] = (short)scout1;
            cellCounts[x1][y1]++;
            cellItems[x2][y2][cellCounts[x2][y2]] = (short)scout1;
            cellCounts[x2][y2]++;
            for (int scout2=Math.min(x1,x2); scout2<=Math.max(x1,x2); scout2++){
               for (int scout3=Math.min(y1,y2); scout3<=Math.max(y1,y2); scout3++){
                  if (!(scout2==x1 && scout3==y1) && !(scout2==x2 && scout3==y2)){
                     int width = 1, height = 1;
                     // Coordinates past the grid are clamped into the last column or row, so an
                     // end there may lie well beyond that cell; widening the test square to 10
                     // cells in that direction keeps the crossing test able to reach it.
                     if (x1 == gridCols-1 || x2 == gridCols-1) {
                        width = 10;
                     }
                     if (y1 == gridRows-1 || y2 == gridRows-1) {
                        height = 10;
                     }
                     if (segmentsIntersect(nodeX, nodeY, nodeX1, nodeY1, scout2*tileWidth, scout3*tileHeight, (scout2+width)*tileWidth, (scout3+height)*tileHeight)
                     || segmentsIntersect(nodeX, nodeY, nodeX1, nodeY1, (scout2+width)*tileWidth, scout3*tileHeight, scout2*tileWidth, (scout3+height)*tileHeight)){
                        cellItems[scout2][scout3][cellCounts[scout2][scout3]] = (short)scout1;
                        cellCounts[scout2][scout3]++;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Converts map units to pixels by integer division, which truncates toward zero: 100 units at
    * level 0 gives 6 pixels.
    */
   private int toScreen(int input, int index){
      return input/zoomFactors[index];
   }

   /**
    * Converts pixels to map units; it is the exact inverse of toScreen only for multiples of the
    * factor.
    */
   private int toMap(int input, int index){
      return input*zoomFactors[index];
   }

   // Draws a segment, or with draw false only records it when it crosses the crosshair
   public void drawSegment(Graphics graphics, int segment, byte lineW, boolean draw, boolean followExtraNodes) {
      // Decodes the start node straight from nodeData. Each node takes three bytes: a 12-bit x
      // (the first byte, then the high nibble of the second) and a 12-bit y (the low nibble of the
      // second, then the third). Bytes 0x12, 0x34, 0x56 give x = 0x123 = 291 and y = 0x456 = 1110;
      // the ^ works as OR because the bits never overlap.
      routeIndexA=mapData.getSegmentStartNode(segment);
      // The screen position is (coordinate minus view origin) divided by the zoom factor.
      routeX=(-1*viewX+((mapData.nodeData[routeIndexA*3] & 0xff) << 4 ^ (mapData.nodeData[routeIndexA*3+1] & 0xf0) >> 4))/zoomFactors[zoomLevel];
      routeY=(-1*viewY+((mapData.nodeData[routeIndexA*3+1] & 0xf) << 8 ^ mapData.nodeData[routeIndexA*3+2] & 0xff))/zoomFactors[zoomLevel];

      //Intermediate points of the segment
      if (followExtraNodes && mapData.isSegmentBridge(segment)) {
         // Extra nodes, recordLength/3 of them, are read through getAddNodeX and getAddNodeY; each
         // leg is drawn or hit-tested, and routeX and routeY carry the point forward.
         mapData.seekAddNode(segment);
         for (int scout1=0; scout1<mapData.recordLength/3; scout1++) {
            nextX=-1*toScreen(viewX,zoomLevel)+toScreen(mapData.getAddNodeX(scout1),zoomLevel);
            nextY=-1*toScreen(viewY,zoomLevel)+toScreen(mapData.getAddNodeY(scout1),zoomLevel);
            if (!draw) {
               checkHit(routeX, routeY, nextX, nextY, segment);
            } else {
               graphics.drawLine(routeX, routeY, nextX, nextY);
            }
            routeX=nextX;
            routeY=nextY;
         }
      }
      // The final leg runs from the last point to the end node given by getSegmentEndNode.
      routeIndexB=mapData.getSegmentEndNode(segment);
      nextX=(-1*viewX+((mapData.nodeData[routeIndexB*3] & 0xff) << 4 ^ (mapData.nodeData[routeIndexB*3+1] & 0xf0) >> 4))/zoomFactors[zoomLevel];
      nextY=(-1*viewY+((mapData.nodeData[routeIndexB*3+1] & 0xf) << 8 ^ mapData.nodeData[routeIndexB*3+2] & 0xff))/zoomFactors[zoomLevel];
      // With draw false nothing is drawn and the leg goes only to checkHit, which is how the
      // crosshair lookup reuses this method.
      if (!draw) {
         checkHit(routeX, routeY, nextX, nextY, segment);
      } else {
         graphics.drawLine(routeX, routeY, nextX, nextY);
      }
   }

   /**
    * Tests one leg, in screen pixels, against the crosshair's two 6-pixel arms. Segments for which
    * isSegmentNamed is true are stored by their own index and all others by street id, so several
    * segments of one street give a single entry. Hits past 20 are dropped.
    */
   public void checkHit(int x1, int y1, int x2, int y2, int segment) {
      if (segmentsIntersect(x1, y1, x2, y2, centerX-3, centerY, centerX+3, centerY) || segmentsIntersect(x1, y1, x2, y2, centerX, centerY-3, centerX, centerY+3)) {
         for (byte hit = 0x0; hit < hitTotal; hit++){
           // Duplicate test: a street-id entry matches any segment of that street, while a segment
           // entry matches only the same segment.
           if(!hitIsSegment[hit] && hitIndexes[hit] == mapData.getSegmentStreet(segment) || hitIsSegment[hit] && hitIndexes[hit] == segment)
              return;
         }
         if (hitTotal<20) {
          if(mapData.isSegmentNamed(segment)){
            hitIndexes[hitTotal] = (short)segment;
            hitIsSegment[hitTotal] = true;
          }
          else{
            hitIndexes[hitTotal] = mapData.getSegmentStreet(segment);
            hitIsSegment[hitTotal] = false;
          }
          hitTotal++;
         }
      }
   }

   /**
    * Draws every indexed segment of the given street inside the cell range scout1 to scout3 by
    * scout2 to scout4, passing followExtraNodes on; a segment listed in several cells of the range
    * is drawn once per cell.
    */
   public void drawStreet(Graphics graphics, short street, byte scout1, byte scout2, byte scout3, byte scout4, byte lineW, boolean followExtraNodes) {
      for (int scout5=scout1; scout5<=scout3; scout5++) {
         for (int scout6=scout2; scout6<=scout4; scout6++) {
            for (int scout7=0; scout7<cellCounts[scout5][scout6]; scout7++) {
               if (mapData.getSegmentStreet(cellItems[scout5][scout6][scout7]) != street) continue;
                 drawSegment(graphics, cellItems[scout5][scout6][scout7], lineW, true, followExtraNodes);
            }
         }
      }
   }

   /**
    * Key codes 48 to 57 are the MIDP digit keys 0 to 9. Keys 2, 8, 4, 6 and 5 mirror the game
    * actions; 1 opens the zoom rectangle, 3 zooms out, 7 toggles the scale readout, 9 toggles the
    * minimap and 0 toggles crosshair mode. A repaint is requested only when need ends up true.
    */
   public void keyPressed(int keyCode) {
      boolean need=false;
      int gameAction = getGameAction(keyCode);
      if (keyCode == KEY_NUM2 || gameAction==UP) need = moveUp();
      if (keyCode == KEY_NUM8 || gameAction==DOWN) need = moveDown();
      if (keyCode == KEY_NUM4 || gameAction==LEFT) need = moveLeft();
      if (keyCode == KEY_NUM6 || gameAction==RIGHT) need = moveRight();
      if (keyCode == KEY_NUM5 || gameAction==FIRE) { pressFire(); need = true; }
      // Entering mode 1 recentres the rectangle at the current level's size; setMode(1) while
      // already in mode 1 returns to savedMode instead.
      if (keyCode == KEY_NUM1 && canZoomIn()) { setMode(1); cursorX=screenWidth/2-screenWidth/zoomDivisors[zoomLevel]/2; cursorY=screenHeight/2-screenHeight/zoomDivisors[zoomLevel]/2; need = true; }
      if (keyCode == KEY_NUM3) { zoomOut(); need = true; }
      if (keyCode == KEY_NUM7) { showScale = !showScale; need = true; }
      if (keyCode == KEY_NUM9) { showMinimap=! showMinimap; need = true; }
      // Leaving crosshair mode goes back to prevMode, the last mode that was neither 1 nor 6.
      if (keyCode == KEY_NUM0) { if (mode != 6) {setMode(6); } else {setMode(prevMode); } need = true; }
      if (need) repaint();
   }

   /**
    * Switches the mode and swaps the Exit command for Done, or back for mode 0. Mode 1 keeps its
    * entry mode in savedMode, and calling it again toggles back. Modes 2 to 6 keep the previous
    * mode in prevMode unless they come from 1 or 6. Other values change nothing.
    */
   public void setMode(int newMode) {
      switch (newMode) {
         case 0:
            mode = (byte)newMode;
            removeCommand(cmdDone);
            addCommand(cmdExit);
            break;
         case 1:
            if (mode == 1) {
               setMode(savedMode);
               break;
            }
            savedMode = mode;
            mode = (byte)newMode;
            removeCommand(cmdExit);
            addCommand(cmdDone);
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
            if (mode != 1 && mode != 6) {
               prevMode = mode;
            }
            mode = (byte)newMode;
            removeCommand(cmdExit);
            addCommand(cmdDone);
            break;
      }
   }

   /**
    * Makes the zoom rectangle the new view: its pixel offset becomes a map offset at the old
    * factor, then the level rises. At level 0 with cursorX 48, viewX grows by 768 and the new view
    * spans 128 x 4 = 512 units, the same 32 pixels x 16 the rectangle covered. paint notices the
    * change through lastZoom.
    */
   private void zoomIn() {
      viewX+=toMap(cursorX,zoomLevel);
      viewY+=toMap(cursorY,zoomLevel);
      zoomLevel++;
      // Leaves mode 1 and returns to the mode it was entered from.
      setMode(savedMode);
      cursorX=screenWidth/2-screenWidth/zoomDivisors[zoomLevel]/2;
      cursorY=screenHeight/2-screenHeight/zoomDivisors[zoomLevel]/2;
   }

   /**
    * Moves the view origin back before dropping a level, then clamps it into the map; from level 1
    * the origin moves back (4-1) x 256 = 768 units, as far as zoomIn on the centred box moved it.
    * zoomChanged forces paint to redraw everything.
    */
   private void zoomOut() {
      if (zoomLevel > 0) {
         viewX-=(zoomDivisors[zoomLevel-1]-1)*toMap(screenWidth/2,zoomLevel);
         viewY-=(zoomDivisors[zoomLevel-1]-1)*toMap(screenHeight/2,zoomLevel);
         zoomLevel--;
         if (viewX<0) viewX=0;
         if (viewY<0) viewY=0;
         if (viewX>mapWidth-toMap(screenWidth,zoomLevel)) viewX=mapWidth-toMap(screenWidth,zoomLevel);
         if (viewY>mapHeight-toMap(screenHeight,zoomLevel)) viewY=mapHeight-toMap(screenHeight,zoomLevel);
         // At level 0, a map smaller than the view would get a negative origin from the upper
         // clamp, so the origin is pinned to 0.
         if (zoomLevel==0) {
            if (mapWidth<(toMap(screenWidth,zoomLevel)))  viewX=0;
            if (mapHeight<(toMap(screenHeight,zoomLevel)))  viewY=0;
         }
         zoomChanged=true;
      }
   }

   /**
    * Level 3 is the finest level.
    */
   private boolean canZoomIn() {
      if (zoomLevel < 3) {
         return true;
      }
     return false;
   }

   /**
    * Mode 0 pans up by scrollStep pixels' worth of map units, stopping at 0, once per redraw. Mode
    * 1 moves the rectangle 8 pixels. Mode 6 moves the crosshair 4 pixels and, at the edge, pans by
    * briefly switching to mode 0 and calling itself. Returns whether anything changed.
    */
   private boolean moveUp() {
     if (mode == 0 && !moved){
       if (viewY!=0){
          if (viewY-toMap(scrollStep,zoomLevel)>=0) {
             viewY-=toMap(scrollStep,zoomLevel);
           } else {
             viewY=0;
           }
           moved=true;
           return true;
       }
     } else if (mode == 1) {
        if (cursorY-8>=0) {
           cursorY-=8;
           return true;
        }
     } else if (mode == 6) {
        if (centerY-4>=0){
           centerY-=4;
           return true;
        }
        // The mode is restored right after the nested call, so the pan leaves the user's mode
        // unchanged.
        byte tmpByte=mode;
        mode=0;
        boolean tmpBool = moveUp();
        mode = tmpByte;
        return tmpBool;
     }
     return false;
   }

   /**
    * Mirrors moveUp toward the bottom; the lower limit is mapHeight minus the view height, which
    * is 4096 - 2048 = 2048 at level 0 on a 128-pixel screen.
    */
   private boolean moveDown() {
      if (mode == 0 && !moved){
        if (viewY!=mapHeight-toMap(screenHeight,zoomLevel)){
           if (viewY+toMap(scrollStep,zoomLevel)<=mapHeight-toMap(screenHeight,zoomLevel)){
              viewY+=toMap(scrollStep,zoomLevel);
           } else {
              viewY=mapHeight-toMap(screenHeight,zoomLevel);
           }
           moved=true;
           return true;
        }
      } else if (mode == 1){
        if (cursorY+8<=screenHeight-screenHeight/zoomDivisors[zoomLevel]+1) {
           cursorY+=8;
           return true;
         }
      } else if (mode == 6) {
         if(centerY+4<=screenHeight) {
            centerY+=4;
            return true;
         }
         byte tmpByte=mode;
         mode=0;
         boolean tmpBool = moveDown();
         mode = tmpByte;
         return tmpBool;
      }
      return false;
   }

   /**
    * Mirrors moveUp along the x axis, stopping at 0.
    */
   private boolean moveLeft() {
     if (mode == 0 && !moved){
       if (viewX!=0){
          if (viewX-toMap(scrollStep,zoomLevel)>=0) {
            viewX-=toMap(scrollStep,zoomLevel);
          } else {
            viewX=0;
          }
          moved=true;
          return true;
       }
     } else if (mode == 1) {
        if (cursorX-8>=0) {
           cursorX-=8;
           return true;
        }
     } else if (mode == 6) {
        if (centerX-4>=0) {
           centerX-=4;
           return true;
        }
        byte tmpByte=mode;
        mode=0;
        boolean tmpBool = moveLeft();
        mode = tmpByte;
        return tmpBool;
      }
      return false;
    }

    /**
     * Mirrors moveDown along the x axis; at level 0 on a 128-pixel screen the rightmost origin is
     * 3300 - 2048 = 1252.
     */
    private boolean moveRight(){
      if (mode==0 && !moved){
          if (viewX!=mapWidth-toMap(screenWidth,zoomLevel)) {
             if (viewX+toMap(scrollStep,zoomLevel)<=mapWidth-toMap(screenWidth,zoomLevel)) {
               viewX+=toMap(scrollStep,zoomLevel);
             } else {
               viewX=mapWidth-toMap(screenWidth,zoomLevel);
             }
             moved = true;
          return true;
          }
      } else if (mode == 1) {
          if (cursorX+8<=(screenWidth-screenWidth/zoomDivisors[zoomLevel]+1)) {
            cursorX+=8;
            return true;
          }
      } else if (mode == 6) {
            if (centerX+4<=screenWidth) {
              centerX+=4;
              return true;
            }
          byte tmpByte=mode;
          mode=0;
          boolean tmpBool = moveRight();
          mode = tmpByte;
          return tmpBool;
      }
      return false;
    }

    /**
     * Fire zooms in on the rectangle in mode 1 and steps to the next hover hit in mode 6, where
     * paint wraps the index.
     */
    private boolean pressFire(){
      if (mode == 1) { zoomIn(); return true; }
      else if (mode == 6) { hitCursor++; return true; }
      return false;
    }

    /**
     * Fits a 6-unit box around the point, then records the point for the pointer icon.
     */
    public void showPointer(int x, int y){
      fitView(x-3, y-3, x+3, y+3);
      hasPointer = true;
      pointerX = x;
      pointerY = y;
   }

   // Zooms out until the box fits the map, then centers the view on it
   public void fitView(int x1, int y1, int x2, int y2){
      // Checks, in pixels at the current level, that both corners lie between 0 and the map
      // extent, calling zoomOut until they do or level 0 is reached. It then centres on the box
      // midpoint and clamps: a box from 1000 to 1006 at level 3 on a 128-pixel screen gives
      // viewX = 1003 - 64 = 939.
      boolean fits = false;
      while(!fits && zoomLevel > 0) {
          if (0<=toScreen(x1, zoomLevel) && toScreen(mapWidth,zoomLevel)>=toScreen(x1, zoomLevel) && 0<=toScreen(x2, zoomLevel) && toScreen(mapWidth,zoomLevel)>=toScreen(x2, zoomLevel)
          && 0<=toScreen(y1, zoomLevel) && toScreen(mapHeight,zoomLevel)>=toScreen(y1, zoomLevel) && 0<=toScreen(y2, zoomLevel) && toScreen(mapHeight,zoomLevel)>=toScreen(y2, zoomLevel)) {
             fits = true;
          } else {
             zoomOut(); // zoom out one notch
          }
      }
      viewX=(x1+x2)/2-toMap(screenWidth,zoomLevel)/2;
      viewY=(y1+y2)/2-toMap(screenHeight,zoomLevel)/2;
      if (viewX>mapWidth-toMap(screenWidth,zoomLevel)) viewX=mapWidth-toMap(screenWidth,zoomLevel);
      if (viewY>mapHeight-toMap(screenHeight,zoomLevel)) viewY=mapHeight-toMap(screenHeight,zoomLevel);
      if (viewX<0) viewX=0;
      if (viewY<0) viewY=0;
      // Forces a full redraw, since the view may jump without any change of level.
      zoomChanged = true;
   }

   // Refits the view only when the box is not already fully visible
   public void ensureVisible(int x1, int y1, int x2, int y2, boolean keepMargin) {
      // Refits when either corner lies on or outside a view edge. With keepMargin, the top and
      // bottom edges are pulled in by 22 map units, so a box close to them is also refitted.
      int margin=0;
      if (keepMargin) margin=22;
      if (viewX >= x1 || viewX +(toMap(screenWidth,zoomLevel)) <= x1 || viewX >=x2 || viewX +(toMap(screenWidth,zoomLevel)) <= x2
      || viewY+margin >= y1 || viewY+toMap(screenHeight,zoomLevel)-margin <= y1 || viewY+margin >= y2 || viewY + toMap(screenHeight,zoomLevel)-margin <= y2) {
          fitView(x1, y1, x2, y2);
      }
   }

   /**
    * Solves for where the lines cross as integer fractions scaled by 100 along each segment; both
    * fractions in 0 to 100 means the segments meet. For (0,0)-(10,0) against (5,-5)-(5,5), denom
    * is 100, numA and numB are 50, so ua = ub = 50 and they meet. Truncation counts a fraction
    * just below 0 as 0, and parallel or collinear segments (denom 0) never count.
    */
   public boolean segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
      int ua = 0;
      int ub = 0;
      int denom = (y2-y1)*(x3-x4)-(y3-y4)*(x2-x1);
      int numA = (y2-y1)*(x3-x1)-(y3-y1)*(x2-x1);
      int numB = (y3-y1)*(x3-x4)-(y3-y4)*(x3-x1);
      if (denom!=0) {
         ua=numA*100/denom;
         ub=numB*100/denom;
         if (ua<=100 && ua>=0 && ub>=0 && ub<=100) {
          return true;
          }
         return false;
        }
      return false;
     }

    //=========Selections============
    public void selectStreet(int street) {
        // Fits the view to the whole street, which is then drawn in red on every paint while
        // highlightActive stays set.
        focusStreet(street,false);
        highlightActive = true;
        selectedStreet = street;
        selectedSegment = -1;
    }

    /**
     * Fits the view to the one segment and makes it the only highlight target.
     */
    public void selectSegment(int segment) {
        focusSegment(segment,false);
        highlightActive = true;
        selectedStreet = -1;
        selectedSegment = segment;
    }

    /**
     * Scans every segment with this street id and takes the bounding box of both end nodes,
     * starting from 20000, which is above any 12-bit coordinate. With no match the box stays
     * inverted, from 20000 to 0. onlyIfHidden refits only when the box is not fully in view, with
     * no margin.
     */
    public void focusStreet(int street, boolean onlyIfHidden) {
       int minX, minY;
       minX=minY=20000;
       int maxX, maxY;
       maxX=maxY=0;
       for (int scout1=0; scout1<mapData.segmentCount; scout1++) {
            if (mapData.getSegmentStreet(scout1) == street) {
               if (mapData.getNodeX(mapData.getSegmentStartNode(scout1)) < minX) {
                  minX = mapData.getNodeX(mapData.getSegmentStartNode(scout1));
               }
               if (mapData.getNodeY(mapData.getSegmentStartNode(scout1)) < minY) {
                  minY = mapData.getNodeY(mapData.getSegmentStartNode(scout1));
               }
               if (mapData.getNodeX(mapData.getSegmentStartNode(scout1)) > maxX) {
                  maxX = mapData.getNodeX(mapData.getSegmentStartNode(scout1));
               }
               if (mapData.getNodeY(mapData.getSegmentStartNode(scout1)) > maxY) {
                  maxY = mapData.getNodeY(mapData.getSegmentStartNode(scout1));
               }
               if (mapData.getNodeX(mapData.getSegmentEndNode(scout1)) < minX) {
                  minX = mapData.getNodeX(mapData.getSegmentEndNode(scout1));
               }
               if (mapData.getNodeY(mapData.getSegmentEndNode(scout1)) < minY) {
                  minY = mapData.getNodeY(mapData.getSegmentEndNode(scout1));
               }
               if (mapData.getNodeX(mapData.getSegmentEndNode(scout1)) > maxX) {
                  maxX = mapData.getNodeX(mapData.getSegmentEndNode(scout1));
               }
               if (mapData.getNodeY(mapData.getSegmentEndNode(scout1)) > maxY) {
                  maxY = mapData.getNodeY(mapData.getSegmentEndNode(scout1));
               }
            }
       }
       if (onlyIfHidden){
           ensureVisible(minX,minY,maxX,maxY,false);
       } else {
           fitView(minX,minY,maxX,maxY);
       }
    }

    /**
     * The box spans the segment's two end nodes; its extra nodes are not included. onlyIfHidden
     * checks with the 22-unit margin.
     */
    public void focusSegment(int segment, boolean onlyIfHidden) {
        int x1 = mapData.getNodeX(mapData.getSegmentStartNode(segment));
        int y1 = mapData.getNodeY(mapData.getSegmentStartNode(segment));
        int x2 = mapData.getNodeX(mapData.getSegmentEndNode(segment));
        int y2 = mapData.getNodeY(mapData.getSegmentEndNode(segment));
        if (onlyIfHidden){
            ensureVisible(x1,y1,x2,y2,true);
        } else {
            fitView(x1,y1,x2,y2);
        }
    }
}
