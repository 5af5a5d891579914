/*
 * Checks what the map names under the crosshair in cursor mode. At a node shared by two streets,
 * each street's full name comes up as 5 is pressed. A named bridge segment and a metro station get
 * their own labels. aim places a map point under the screen centre, and labels gathers bottomLabel
 * over hitTotal presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CrosshairTest {
 /** Puts the map point under the crosshair at the screen's centre, at the given zoom level. */
 static void aim(MapCanvas map, int level, int x, int y) throws Exception {
  map.zoomLevel = (byte) level;
  // An origin of x - centerX * factor puts map x at screen column centerX; zoomChanged is set so
  // the repaint treats the view as new.
  map.viewX = x - map.centerX * map.zoomFactors[level];
  map.viewY = y - map.centerY * map.zoomFactors[level];
  map.zoomChanged = true;
  map.repaint();
  Phone.settle();
 }

 /** Every label that fire steps through at the crosshair. */
 static Set<String> labels(MapCanvas map) throws Exception {
  Set<String> labels = new HashSet<>();
  // hitTotal is read once, so the loop makes exactly that many presses, reading each label before
  // 5 advances to the next.
  int hits = map.hitTotal;
  for (int i = 0; i < hits; i++) {
   labels.add(map.bottomLabel);
   Phone.keys('5');
  }
  return labels;
 }

 @Test
 public void atACrossingEachStreetIsNamedWithItsSuffixAndFireStepsToTheNext() throws Exception {
  MapCanvas map = Phone.reset();
  RoadDataLoader data = map.mapData;
  Phone.send(map.cmdReset, map);
  Phone.waitFor(() -> map.mode == 6);
  // a node where a segment of one street meets a segment of another
  int a = 0, b = 1;
  // Looks up to 39 segments ahead of a for one of another street sharing a's start node, with both
  // unnamed.
  search:
  for (a = 0; a < data.segmentCount; a++) {
   for (b = a + 1; b < a + 40 && b < data.segmentCount; b++) {
    if (data.getSegmentStreet(a) != data.getSegmentStreet(b) && !data.isSegmentNamed(a) && !data.isSegmentNamed(b)
      && (data.getSegmentStartNode(a) == data.getSegmentStartNode(b) || data.getSegmentStartNode(a) == data.getSegmentEndNode(b))) break search;
   }
  }
  int node = data.getSegmentStartNode(a);
  aim(map, 3, data.getNodeX(node), data.getNodeY(node));
  assertTrue(map.hitTotal > 1);
  Set<String> labels = labels(map);
  data.seekStreet(data.getSegmentStreet(a));
  assertTrue(labels.contains(data.readStreetName()));
  data.seekStreet(data.getSegmentStreet(b));
  assertTrue(labels.contains(data.readStreetName()));
  // The street kind is bits 5 to 7 of the byte at streetOffset; kind 1 selects texts[25].
  assertTrue(data.readStreetName().endsWith(Phone.app.strings.texts[25 + ((data.streetData[data.streetOffset] >> 5) & 7) - 1]));
  // Key 0 leaves cursor mode and returns to mode 0.
  Phone.keys('0');
  assertEquals(0, map.mode);
 }

 @Test
 public void aNamedBridgeAndAStationAreNamed() throws Exception {
  MapCanvas map = Phone.reset();
  RoadDataLoader data = map.mapData;
  Phone.keys('0');
  assertEquals(6, map.mode);
  int s = 0;
  while (!data.isSegmentNamed(s)) s++;
  // Aims at the segment's midpoint, the average of its two end nodes, away from where it meets
  // other segments.
  aim(map, 3, (data.getNodeX(data.getSegmentStartNode(s)) + data.getNodeX(data.getSegmentEndNode(s))) / 2,
    (data.getNodeY(data.getSegmentStartNode(s)) + data.getNodeY(data.getSegmentEndNode(s))) / 2);
  data.seekAddName(s);
  String bridge = data.readAddName();
  assertTrue(bridge.endsWith(Phone.app.strings.texts[45]));
  assertTrue(labels(map).contains(bridge));
  ObjectList stations = map.itemList;
  aim(map, 0, stations.xs[3], stations.ys[3]);
  assertEquals("м. " + stations.names[3], map.bottomLabel);
 }
}
