/*
 * Holds the stations as parallel arrays, lists their names in an implicit List and moves the map
 * pointer to the one chosen. prepare must run before the list is shown. It records the map that
 * commandAction later calls showPointer on and returns to, and it refills the rows from names each
 * time. kindAt maps a station index to the line group that contains it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The metro stations of the sample town. Stations of one line are stored together and in order;
 * each line is a group with its offset, size and colour.
 */
public class ObjectList extends List implements CommandListener {
 public static class Group {
  public int offset;
  public int size;
  public int color;
  public Group(int offset, int size, int color) {
   this.offset = offset;
   this.size = size;
   this.color = color;
  }
 }

 public JMNApp app;
 public MapCanvas map;
 public Command backCommand;
 public Image icons;

 /**
  * Groups are contiguous and in order: offsets 0, 7 and 15 with sizes 7, 8 and 5 cover all 20
  * stations, so each offset is the previous offset plus its size.
  */
 public Group[] groups = {new Group(0, 7, 0xE02020), new Group(7, 8, 0x2060E0), new Group(15, 5, 0x20A040)};
 public String[] names = {"Западная", "Кирпичный завод", "Рыночная", "Центральная", "Липовая роща", "Восточная", "Заставная",
  "Северный парк", "Мельничная", "Речной вокзал", "Театральная", "Соборная", "Садовая", "Южный вокзал", "Лесопарк",
  "Сосновка", "Гончарная", "Площадь Мира", "Заречье", "Яблоневый сад"};
 /**
  * Station i lies at map point (xs[i], ys[i]). names, xs and ys must stay the same length, since
  * count is taken from names alone.
  */
 public int[] xs = {634, 1038, 1402, 1704, 2037, 2444, 2810, 1560, 1590, 1642, 1793, 1914, 1985, 2000, 2039, 2567, 2262, 1521, 1159, 819};
 public int[] ys = {1507, 1632, 1790, 1946, 2051, 2131, 2262, 438, 968, 1398, 1706, 2305, 2744, 3210, 3622, 1190, 1493, 2171, 2555, 2924};
 public int count = names.length;

 public ObjectList(JMNApp app) {
  super(app.strings.labels[1], List.IMPLICIT);
  this.app = app;
  backCommand = new Command(app.strings.labels[9], Command.BACK, 1);
  addCommand(backCommand);
  setCommandListener(this);
  // If the image fails to load, icons stays null; rows are appended without images in any case.
  try {
   icons = Image.createImage("/icons.png");
  } catch (IOException e) {
  }
 }
 public void prepare(MapCanvas map) {
  this.map = map;
  deleteAll();
  for(int i = 0; i < count; i++) {
   append(names[i], null);
  }
 }
 /**
  * Choosing a station puts the pointer on it; Back returns to the map unchanged.
  */
 public void commandAction(Command c, Displayable s) {
  // Any other command, Back included, skips this and only returns to the map, so neither the
  // pointer nor the view changes.
  if(c == List.SELECT_COMMAND) {
   map.showPointer(xs[getSelectedIndex()], ys[getSelectedIndex()]);
  }
  Display.getDisplay(app).setCurrent(map);
 }
 public int kindAt(int i) {
  int k = 0;
  while(i >= groups[k].offset + groups[k].size) k++;
  return k;
 }
}
