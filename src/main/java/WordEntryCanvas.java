/*
 * Street-name search with multi-tap entry: each key press edits the input, scans the first
 * letter's range of street names and shows the first name whose lowercase form starts with the
 * lowercase input as a hint, enabling OK only on a match. OK, or the select key with a match, runs
 * a worker thread that lists every match; choosing one hands its street index to MapCanvas. Both
 * paths move the shared mapData street cursor, so keys are ignored while the worker runs.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class WordEntryCanvas extends Canvas implements CommandListener, Runnable {
  private Thread worker;
  private Command pendingCommand;
  private Displayable pendingDisplayable;

  public JMNApp app;
  public MapCanvas mainScreen;
  public Displayable returnScreen;
  public List wordList;
  public int matchCount = 0;
  /**
   * Absolute street indexes, kept parallel to the entries run appends to wordList.
   */
  public Vector matchIndexes = new Vector(5, 5);
  /**
   * 0–2, set from SettingsForm; selectLayout turns it into the active key tables.
   */
  public byte keyboardLayout = 0;
  public byte letterIndex = 0;
  /**
   * cycleLengths[k] equals activeKeys[k].length in every layout, bounding the multi-tap cycle for
   * digit key k.
   */
  public byte[] cycleLengths;
  public char[][] activeKeys;

  
  /**
   * Row k lists the characters digit key k cycles through, ending with the digit itself; e.g. key
   * 2 gives А, Б, В, Г, 2.
   */
  public byte[] layout0Lengths = {2, 7, 5, 5, 5, 5, 5, 5, 5, 5};
  public char[][] layout0Keys = {
   {' ', '0'}, // 0
   {'.', ',', '-', '1', '!', '/', '&'},
   {'А', 'Б', 'В', 'Г', '2'},
   {'Д', 'Е', 'Ж', 'З', '3'},
   {'И', 'Й', 'К', 'Л', '4'},
   {'М', 'Н', 'О', 'П', '5'},
   {'Р', 'С', 'Т', 'У', '6'},
   {'Ф', 'Х', 'Ц', 'Ч', '7'},
   {'Ш', 'Щ', 'Ъ', 'Ы', '8'},
   {'Ь', 'Э', 'Ю', 'Я', '9'}, // 9
  };
  public byte[] layout1Lengths = {2, 7, 5, 5, 4, 5, 4, 6, 5, 6};
  public char[][] layout1Keys = {
   {' ', '0'}, // 0
   {'.', ',', '-', '1', '!', '/', '&'},
   {'А', 'Б', 'В', 'Г', '2'},
   {'Д', 'Е', 'Ж', 'З', '3'},
   {'И', 'Й', 'К', '4'},
   {'Л', 'М', 'Н', 'О', '5'},
   {'П', 'Р', 'С', '6'},
   {'Т', 'У', 'Ф', 'Х', 'Ц', '7'},
   {'Ч', 'Ш', 'Щ', 'Ъ', '8'},
   {'Ы', 'Ь', 'Э', 'Ю', 'Я', '9'}, // 9
  };
  /**
   * Unlike layouts 0 and 1, key 0 here gives punctuation and key 1 gives space and 0.
   */
  public byte[] layout2Lengths = {7, 2, 5, 5, 5, 4, 4, 5, 6, 6};
  public char[][] layout2Keys = {
   {'.', ',', '-', '1', '!', '/', '&'},
   {' ', '0'},
   {'А', 'Б', 'В', 'Г', '2'},
   {'Д', 'Е', 'Ж', 'З', '3'},
   {'И', 'Й', 'К', 'Л', '4'},
   {'М', 'Н', 'О', '5'},
   {'П', 'Р', 'С', '6'},
   {'Т', 'У', 'Ф', 'Х', '7'},
   {'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', '8'},
   {'Ы', 'Ь', 'Э', 'Ю', 'Я', '9'}, // 9
  };
  
  public byte[] latinLengths = {2, 7, 4, 4, 4, 4, 4, 5, 4, 5};
  public char[][] latinKeys = {
   {' ', '0'}, // 0
   {'.', ',', '-', '1', '!', '/', '&'},
   {'A', 'B', 'C', '2'},
   {'D', 'E', 'F', '3'},
   {'G', 'H', 'I', '4'},
   {'J', 'K', 'L', '5'},
   {'M', 'N', 'O', '6'},
   {'P', 'Q', 'R', 'S', '7'},
   {'T', 'U', 'V', '8'},
   {'W', 'X', 'Y', 'Z', '9'}, // 9
  };

  public byte shiftState = 0;
  public String language = "RU";
  public StringBuffer input = new StringBuffer(0);
  public String hint = ""; 
  public byte cursor = 0;
  /**
   * Key code of the previous press; a repeat of the same digit cycles the last letter instead of
   * inserting a new one, and -1 means none.
   */
  public int lastKey = -1;

  public Command okCommand;
  public Command backCommand;
  
