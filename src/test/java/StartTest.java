/*
 * Checks the state after start-up. The map is current, the data counts match the bundled files,
 * the splash progress passed 90 and a segment is filed in the grid cell of each end. It also
 * checks that a pause and resume keep the same map screen shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
 @Test
 public void startShowsTheMapIndexedFromTheData() throws Exception {
  JMNApp app = Phone.app();
  MapCanvas map = Phone.map();
  assertSame(map, Phone.current());
  RoadDataLoader data = map.mapData;
  assertEquals(7504, data.segmentCount);
  assertEquals(4913, data.nodeCount);
  assertEquals(3, data.riverCount);
  assertEquals(2623, data.letterPos);
  assertTrue(app.splash.progress > 90);
  assertTrue(map.seed.length() > 0);
  // a segment whose ends lie in two cells is filed under both
  int segment = 0;
  int x1, y1, x2, y2;
  do {
   segment++;
   // Cells are 64 map units wide, capped at column 44 and row 54, so a node at x 3000 falls in
   // column 44, not 46.
   x1 = Math.min(data.getNodeX(data.getSegmentStartNode(segment)) / 64, 44);
   y1 = Math.min(data.getNodeY(data.getSegmentStartNode(segment)) / 64, 54);
   x2 = Math.min(data.getNodeX(data.getSegmentEndNode(segment)) / 64, 44);
   y2 = Math.min(data.getNodeY(data.getSegmentEndNode(segment)) / 64, 54);
  } while (x1 == x2 && y1 == y2);
  assertTrue(filed(map, x1, y1, segment));
  assertTrue(filed(map, x2, y2, segment));
 }

 @Test
 public void aResumeKeepsTheScreenShownBeforeThePause() throws Exception {
  JMNApp app = Phone.app();
  MapCanvas map = Phone.reset();
  MIDletBridge.getMIDletAccess(app).pauseApp();
  MIDletBridge.getMIDletAccess(app).startApp();
  Thread.sleep(1500);
  Phone.settle();
  assertSame(map, app.mainScreen);
  assertSame(map, Phone.current());
 }

 static boolean filed(MapCanvas map, int column, int row, int segment) {
  // Scans only the first cellCounts[column][row] entries of the cell's list.
  for (int i = 0; i < map.cellCounts[column][row]; i++) {
   if (map.cellItems[column][row][i] == segment) return true;
  }
  return false;
 }
}
