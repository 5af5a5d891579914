/*
 * Settings screen that mirrors MapCanvas display flags and the search keyboard layout in two
 * choice groups and keeps them in a one-record RMS store. populateForm copies MapCanvas values
 * into the form and applyForm copies them back; OK applies and saves, Back discards edits by
 * repopulating, and both return to the map. loadSettings reads the stored record into MapCanvas
 * and refreshes the form.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsForm extends Form implements CommandListener {
 public JMNApp app;
 public MapCanvas mainScreen;
 public Command okCommand;
 public Command backCommand;
 
 public ChoiceGroup optionsGroup;
 public ChoiceGroup layoutGroup;
 
 public RecordStore store;
 public String storeName = "opt_lite";
 
 public SettingsForm(JMNApp app, MapCanvas main) {
  super("");
  this.app = app;
  this.mainScreen = main;
  setTitle(this.app.strings.labels[10]);
 
  append(this.app.strings.labels[44]);
  // Positions 0–3 match record bytes 0–3 and MapCanvas drawItems, drawRivers, showLines,
  // showIndicator in that order.
  optionsGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
  optionsGroup.append(this.app.strings.labels[32], null);
  optionsGroup.append(this.app.strings.labels[33], null);
  optionsGroup.append(this.app.strings.labels[85], null);
  optionsGroup.append(this.app.strings.labels[86], null);
  append(optionsGroup);
  
  append(this.app.strings.labels[87]);
  // The selected index is stored as keyboardLayout, so the three entries stand for layouts 0, 1
  // and 2.
  layoutGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE);
  layoutGroup.append(this.app.strings.labels[88], null);
  layoutGroup.append(this.app.strings.labels[89], null);
  layoutGroup.append(this.app.strings.labels[90], null);
  append(layoutGroup);
  
  populateForm();
  
  okCommand = new Command(this.app.strings.labels[7], Command.OK, 0);
  backCommand = new Command(this.app.strings.labels[9], Command.BACK, 1);
  addCommand(okCommand);
  addCommand(backCommand);
  setCommandListener(this);
 }
 public void commandAction(Command c, Displayable s) {
  if(c == okCommand) {
    applyForm();
    saveSettings();
    mainScreen.zoomChanged = true;
  } else if(c == backCommand) {
    // Reverts the unsaved checkbox state to the current MapCanvas values.
    populateForm(); 
  }
  Display.getDisplay(app).setCurrent(mainScreen);
 }
 public void populateForm() {
  optionsGroup.setSelectedIndex(0, mainScreen.drawItems);
  optionsGroup.setSelectedIndex(1, mainScreen.drawRivers);
  optionsGroup.setSelectedIndex(2, mainScreen.showLines);
  optionsGroup.setSelectedIndex(3, mainScreen.showIndicator);
  layoutGroup.setSelectedIndex(mainScreen.searchScreen.keyboardLayout, true);
 }
 public void applyForm() {
  mainScreen.drawItems = optionsGroup.isSelected(0);
  mainScreen.drawRivers = optionsGroup.isSelected(1);
  mainScreen.showLines = optionsGroup.isSelected(2);
  mainScreen.showIndicator = optionsGroup.isSelected(3);
  mainScreen.searchScreen.keyboardLayout = (byte)layoutGroup.getSelectedIndex();
 }
 /**
  * Opens (creating if absent) the store and reads only the first enumerated record, which
  * saveSettings leaves as the only one. Returns false for an empty store or RMS failure; returns
  * true once a record exists even if parsing it threw, in which case fields set before the
  * exception keep their new values.
  */
 public boolean loadSettings() {
   int recordId = -1;
   RecordEnumeration re = null;
   byte[] recordData = null;
   try {
    store = RecordStore.openRecordStore(storeName, true);
    re = store.enumerateRecords(null, null, false);
    if ( re.numRecords() > 0 ) {
      try {
       recordId = re.nextRecordId();
      } catch ( InvalidRecordIDException irie ) {
       return false;
      }
     if(recordId != -1) {
      try {
       recordData = new byte[store.getRecordSize(recordId)];
       store.getRecord(recordId, recordData, 0);
       // Only a byte equal to 1 means true; 0 or any other value gives false.
       if(recordData[0] == 1) {
        mainScreen.drawItems = true;
       } else {
        mainScreen.drawItems = false;
       }
       if(recordData[1] == 1) {
        mainScreen.drawRivers = true;
       } else {
        mainScreen.drawRivers = false;
       }
       if(recordData[2] == 1) {
        mainScreen.showLines = true;
       } else {
        mainScreen.showLines = false;
       }
       if(recordData[3] == 1) {
        mainScreen.showIndicator = true;
       } else {
        mainScreen.showIndicator = false;
       }
       mainScreen.searchScreen.keyboardLayout = recordData[10];
       StringBuffer temp = new StringBuffer("");
       // Byte 11 is the seed length and bytes 12 onward its characters, each widened from one byte
       // to a char.
       for(int i = 0; i < recordData[11]; i++) {
        temp.append((char)recordData[12+i]);
       }
       mainScreen.seed = temp.toString();
       populateForm();
      } catch(Exception e) {
      }
     }
     re.destroy();
     store.closeRecordStore();
     return true;
    }
    re.destroy();
    store.closeRecordStore();
    return false;
   } catch (RecordStoreException rse) {
    return false;
   }
 }
 /**
  * Deletes the whole store first so exactly one record remains, then writes a fresh 30-byte
  * record; any failure, including a missing store on delete, is swallowed.
  */
 public void saveSettings() {
  try {
       RecordStore.deleteRecordStore(storeName);
      } catch (Exception ee) {};
      try {
      applyForm();
      // Layout: bytes 0–3 flags, byte 10 keyboard layout, byte 11 seed length, bytes 12–29 seed,
      // bytes 4–9 stay 0; a seed fits only up to 18 characters (12 + 18 = 30).
      byte[] data = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      if(mainScreen.drawItems)data[0] = 1;
      if(mainScreen.drawRivers)data[1] = 1;
      if(mainScreen.showLines)data[2] = 1;
      if(mainScreen.showIndicator)data[3] = 1;
      data[10] = mainScreen.searchScreen.keyboardLayout;
      data[11] = (byte)mainScreen.seed.length(); 
      for(int i = 0; i < mainScreen.seed.length(); i++) {
       // Each char keeps only its low 8 bits, and loadSettings widens a signed byte back, so only
       // chars 0–127 read back unchanged.
       data[12+i] = (byte)mainScreen.seed.charAt(i);
      }
      store = RecordStore.openRecordStore(storeName, true);
      store.addRecord(data,0,data.length);
      store.closeRecordStore();
      } catch (Exception e) {
      }
 }
}
