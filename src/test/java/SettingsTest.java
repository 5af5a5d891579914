/*
 * Checks the settings form. OK applies the layer switches and search layout to the map and search
 * screen and stores them in the opt_lite record store. loadSettings reads them back at the next
 * start. Back discards the edits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
 @Test
 public void okSavesTheSwitchesAndLayoutWhichTheMapAndSearchUseAtOnceAndAtTheNextStart() throws Exception {
  MapCanvas map = Phone.reset();
  SettingsForm form = map.setupScreen;
  Phone.command(map.cmdSetup, map, form);
  // Unchecking option 1 turns rivers off, and layout 1 makes key 5 give Л.
  form.optionsGroup.setSelectedIndex(1, false);
  form.layoutGroup.setSelectedIndex(1, true);
  Phone.command(form.okCommand, form, map);
  assertFalse(map.drawRivers);
  assertFalse(Phone.shows(Phone.screen(), 0x0000FF));

  RecordStore store = RecordStore.openRecordStore("opt_lite", false);
  RecordEnumeration records = store.enumerateRecords(null, null, false);
  byte[] record = records.nextRecord();
  store.closeRecordStore();
  // Byte 0 holds option 0 (on), byte 1 option 1 (off) and byte 10 the layout.
  assertEquals(1, record[0]);
  assertEquals(0, record[1]);
  assertEquals(1, record[10]);

  map.drawRivers = true;
  map.searchScreen.keyboardLayout = 0;
  String seed = map.seed;
  // The seed is cleared and the switches reverted so only loadSettings can restore them from the
  // store.
  map.seed = "";
  assertTrue(new SettingsForm(Phone.app, map).loadSettings());
  assertFalse(map.drawRivers);
  assertEquals(1, map.searchScreen.keyboardLayout);
  assertEquals(seed, map.seed);

  Phone.command(map.cmdSearch, map, map.searchScreen);
  Phone.keys('5');
  assertEquals("Л", map.searchScreen.input.toString());
  Phone.command(map.searchScreen.backCommand, map.searchScreen, map);
 }

 @Test
 public void backDropsTheEdits() throws Exception {
  MapCanvas map = Phone.reset();
  SettingsForm form = map.setupScreen;
  Phone.command(map.cmdSetup, map, form);
  form.optionsGroup.setSelectedIndex(0, false);
  Phone.command(form.backCommand, form, map);
  assertTrue(map.drawItems);
  assertTrue(form.optionsGroup.isSelected(0));
 }
}