public WordEntryCanvas(JMNApp app, MapCanvas main) {
  this.app = app;
  this.mainScreen = main;
  returnScreen = main;
  
  okCommand = new Command(this.app.strings.labels[7], Command.OK, 0);
  backCommand = new Command(this.app.strings.labels[9], Command.BACK, 1);
  createWordList();
  addCommand(backCommand);
  setCommandListener(this);
}
public void commandAction(Command c, Displayable s) {
  synchronized(this) {
   if(worker != null) return;
   pendingCommand = c;
   pendingDisplayable = s;
   worker = new Thread(this);
   worker.start();
  }
}
public void run() {
 // Commands from the canvas itself arrive with this as displayable; anything else came from
 // wordList.
 if(pendingDisplayable == this) {
 if(pendingCommand == okCommand) {
  matchIndexes.removeAllElements();
  createWordList();
  System.gc();
  mainScreen.mapData.resetStreet();
  int minIndex = 0;
  int maxIndex = 0;
  int wordIndex = 0;
  // input is non-empty here, since OK is added only after a match for non-empty input.
  char currentChar = JMNApp.toLowerCyrillic(input.toString()).charAt(0);
  // A first char below 'А' (digit, punctuation, Latin) searches from index 0 up to the 'А' entry;
  // a letter searches from its own entry up to the next letter's, and 'я' up to letterPos.
  if(currentChar < 'А') {
   minIndex = 0;
   maxIndex = mainScreen.mapData.getLetterIndex('А');
  } else {
   minIndex = mainScreen.mapData.getLetterIndex(currentChar);
   if(currentChar < 'я') {
    maxIndex = mainScreen.mapData.getLetterIndex((char)(currentChar + 1));
   } else {
    maxIndex = mainScreen.mapData.letterPos;
   }
  }
  mainScreen.mapData.getLetterIndex(currentChar);
  mainScreen.mapData.resetStreet();
  mainScreen.mapData.seekStreet(minIndex);
  // wordIndex starts at minIndex, so the bound is maxIndex itself and matchIndexes gets absolute
  // street indexes.
  wordIndex = minIndex;
  do {
   if(JMNApp.toLowerCyrillic(mainScreen.mapData.readStreetName()).startsWith(JMNApp.toLowerCyrillic(input.toString()))) {
    wordList.append(mainScreen.mapData.readStreetName(), null);
    matchIndexes.addElement(new Integer(wordIndex));
    matchCount++;
   } 
   wordIndex++;
  } while(mainScreen.mapData.nextStreet() && wordIndex < maxIndex);
  // With no match, a Back-only message (type 2) is shown whose Back returns to this canvas.
  if(wordList.size() == 0) {
   new MessageForm(app, this, app.strings.titles[7], app.strings.labels[38], 2).show();
  } else {
   wordList.setSelectedIndex(0, true);
   Display.getDisplay(app).setCurrent(wordList);
  }
 } else if(pendingCommand == backCommand) {
  clearInput();
  Display.getDisplay(app).setCurrent(returnScreen);
 }
 } else if(pendingCommand == okCommand || pendingCommand == List.SELECT_COMMAND) {
  Integer matchIndex = (Integer)matchIndexes.elementAt(wordList.getSelectedIndex());
  if(wordList.getSelectedIndex() < matchCount) {
   mainScreen.selectStreet(matchIndex.intValue()); 
  } else {
   mainScreen.selectSegment(matchIndex.intValue());
  }
  clearInput();
  Display.getDisplay(app).setCurrent(mainScreen);
  matchIndexes.removeAllElements();
  createWordList();
  System.gc();
 } else if(pendingCommand == backCommand) {
  clearInput();
  removeCommand(okCommand);
  Display.getDisplay(app).setCurrent(this);
 }
 synchronized(this) {
  worker = null;
 }
}
public void paint(Graphics g) {
 g.setColor(0xFFFFFF);g.fillRect(0, 0, getWidth(), getHeight());
 g.setColor(0x555555);
 g.drawRect(8, 43, 112, 14);
 app.dictionary.drawText(g, app.strings.labels[39], 10, 10, false);
 app.dictionary.drawText(g, input.toString(), 10, 44, false);
 app.dictionary.drawText(g, app.strings.labels[40], 10, 24, false);
 app.dictionary.drawText(g, app.strings.labels[41], 10, 64, false);
 app.dictionary.drawText(g, hint, 10, 80, false);
 // The cursor is a 1-pixel bar placed by measuring input up to cursor, offset by the 10-pixel text
 // margin.
 g.setColor(0x8888FF);g.drawRect(app.dictionary.cursorOffset(input.toString(), cursor)+10, 44, 1, 12);
}
public void keyPressed(int key) {
 // Keys, like commands, are dropped while a worker runs: it scans the same street cursor.
 synchronized(this) {
  if(worker != null) return;
 }
 boolean canAdd = false;
 // '#' restarts the cycle; since lastKey becomes '#', the next digit, even a repeat, inserts a new
 // character.
 if(key == '#') letterIndex = 0;
 if(key == '*' || key == -8) {
  if(cursor - 1 >= 0) input.deleteCharAt(cursor - 1);
  if(cursor > 0) cursor--;
 }
 if(key >= '0' && key <= '9') {
  if(input.length() < 18) {
   if(lastKey != key) {
    letterIndex = 0; 
    // Precondition: selectLayout must have run, since activeKeys is indexed directly by key - '0'.
    input.insert(cursor, activeKeys[key - '0'][letterIndex]);
    cursor++;
   } else {
    // Repeats wrap: in layout 0, pressing 2 six times shows А, Б, В, Г, 2, then А again.
    if(letterIndex < cycleLengths[key - '0'] - 1) letterIndex++;
    else letterIndex = 0;
    // cycle the letter just inserted before the cursor
    input.setCharAt(cursor - 1, activeKeys[key - '0'][letterIndex]);
   }
    lastKey = key;
  }
 } else {
  if(input.length() > 0) {
   int action = getGameAction(key);
   if(key == '4' || action == LEFT){if(cursor > 0)cursor--;}
   if(key == '6' || action == RIGHT){if(cursor < input.length())cursor++;}
  }
  lastKey = key;
 }
 if(input.length() > 0) {
  int minIndex = 0;
  int maxIndex = 0;
  int wordIndex = 0;
  int matchIndex = -1;
  char currentChar = JMNApp.toLowerCyrillic(input.toString()).charAt(0);
  if(currentChar < 'А') {
   minIndex = 0;
   maxIndex = mainScreen.mapData.getLetterIndex('А');
  } else {
   minIndex = mainScreen.mapData.getLetterIndex(currentChar);
   if(currentChar < 'я') {
    maxIndex = mainScreen.mapData.getLetterIndex((char)(currentChar + 1));
   } else {
    maxIndex = mainScreen.mapData.letterPos;
   }
  }
  mainScreen.mapData.getLetterIndex(currentChar);
  mainScreen.mapData.resetStreet();
  mainScreen.mapData.seekStreet(minIndex);
  // wordIndex counts from 0 here, hence the bound maxIndex - minIndex; the loop breaks on the
  // first match, leaving the cursor on it for readStreetName.
  do {
   if(JMNApp.toLowerCyrillic(mainScreen.mapData.readStreetName()).startsWith(JMNApp.toLowerCyrillic(input.toString()))) {
   matchIndex = wordIndex;
   break;
   }
   wordIndex++;
  } while(mainScreen.mapData.nextStreet() && wordIndex < maxIndex - minIndex);
  if(matchIndex != -1) {
   hint = mainScreen.mapData.readStreetName();
   addCommand(okCommand);
   canAdd = true;
  } else {
   hint = this.app.strings.labels[43];
   removeCommand(okCommand);
  }
 } else {
  hint = this.app.strings.labels[43];
  removeCommand(okCommand);
 }
 // Key code -5 acts as OK, but only when this press produced a match.
 if(key == -5 && canAdd == true) {
  synchronized(this) {
   pendingCommand = okCommand;
   pendingDisplayable = this;
   worker = new Thread(this);
   worker.start();
  }
 }
System.gc();
repaint();

}
public void clearInput() {
 input.delete(0, input.length());
 hint = "";
 cursor = 0;
 // Resetting lastKey makes the next digit insert rather than cycle.
 lastKey = -1;
 removeCommand(okCommand);
}
public void createWordList() {
 // A new List drops all previous entries; it shares the commands and listener, and run tells its
 // commands apart by displayable.
 wordList = new List(this.app.strings.labels[54], List.IMPLICIT); 
 wordList.addCommand(okCommand);
 wordList.addCommand(backCommand);
 wordList.setCommandListener(this);
}
public void selectLayout() {
 // Other values leave the previously selected tables unchanged.
 if(keyboardLayout == 0) {
  cycleLengths = layout0Lengths;
  activeKeys = layout0Keys;
 } else if(keyboardLayout == 1) {
  cycleLengths = layout1Lengths;
  activeKeys = layout1Keys;
 } else if(keyboardLayout == 2) {
  cycleLengths = layout2Lengths;
  activeKeys = layout2Keys;
 }
}
}
