/**
 * Fields are set once at class load in textual order, so each derived value uses the defaults
 * above it; reassigning screenWidth or screenHeight later does not update them.
 */
public class Layout
{
  public static boolean disabled = false;

  /** Disable sound playback */
  public static boolean muted = false;

  /** Core screen dimensions */
  public static int screenWidth = 176;
  public static int screenHeight = 208;

  /** Width of the play area border */
  public static int borderSize = 10;

  /** Bottom of the play area accounting for border */
  public static int playBottom = screenHeight - borderSize;

  /** Horizontal midpoint of the screen */
  public static int centerX = screenWidth / 2;

  /** Height reserved for the HUD */
  public static int hudHeight = 50;

  /** Tile sizing used for map and pieces */
  public static int tileWidth = 16;
  public static int tileHeight = 16;
  /**
   * Integer division: 16 gives 8 and 4; a size not divisible by 4 is truncated.
   */
  public static int tileHalfWidth = tileWidth / 2;
  public static int tileQuarterWidth = tileWidth / 4;
  public static int tileHalfHeight = tileHeight / 2;
  public static int tileQuarterHeight = tileHeight / 4;

  /** Shared magic pixel value */
  public static int cellSize = 20;
  public static int cellHeight = 20;
  public static int cellHalf = cellSize / 2;

  /** Shared sprite box dimensions */
  public static int spriteWidth = 16;
  public static int spriteHeight = 16;

  /** Animation frame delay */
  public static int frameDelay = 15;

  /** Button/footer sizing shared by layouts */
  public static int buttonHeight = 20;
  /**
   * 20 / 2 - 2 = 8.
   */
  public static int buttonTextY = buttonHeight / 2 - 2;
  public static int rowCount = 12;

  /** Shared grid height used by multiple layouts */
  public static int gridHeight = rowCount * 2;

  /** Half of the button height */
  public static int buttonHalf = buttonHeight / 2;
  /**
   * ((20 - 2) / 2) * 16 = 9 * 16 = 144.
   */
  public static int panelWidth = ((buttonHeight - 2) / 2) * tileWidth;
  /**
   * (12 - 1) * 16 = 176.
   */
  public static int gridOffsetY = (rowCount - 1) * tileHeight;
  /**
   * (176 - 144) / 2 - 8 = 8.
   */
  public static int panelLeft = (screenWidth - panelWidth) / 2 - 8;
  /**
   * 208 - 176 - 12 = 20; reads gridOffsetY, so it must stay below it.
   */
  public static int panelTop = screenHeight - gridOffsetY - 12;

  /** Generic icon block size */
  public static int iconSize = 20;

  /** Scrolling phases */
  public static int stripWidth = 263;
  /**
   * (263 - 176) / 2 - 1 = 43 - 1 = 42.
   */
  public static int stripLeft = (stripWidth - screenWidth) / 2 - 1;
  public static int stripTop = screenHeight / 2 - 22;

  /** Menu list metrics */
  public static int menuItemHeight = 59;
  public static int lineGap = 14;
  public static int fontGap = 9;
  public static int fontGapAlt = 9;

  /** Offscreen row positioning */
  public static int hiddenTop = -27 * tileWidth;
  /**
   * hiddenTop is -27 * 16 = -432 and this is -416; both follow tileWidth, not tileHeight.
   */
  public static int hiddenMid = -26 * tileWidth;

  /** Right side tap zones */
  public static int rightEdge = screenWidth - tileWidth - 3;

  /** Smaller border offset */
  public static int borderThin = 3;

  /** Right-aligned label offsets */
  public static int rightMargin = screenWidth - 30;

  /** Misc padding offsets used by renderers */
  public static int shadowOffset = 7 ;
  public static int hudGap = 3;
  public static int vOffset = 3;
  public static int pad30 = 30;
  public static int pad7 = 7;

  /** Shared alpha/timer metrics */
  public static int timerMax = 20;
  public static int ballSize = 5;
  /**
   * Holds the full ballSize, 5.
   */
  public static int ballHalf = ballSize;

  /** Blink step divisor shared across intermission/pause logic */
  public static final int stepRate = timerMax / 10;

  /** Logo/icon sizing */
  public static int logoWidth = 26;
  public static int logoHeight = 12;
  public static int logoInnerWidth = 29;
  public static int logoInnerHeight = 20;
  /**
   * Arithmetic shift rounds toward negative infinity: (26 - 29) >> 1 = -2, where / 2 would give
   * -1.
   */
  public static int logoLeft = (logoWidth - logoInnerWidth) >> 1;
  /**
   * (12 - 20) >> 1 = -4.
   */
  public static int logoTop = (logoHeight - logoInnerHeight) >> 1;
  /**
   * 26 >> 1 = 13 and 12 >> 1 = 6.
   */
  public static int logoCenterX = logoWidth >> 1;
  public static int logoCenterY = logoHeight >> 1;

