/*
 * Checks the station list opened from the map. Selecting a row puts the pointer on that station,
 * in view and painted in its line's colour. Back changes neither the view nor the pointer. Station
 * 9 falls in group 1, which covers indexes 7 to 14.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MetroTest {
 @Test
 public void aChosenStationIsCentredAndMarkedInItsLinesColour() throws Exception {
  MapCanvas map = Phone.reset();
  ObjectList stations = map.itemList;
  Phone.command(map.cmdItems, map, stations);
  // The list holds one row per station, in array order.
  assertEquals(stations.count, stations.size());
  assertEquals(stations.names[9], stations.getString(9));
  stations.setSelectedIndex(9, true);
  Phone.command(List.SELECT_COMMAND, stations, map);
  assertTrue(map.hasPointer);
  assertEquals(stations.xs[9], map.pointerX);
  assertEquals(stations.ys[9], map.pointerY);
  assertTrue(Phone.inView(map, map.pointerX, map.pointerY));
  assertEquals(1, stations.kindAt(9));
  assertTrue(Phone.shows(Phone.screen(), stations.groups[1].color));
 }

 @Test
 public void backLeavesTheMapAsItWas() throws Exception {
  MapCanvas map = Phone.reset();
  int x = map.viewX;
  Phone.command(map.cmdItems, map, map.itemList);
  Phone.command(map.itemList.backCommand, map.itemList, map);
  assertEquals(x, map.viewX);
  assertFalse(map.hasPointer);
 }
}
