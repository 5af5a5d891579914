import static java.util.concurrent.TimeUnit.SECONDS;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts JMNApp in MicroEmulator's headless host (once, and again after Exit) and drives it through
 * the display, as the phone's keys and menu do.
 */
public class Phone {
 static JMNApp app;

 static JMNApp app() throws Exception {
  if (app == null || MIDletBridge.getCurrentMIDlet() != app) {
   org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "JMNApp"});
   waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof JMNApp
     && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MapCanvas);
   app = (JMNApp) MIDletBridge.getCurrentMIDlet();
   settle();
  }
  return app;
 }

 static MapCanvas map() {
  return app.mainScreen;
 }

 static Displayable current() {
  return Display.getDisplay(app).getCurrent();
 }

 static DisplayAccess access() {
  return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
 }

 static void waitFor(BooleanSupplier condition) throws Exception {
  long end = System.currentTimeMillis() + 10000;
  while (!condition.getAsBoolean()) {
   if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
   Thread.sleep(10);
  }
 }

 /** Returns when the event queue has run what came before, repaints included. */
 static void settle() throws Exception {
  for (int i = 0; i < 3; i++) {
   CountDownLatch done = new CountDownLatch(1);
   Display.getDisplay(app).callSerially(done::countDown);
   done.await(10, SECONDS);
  }
 }

 /** Key presses on the current screen; digits are their characters, arrows Canvas game actions. */
 static void keys(int... codes) throws Exception {
  for (int code : codes) {
   access().keyPressed(code);
   settle();
  }
 }

 static int arrow(int gameAction) {
  return map().getKeyCode(gameAction);
 }

 /** Screens drop a command while their worker thread handles the last one, so each waits for it. */
 static void command(Command command, Displayable on, Displayable then) throws Exception {
  send(command, on);
  waitFor(() -> current() == then);
  idle();
  settle();
 }

 static void send(Command command, Displayable on) throws Exception {
  idle();
  access().commandAction(command, on);
 }

 static void idle() throws Exception {
  for (Object screen : new Object[] {map(), map().searchScreen, map().alertBox, current()}) {
   try {
    Field worker = screen.getClass().getDeclaredField("worker");
    worker.setAccessible(true);
    waitFor(() -> {
     try {
      return worker.get(screen) == null;
     } catch (IllegalAccessException e) {
      throw new AssertionError(e);
     }
    });
   } catch (NoSuchFieldException e) {
    // this screen handles its commands at once
   }
  }
 }

 /** The map painted on the event thread, as the screen shows it. */
 static Image screen() throws Exception {
  MapCanvas canvas = map();
  Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
  CountDownLatch done = new CountDownLatch(1);
  Display.getDisplay(app).callSerially(() -> {
   canvas.paint(image.getGraphics());
   done.countDown();
  });
  done.await(10, SECONDS);
  return image;
 }

 /** Whether the map point lies inside the view at the current zoom level. */
 static boolean inView(MapCanvas map, int x, int y) {
  int factor = map.zoomFactors[map.zoomLevel];
  return map.viewX <= x && x <= map.viewX + map.screenWidth * factor
    && map.viewY <= y && y <= map.viewY + map.screenHeight * factor;
 }

 static int pixel(Image image, int x, int y) {
  int[] pixel = new int[1];
  image.getRGB(pixel, 0, 1, x, y, 1, 1);
  return pixel[0] & 0xFFFFFF;
 }

 static boolean shows(Image image, int color) {
  int[] pixels = new int[image.getWidth() * image.getHeight()];
  image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
  for (int pixel : pixels) {
   if ((pixel & 0xFFFFFF) == color) return true;
  }
  return false;
 }

 /** The map as it starts: level 0, centred, panning, nothing marked, every paint a full one. */
 static MapCanvas reset() throws Exception {
  app();
  idle();
  MapCanvas map = map();
  Display.getDisplay(app).setCurrent(map);
  waitFor(() -> current() == map);
  settle();
  map.setMode(0);
  map.zoomLevel = 0;
  map.viewX = map.mapWidth / 2 - map.screenWidth * 16 / 2;
  map.viewY = map.mapHeight / 2 - map.screenHeight * 16 / 2;
  map.centerX = map.screenWidth / 2;
  map.centerY = map.screenHeight / 2;
  map.hasPointer = map.highlightActive = map.showLines = map.showIndicator = map.showScale = map.moved = false;
  map.drawItems = map.drawRivers = map.showMinimap = map.zoomChanged = true;
  map.selectedStreet = map.selectedSegment = -1;
  map.hitCursor = 0;
  map.searchScreen.keyboardLayout = 0;
  map.repaint();
  settle();
  return map;
 }
}