  /** Shared header/bar tuning */
  public static int headerHeight = 9;
  public static int barMax = 100;
  public static int barWidth = 114;

  /** Shared intermission layout offsets */
  public static int headerTextY = headerHeight;

  /** Shared score/footer lines */
  public static int footerY = screenHeight;

  /** Intermission row sizing */
  public static int rowHeight = 22;
  public static int rowGap = 9;
  /**
   * Multiply before divide: 9 + 22 * 5 / 2 = 9 + 55 = 64.
   */
  public static int rowCenterY = headerHeight + rowHeight * ballSize / 2;

  /** Intermission marker sizing */
  public static int markerSize = ballSize;
  /**
   * 5 * 100 / 12 + 5 = 41 + 5 = 46.
   */
  public static int markerY = ballSize * barMax / logoHeight + markerSize;

  /** Cursor/selection metrics for pause/password screens */
  public static int markerHalf = ballSize >> 1;
  public static int selectIndex = 1;
  public static int cursorStep = 3;

  /** Shared line height metrics for menu/pause layouts */
  public static int lineHeight = rowHeight;

  /** Cursor size for banner widgets */
  public static int cursorSize = 11;

  /** Banner placement metrics */
  public static int titleY = headerHeight;
  /**
   * 9 + 114 - 26 = 97.
   */
  public static int titleX = titleY + barWidth - logoWidth;
  public static int subtitleY = titleY + 44;
  public static int subtitleWidth = 97;
  public static int iconGap = 9;
  public static int iconGapAlt = 9;

  /** Menu button bounds */
  public static int menuLeft = 149 * screenWidth / 176;
  /**
   * The n * screenWidth / 176 and n * screenHeight / 208 forms scale positions laid out for
   * 176x208; multiplying first keeps precision, and at the default size each equals n.
   */
  public static int menuTop1 = 25 * screenHeight / 208;
  public static int menuTop2 = 54 * screenHeight / 208;
  public static int menuTop3 = 83 * screenHeight / 208;
  public static int menuTop4 = 80 * screenHeight / 208;

  /** Menu drawing offsets */
  public static int menuIndent = 20 * screenWidth / 176;
  public static int smallGap = 10;
  /**
   * 9 * 176 / 10 - 8 = 158 - 8 = 150.
   */
  public static int menuRight = 9 * screenWidth / 10 - 8;
  public static int menuItemPad = 40;
  public static int menuMidX = 151 * screenWidth / 176;
  public static int menuRightX = 153 * screenWidth / 176;

  /** Menu label origins */
  public static int topRowY = 6 * screenHeight / 208;
  public static int topRowNext = topRowY + smallGap;
  /**
   * 88 + 17 = 105.
   */
  public static int topRowCenter = centerX + 17;

  /** Menu row origins */
  public static int topRowFirst = topRowY;
  public static int menuBase = 74;

  /** Menu list positions */
  public static int menuRow2 = menuBase + smallGap;
  /**
   * Rows step by smallGap from 74: 84, 94, 104, 114.
   */
  public static int menuRow3 = menuRow2 + smallGap;
  public static int menuRow4 = menuRow3 + smallGap;
  /**
   * An x value from menuMidX: 151 - 8 = 143.
   */
  public static int menuRowEnd = menuMidX - 8;
  public static int menuRow5 = menuRow4 + smallGap;

  /** Bottom row label origins */
  public static int bottomRowY = 6 * screenHeight / 208;
  public static int bottomRowX = 40 * screenWidth / 176;
  public static int bottomRowNext = bottomRowY + smallGap;

  /** Dialog box bounds */
  public static int dialogWidth = 15 * screenWidth / 20;
  /**
   * 15 * 176 / 20 = 132; the height below is 7 * 208 / 10 + 5 = 145 + 5 = 150.
   */
  public static int dialogHeight = 7 * screenHeight / 10 + 5;
  public static int chickenWidth = 40;
  public static int dialogGap = 5 * screenWidth / 176;
  public static int dialogTop = 79 * screenHeight / 208;
  public static int dialogRight = 116 * screenWidth / 176;
  public static int dialogBottom = 125 * screenHeight / 208;
  public static int dialogSmallTop = 30 * screenHeight / 208;
  public static int dialogMidTop = 50 * screenHeight / 208;
  public static int dialogMidRight = 76 * screenWidth / 176;

