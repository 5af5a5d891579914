import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the texts of the splash, the search screen and the map in one small system font.
 */
public class Dictionary {
 public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

 /**
  * The text in the current colour with its top at y, its left edge at x, or centred on x.
  */
 public void drawText(Graphics g, String text, int x, int y, boolean centred) {
  g.setFont(font);
  g.drawString(text, x, y, Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT));
 }

 /**
  * A label box: the background behind the text, a rule in the current colour on the side that
  * faces the map (the top edge when bottom is true), then the text.
  */
 public void drawText(Graphics g, String text, int x, int y, boolean centred, int background, boolean bottom) {
  int color = g.getColor();
  int width = font.stringWidth(text) + 4;
  int left = centred ? x - width / 2 : x - 2;
  int height = font.getHeight();
  g.setColor(background);
  g.fillRect(left, y, width, height);
  g.setColor(color);
  g.drawLine(left, bottom ? y : y + height - 1, left + width - 1, bottom ? y : y + height - 1);
  drawText(g, text, x, y, centred);
 }

 /**
  * The width in pixels of the first cursor characters of text.
  */
 public int cursorOffset(String text, int cursor) {
  return font.substringWidth(text, 0, cursor);
 }
}
