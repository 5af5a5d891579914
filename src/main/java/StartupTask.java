import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public class StartupTask extends TimerTask {
 public JMNApp app;
 public StartupTask(JMNApp app) {
  this.app = app;
 }
 /**
  * Runs on the timer thread, 1 s after startApp. The dictionary must exist first because the
  * splash and MapCanvas draw text through it.
  */
 public void run() {
  app.dictionary = new Dictionary();
  app.strings = new Strings();
  // Progress is counted in percent, capped by a 100 px bar.
  app.splash.addProgress((byte)5);
  app.mainScreen = new MapCanvas(app);
  Display.getDisplay(app).setCurrent(app.mainScreen);
  // The timer has no other task, so its thread ends here.
  app.timer.cancel();
 }
}
