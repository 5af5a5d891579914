/*
 * Tests the street search screen: multi-tap entry, the hint and match list for a prefix, choosing
 * a street so it shows in red, the message when nothing matches, and keys waiting while a search
 * thread runs. type presses each key as many times as the letter's place on that key. upper raises
 * Cyrillic small letters so names compare with the typed capitals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class SearchTest {
 /** Types text with multi-tap in the search screen's layout; '#' ends a letter before the same key. */
 static void type(WordEntryCanvas entry, String text) throws Exception {
  int last = -1;
  for (char c : text.toCharArray()) {
   for (int key = 0; key < 10; key++) {
    String letters = new String(entry.activeKeys[key]);
    if (letters.indexOf(c) >= 0) {
     // When the next letter sits on the same key, '#' ends the current one first; another press
     // would cycle it instead.
     if (key == last) Phone.keys('#');
     // A letter at place p on the key takes p + 1 presses.
     for (int i = 0; i <= letters.indexOf(c); i++) Phone.keys('0' + key);
     last = key;
    }
   }
  }
 }

 static String upper(String s) {
  StringBuilder b = new StringBuilder(s);
  for (int i = 0; i < b.length(); i++) {
   // The small letters а to я lie 32 above А to Я, so subtracting 32 raises them; ё and Latin
   // letters are left unchanged.
   if (b.charAt(i) >= 'а' && b.charAt(i) <= 'я') b.setCharAt(i, (char) (b.charAt(i) - 32));
  }
  return b.toString();
 }

 @Test
 public void aTypedPrefixListsItsStreetsAndTheChosenOneIsShownInRed() throws Exception {
  MapCanvas map = Phone.reset();
  RoadDataLoader data = map.mapData;
  map.searchScreen.keyboardLayout = 1;
  WordEntryCanvas entry = map.searchScreen;
  Phone.command(map.cmdSearch, map, entry);
  data.seekStreet(1000);
  // The prefix is the first four letters of street 1000, so at least that street matches.
  String prefix = upper(data.readStreetName().substring(0, 4));
  type(entry, prefix);
  assertEquals(prefix, entry.input.toString());
  List<String> expected = new ArrayList<>();
  List<Integer> ids = new ArrayList<>();
  // Street ids run from 0 to letterPos - 1. The expected rows are all names with the prefix, in id
  // order, and the hint is the first of them.
  for (int id = 0; id < data.letterPos; id++) {
   data.seekStreet(id);
   if (upper(data.readStreetName()).startsWith(prefix)) {
    expected.add(data.readStreetName());
    ids.add(id);
   }
  }
  assertTrue(expected.size() > 1);
  assertEquals(expected.get(0), entry.hint);
  Phone.send(entry.okCommand, entry);
  Phone.waitFor(() -> Phone.current() == entry.wordList);
  javax.microedition.lcdui.List list = entry.wordList;
  List<String> rows = new ArrayList<>();
  for (int i = 0; i < list.size(); i++) rows.add(list.getString(i));
  assertEquals(expected, rows);
  // With more than one match, the last row is a street other than the hint's.
  int row = rows.size() - 1;
  list.setSelectedIndex(row, true);
  Phone.command(javax.microedition.lcdui.List.SELECT_COMMAND, list, map);
  int street = ids.get(row);
  assertEquals(street, map.selectedStreet);
  // The mean of the street's segment start nodes must be in view, with red painted on screen.
  int x = 0, y = 0, n = 0;
  for (int s = 0; s < data.segmentCount; s++) {
   if (data.getSegmentStreet(s) == street) {
    x += data.getNodeX(data.getSegmentStartNode(s));
    y += data.getNodeY(data.getSegmentStartNode(s));
    n++;
   }
  }
  assertTrue(Phone.inView(map, x / n, y / n));
  assertTrue(Phone.shows(Phone.screen(), 0xFF0000));
 }

 @Test(timeout = 10000)
 public void aStreetWithNoSegmentsZoomsOutToTheWholeMapAndStops() throws Exception {
  MapCanvas map = Phone.reset();
  map.zoomLevel = 2;
  // letterPos is one past the last street id and has no segments; the map zooms out to level 0 and
  // returns, and the timeout catches a loop.
  map.selectStreet(map.mapData.letterPos);
  assertEquals(0, map.zoomLevel);
 }

 @Test
 public void keysAndTheFireShortcutWaitWhileASearchRuns() throws Exception {
  MapCanvas map = Phone.reset();
  WordEntryCanvas entry = map.searchScreen;
  Phone.command(map.cmdSearch, map, entry);
  Phone.keys('5');
  Field worker = WordEntryCanvas.class.getDeclaredField("worker");
  worker.setAccessible(true);
  // A placeholder thread in worker stands for a running search: key 2 and the fire key -5 leave
  // the input at М and the worker untouched. It is cleared afterwards so Back can proceed.
  Thread search = new Thread();
  worker.set(entry, search);
  Phone.keys('2', -5);
  assertEquals("М", entry.input.toString());
  assertSame(search, worker.get(entry));
  worker.set(entry, null);
  Phone.command(entry.backCommand, entry, map);
 }

 @Test
 public void aPrefixWithNoStreetSaysNothingFoundAndBackReturnsToTheEntry() throws Exception {
  MapCanvas map = Phone.reset();
  WordEntryCanvas entry = map.searchScreen;
  Phone.command(map.cmdSearch, map, entry);
  type(entry, "ЫЫ");
  assertEquals(Phone.app.strings.labels[43], entry.hint);
  Phone.send(entry.okCommand, entry);
  Phone.waitFor(() -> Phone.current() instanceof MessageForm);
  MessageForm message = (MessageForm) Phone.current();
  assertEquals(Phone.app.strings.titles[7], message.getTitle());
  assertEquals(Phone.app.strings.labels[38], ((StringItem) message.get(0)).getText());
  Phone.command(message.backCommand, message, entry);
  Phone.command(entry.backCommand, entry, map);
 }

 @Test
 public void entryCyclesOneKeyStartsALetterOnAnotherDeletesAndStopsAtEighteen() throws Exception {
  MapCanvas map = Phone.reset();
  WordEntryCanvas entry = map.searchScreen;
  Phone.command(map.cmdSearch, map, entry);
  Phone.keys('2', '2', '2');
  // Three presses of 2 cycle to its third letter, 3 starts a new letter because the key differs,
  // and '*' deletes the letter before the cursor.
  assertEquals("В", entry.input.toString());
  Phone.keys('3', '3');
  assertEquals("ВЕ", entry.input.toString());
  Phone.keys('*');
  assertEquals("В", entry.input.toString());
  // LEFT moves the cursor to 0, so 5 inserts М in front and leaves the cursor at 1.
  Phone.keys(Phone.arrow(Canvas.LEFT), '5');
  assertEquals("МВ", entry.input.toString());
  assertEquals(1, entry.cursor);
  // Alternating 7 and 8 makes each press a new letter. Twenty presses stop at 18 letters, and Back
  // clears the input.
  for (int i = 0; i < 20; i++) Phone.keys(i % 2 == 0 ? '7' : '8');
  assertEquals(18, entry.input.length());
  Phone.command(entry.backCommand, entry, map);
  assertEquals(0, entry.input.length());
 }
}
