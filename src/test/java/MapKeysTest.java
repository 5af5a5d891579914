/*
 * Drives the map with key presses and commands and checks the view fields and painted pixels that
 * follow. Each case starts from Phone.reset at level 0, where one pixel spans 16 map units. After
 * 1 then 5 the view is at level 1, where a pixel spans 4 units, as the pan and zoom arithmetic
 * shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MapKeysTest {
 @Test
 public void mapShowsMainStreetsRiversStationsAndMinimap() throws Exception {
  MapCanvas map = Phone.reset();
  Image screen = Phone.screen();
  // At level 0, white, blue and the red line colour are painted but 0xBBBBBB is not; it shows only
  // after zooming in with 1 then 5.
  assertTrue(Phone.shows(screen, 0xFFFFFF));
  assertFalse(Phone.shows(screen, 0xBBBBBB));
  assertTrue(Phone.shows(screen, 0x0000FF));
  assertTrue(Phone.shows(screen, 0xE02020));
  // The pixel at (width - 26, 20) is black while the minimap is on; hiding it with 9 changes that
  // pixel.
  assertEquals(0, Phone.pixel(screen, map.screenWidth - 26, 20));
  Phone.keys('1', '5');
  assertTrue(Phone.shows(Phone.screen(), 0xBBBBBB));
 }

 @Test
 public void panMovesThirtyTwoPixelsRedrawsTheExposedStripAndStopsAtTheEdges() throws Exception {
  MapCanvas map = Phone.reset();
  Phone.keys('1', '5');
  int x = map.viewX;
  int y = map.viewY;
  Phone.keys('6');
  // At level 1 a pan step is 32 pixels, 32 * 4 map units, and the clip covers only the newly
  // exposed 32-pixel strip: at the right after 6, at the top after UP and at the bottom after 8.
  assertEquals(x + 32 * 4, map.viewX);
  assertEquals(map.viewX + (map.screenWidth - 32) * 4, map.clipX);
  assertEquals(32, map.clipW);
  assertEquals(map.screenHeight, map.clipH);
  Phone.keys(Phone.arrow(Canvas.UP));
  assertEquals(y - 32 * 4, map.viewY);
  assertEquals(map.viewY, map.clipY);
  assertEquals(32, map.clipH);
  Phone.keys('8');
  assertEquals(y, map.viewY);
  assertEquals(map.viewY + (map.screenHeight - 32) * 4, map.clipY);
  // Twelve steps of 128 units reach past the left edge, so viewX stops at 0; 22 steps right stop
  // where the view's right side meets mapWidth.
  for (int i = 0; i < 12; i++) Phone.keys('4');
  assertEquals(0, map.viewX);
  for (int i = 0; i < 22; i++) Phone.keys('6');
  assertEquals(map.mapWidth - map.screenWidth * 4, map.viewX);
 }

 @Test
 public void keyOneShowsTheZoomBoxThatFiveZoomsIntoAndDonePutsAway() throws Exception {
  MapCanvas map = Phone.reset();
  int x = map.viewX;
  int y = map.viewY;
  Phone.keys('1');
  assertEquals(1, map.mode);
  // The box's left edge starts at width/2 - width/8, e.g. 64 - 16 = 48 on a 128-pixel screen, and
  // RIGHT adds 8.
  assertEquals(map.screenWidth / 2 - map.screenWidth / 8, map.cursorX);
  Phone.keys(Phone.arrow(Canvas.RIGHT), '2');
  int cursorX = map.cursorX;
  int cursorY = map.cursorY;
  assertEquals(map.screenWidth / 2 - map.screenWidth / 8 + 8, cursorX);
  Phone.keys('5');
  assertEquals(1, map.zoomLevel);
  assertEquals(0, map.mode);
  // Zooming in keeps the box corner: the new origin is the old one plus the box offset in level-0
  // units, cursor * 16.
  assertEquals(x + cursorX * 16, map.viewX);
  assertEquals(y + cursorY * 16, map.viewY);
  Phone.keys('1');
  // Done leaves the zoom box without zooming, so the level stays 1.
  Phone.send(map.cmdDone, map);
  Phone.waitFor(() -> map.mode == 0);
  assertEquals(1, map.zoomLevel);
 }

 @Test
 public void keyThreeZoomsOutAndClampsIntoTheMap() throws Exception {
  MapCanvas map = Phone.reset();
  int x = map.viewX;
  Phone.keys('1', '5');
  int y = map.viewY;
  Phone.keys('3');
  assertEquals(0, map.zoomLevel);
  assertEquals(x, map.viewX);
  // Zooming out keeps the view centre. Units per pixel grow from 4 to 16, so the origin moves back
  // by (16 - 4) * height / 2 = 3 * height / 2 * 4. In x it returns to the starting x.
  assertEquals(y - 3 * map.screenHeight / 2 * 4, map.viewY);
  Phone.keys('3');
  // A further 3 at level 0 changes nothing.
  assertEquals(0, map.zoomLevel);
  Phone.keys('1', '5');
  // Near the left edge the wider level-0 view is clamped to 0, and at the right edge to mapWidth -
  // width * 16.
  map.viewX = 100;
  Phone.keys('3');
  assertEquals(0, map.viewX);
  Phone.keys('1', '5');
  map.viewX = map.mapWidth - map.screenWidth * 4;
  Phone.keys('3');
  assertEquals(map.mapWidth - map.screenWidth * 16, map.viewX);
 }

 @Test
 public void sevenAndNineToggleTheScaleAndTheMinimap() throws Exception {
  MapCanvas map = Phone.reset();
  Phone.keys('7');
  assertTrue(map.showScale);
  // With the scale on, the pixel at (2, 35) is black.
  assertEquals(0, Phone.pixel(Phone.screen(), 2, 35));
  Phone.keys('9');
  assertFalse(map.showMinimap);
  assertTrue(Phone.pixel(Phone.screen(), map.screenWidth - 26, 20) != 0);
  Phone.keys('7', '9');
  assertFalse(map.showScale);
  assertTrue(map.showMinimap);
 }

 @Test
 public void helpAndAboutShowTheirTextsAndOkReturnsToTheMap() throws Exception {
  MapCanvas map = Phone.reset();
  MessageForm box = map.alertBox;
  Phone.command(map.cmdHelp, map, box);
  assertEquals(Phone.app.strings.labels[5], box.getTitle());
  assertEquals(Phone.app.strings.messages[24], ((StringItem) box.get(0)).getText());
  Phone.command(box.okCommand, box, map);
  Phone.command(map.cmdAbout, map, box);
  assertEquals(Phone.app.strings.labels[94], box.getTitle());
  // The About text contains the map's seed.
  assertTrue(((StringItem) box.get(0)).getText().contains(map.seed));
  Phone.command(box.okCommand, box, map);
 }

 @Test
 public void exitEndsTheMidlet() throws Exception {
  MapCanvas map = Phone.reset();
  JMNApp app = Phone.app;
  Phone.send(map.cmdExit, map);
  Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
 }
}