  /** Scroll phase values */
  public static int scrollStart = -39;
  public static int scrollStep = 8;
  public static int scrollEnd = -39;
  public static int scrollDir = 1;
  public static int scrollNone = 0;

  /** Tile tints shared across layouts */
  public static int tileSprite = 48;
  public static int pieceX = 8;
  public static int pieceY = 4;

  /** Board frame margins */
  public static int boardRight = 124 * screenWidth / 176;
  public static int boardBottom = 170 * screenHeight / 208;
  /**
   * 8 + 124 - 7 = 125; the y end is 4 + 170 - 7 = 167.
   */
  public static int boardEndX = pieceX + boardRight - 7;
  public static int boardEndY = pieceY + boardBottom - 7;

  /** Inner board bounds */
  public static int innerX = pieceX + 4;
  public static int innerY = pieceY + 6;
  /**
   * 124 - 16 = 108; the height below is 170 - 12 = 158.
   */
  public static int innerWidth = boardRight - 16 * screenWidth / 176;
  public static int innerHeight = boardBottom - 12 * screenHeight / 208;
  /**
   * 12 + 108 / 2 = 66; innerBottom is 10 + 158 = 168.
   */
  public static int innerCenterX = innerX + innerWidth / 2;
  public static int innerBottom = innerY + innerHeight;

  /** Slot/glyph positions */
  public static int slotX1 = 135 * screenWidth / 176;
  public static int slotX2 = 115 * screenWidth / 176;
  public static int slotX3 = 161 * screenWidth / 176;
  public static int slotX4 = 144 * screenWidth / 176;
  public static int glyphWidth = 38;
  public static int glyphHeight = 48;
  public static int glyphGap = 9;
  public static int glyphGapAlt = 9;

  /** Statistics panel metrics */
  public static int statX = 119 * screenWidth / 176;
  /**
   * statY scales with screenWidth and statWidth with screenHeight; at the default size they are 55
   * and 100.
   */
  public static int statY = 55 * screenWidth / 176;
  public static int statWidth = 100 * screenHeight / 208;
  public static int statHeight = 50 * screenHeight / 208;
  public static int statPad = 4 * screenWidth / 176;

  /** Score block placement */
  public static int scoreX = 127 * screenWidth / 176;
  public static int scoreRight = 121 * screenWidth / 176;
  public static int scoreY = 32 * screenHeight / 208;

  /** Icon size/center metrics */
  public static int iconW = 25;
  public static int iconH = 25;
  /**
   * 25 >> 1 = 12.
   */
  public static int iconHalfW = iconW >> 1;
  public static int iconHalfH = iconH >> 1;

  /** Key bounds used by menu/pause layouts */
  public static int keyW = 22;
  public static int keyH = 18;
  public static int keyPad = 48;
  public static int keyGap = 20;
  public static int keyInset = 16;

  /** Shared bottom pad used by footers and labels */
  public static int keyWide = 48;

  /** Shared inset used by center-band layouts */
  public static int keyInsetY = 16;

  /** Generic HUD bar sizing */
  public static int labelHeight = 12;
  public static int labelWidth = 56;
  /**
   * 208 - 21 = 187; bottomBarHeight is 187 - 12 = 175 and bottomBarTextY is 12 + 87 - 18 - 10 =
   * 71.
   */
  public static int bottomBarY = screenHeight - 21;
  public static int bottomBarHeight = bottomBarY - labelHeight;
  public static int bottomBarTextY = labelHeight + bottomBarHeight / 2 - keyH - 10;
  public static int bottomBarPad = 4;
  /**
   * The (screenWidth - 176) / 2 term shifts the 176-wide layout to the middle of a wider screen;
   * at 176 it adds 0.
   */
  public static int bottomBarX = 32 + (screenWidth - 176) / 2;

  /** Help panel sizing */
  public static int helpPad = 12;
  public static int helpX = helpPad + (screenWidth - 176) / 2;
  public static int helpWidth = 119;

  /** Intro/select info card sizing */
  public static int infoWidth = 40;
  public static int infoHeight = 30;
  public static int infoPad = 20;
  public static int infoGap = 8;
  public static int infoSmall = 5;

  /** Shared footer bar offsets */
  public static int footerBarY = screenHeight - 20;

  /** Shared HUD label alignment */
  public static int endPad = 6;
  public static int endGap = 6;
}
