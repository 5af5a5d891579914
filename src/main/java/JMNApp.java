/*
 * MIDlet entry point: the first startApp shows a SplashCanvas and schedules a StartupTask one
 * second later to build the shared strings, dictionary and map screen held in the public fields.
 * Static helpers convert and lowercase Cyrillic text.
 */
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JMNApp extends MIDlet {
  public SplashCanvas splash;
  public MapCanvas mainScreen;
  
  public Strings strings;
  public Dictionary dictionary;
  public String version = "0";
  public Timer timer;
  
  public void startApp()  {
   // A resume after pauseApp calls startApp again; the screen shown before the pause stays.
   if (splash != null) return;
   System.gc();
   version = getAppProperty("MIDlet-Version");
   StartupTask task = new StartupTask(this);
   splash = new SplashCanvas(this);
   Display.getDisplay(this).setCurrent(splash);
   timer = new Timer();
   timer.schedule(task, 1000);
  }
  public void pauseApp() {}
  public void destroyApp(boolean uc) {}
  
  // 1251
  public static String latinToCyrillic(String str) {
   // Char codes 192–255 become U+0410–U+044F, e.g. 192 + 0x350 = 1040 ('А'); other chars pass
   // through.
   char chars[] = str.toCharArray();
   for(int i = 0; i < chars.length; i++) {
    if(chars[i] >= 192 && chars[i] < 256) {
     chars[i] += 0x350;
    }
   }
   return new String(chars);
  }
  public static String toLowerCyrillic(String str) {
   char chars[] = new char[str.length()];
   for(int i = 0; i < str.length(); i++) {
    chars[i] = str.charAt(i);
    // Only 'А'..'Я' (U+0410–U+042F) move up 32 to 'а'..'я'; Latin and other chars are unchanged.
    if(str.charAt(i) >= 'А' && str.charAt(i) <= 'Я') {
     chars[i] += 32;
    }
   }
   return new String(chars);
  }
}
