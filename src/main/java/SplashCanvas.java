/*
 * Splash screen that paints the logo on its first repaint, then a version label once and a
 * progress bar that addProgress advances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
 public JMNApp app;
 public boolean showSplash = true;
 public byte progress = 0;
 public byte reserved = 0;
 public byte logoHeight = 0;
 public byte logoWidth = 0;
 public SplashCanvas(JMNApp app) {
  this.app = app;
 }
public void paint(Graphics g) {
 // The first paint clears to white and draws the logo, recording its size to place the version
 // text later.
 if(showSplash == true) {
  g.setColor(0xFFFFFF);g.fillRect(0, 0, getWidth(), getHeight());
  try {
   Image image=Image.createImage("/splash.png");
   logoHeight = (byte)image.getHeight();
   logoWidth = (byte)image.getWidth();
   g.drawImage(image,getWidth() / 2 - logoWidth / 2, 2, Graphics.TOP|Graphics.LEFT);
  } catch (IOException e) {
  }
  showSplash = false;
 } else {
  // logoHeight doubles as a flag: zeroing it after drawing means the version labels appear once,
  // on the first later paint.
  if(logoHeight != 0) {
   app.dictionary.drawText(g, "Версия " + app.version, getWidth() / 2 - logoWidth / 2 + 8, 2 + logoHeight - 29, false);
   app.dictionary.drawText(g, "ЛАЙТ-128", getWidth() / 2 - logoWidth / 2 + 10, 2 + logoHeight - 18, false);
   logoHeight = 0;
  }
  // Clears the 30×12 area where the previous percentage text sat before redrawing it.
  g.setColor(0xFFFFFF); g.fillRect(getWidth() / 2 - 15, getHeight() - 14, 30, 12);
  g.setColor(0xFF); g.drawRect(getWidth() / 2 - 50, getHeight() - 14, 100, 12);
  // progress is used directly as pixel width inside the 100-pixel outline, e.g. 5 fills 5 of 100
  // pixels.
  g.fillRect(getWidth() / 2 - 50, getHeight() - 14, progress, 12);
  g.setColor(0x000000);
  app.dictionary.drawText(g, progress + "%", getWidth() / 2, getHeight() - 14, true);
 }
 System.gc();
}
public void addProgress(byte amount) {
 progress += amount;
 repaint();
}
}
