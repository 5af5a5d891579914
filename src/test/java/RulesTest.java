/*
 * Unit checks of decoding and geometry rules: bit fields packed in segment, node and mstr bytes,
 * walks over the river records and the street letter index, bridge lookup in the extra node data,
 * the segment crossing test and the Cyrillic letter conversions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
 @Test
 public void packedFieldsDecode() throws Exception {
  RoadDataLoader data = new RoadDataLoader(Phone.app());
  data.segmentData[0] = (byte) 0xAB;
  data.segmentData[1] = (byte) 0xCE;
  data.segmentData[2] = (byte) 0x34;
  data.segmentData[3] = (byte) 0x5F;
  data.segmentData[4] = (byte) 0x77;
  // Bytes AB CE 34 5F 77 read as 40 bits: street 0xABC in the top 12, then two flag bits both 1,
  // then a 13-bit start 0x11A2 and a 13-bit end 0x1F77.
  assertEquals(0xABC, data.getSegmentStreet(0));
  assertEquals(0x11A2, data.getSegmentStartNode(0));
  assertEquals(0x1F77, data.getSegmentEndNode(0));
  assertTrue(data.isSegmentBridge(0));
  assertTrue(data.isSegmentNamed(0));
  data.nodeData[0] = 0x12;
  data.nodeData[1] = 0x34;
  data.nodeData[2] = 0x56;
  // A node packs two 12-bit coordinates in 3 bytes: 12 34 56 gives x 0x123 and y 0x456.
  assertEquals(0x123, data.getNodeX(0));
  assertEquals(0x456, data.getNodeY(0));
  data.mstrData[1] = 0x1B;
  // Fields are 2 bits, four to a byte, high bits first: byte 1 is 0x1B, binary 00 01 10 11, so
  // indexes 4 to 7 give 0, 1, 2 and 3.
  assertEquals(0, data.getMstrBits(4));
  assertEquals(1, data.getMstrBits(5));
  assertEquals(2, data.getMstrBits(6));
  assertEquals(3, data.getMstrBits(7));
 }

 @Test
 public void walksCoverTheirFilesAndTheLetterIndexSkipsLettersWithNoStreet() throws Exception {
  RoadDataLoader data = Phone.reset().mapData;
  int bytes = 0;
  data.resetRiver();
  do {
   // Each river record takes riverLength bytes plus 2, so the walk's sum equals the file length.
   bytes += data.riverLength + 2;
  } while (data.nextRiver());
  assertEquals(data.riverData.length, bytes);
  assertEquals(3, data.riverCount);

  int yu = data.getLetterIndex('Ю');
  data.seekStreet(yu);
  assertTrue(data.readStreetName().startsWith("Ю"));
  data.seekStreet(yu - 1);
  assertFalse(data.readStreetName().startsWith("Ю"));
  // A letter with no street gives the index of the next letter that has one, here Ю, in either
  // case; a non-Cyrillic letter gives 0.
  assertEquals(yu, data.getLetterIndex('Ы'));
  assertEquals(yu, data.getLetterIndex('э'));
  assertEquals(0, data.getLetterIndex('Q'));

  int low = 0;
  while (!data.isSegmentBridge(low)) low++;
  int high = data.segmentCount - 1;
  while (!data.isSegmentBridge(high)) high--;
  // Seeking the last bridge and then the first shows the lookup also goes backwards; recordKey
  // holds the found segment, and its first extra node lies between the segment's ends in x.
  assertTrue(data.seekAddNode(high));
  assertTrue(data.seekAddNode(low));
  assertEquals(low, data.recordKey);
  int x1 = data.getNodeX(data.getSegmentStartNode(low));
  int x2 = data.getNodeX(data.getSegmentEndNode(low));
  assertTrue(Math.min(x1, x2) <= data.getAddNodeX(0) && data.getAddNodeX(0) <= Math.max(x1, x2));

  int none = low + 1;
  while (data.isSegmentBridge(none)) none++;
  int next = none;
  while (!data.isSegmentBridge(next)) next++;
  // A plain segment after the first bridge has no extra node, while the next bridge does.
  assertFalse(data.seekAddNode(none));
  assertTrue(data.seekAddNode(next));
 }

 @Test
 public void segmentsIntersectCountsTouchingButNotParallel() throws Exception {
  MapCanvas map = Phone.reset();
  // Crossing, a touching end and a T-junction count; a gap, parallel lines and overlapping
  // collinear segments do not.
  assertTrue(map.segmentsIntersect(0, 0, 10, 0, 5, -5, 5, 5));
  assertTrue(map.segmentsIntersect(0, 0, 10, 0, 10, -5, 10, 5));
  assertTrue(map.segmentsIntersect(0, 0, 10, 0, 5, 0, 5, 5));
  assertFalse(map.segmentsIntersect(0, 0, 10, 0, 11, -5, 11, 5));
  assertFalse(map.segmentsIntersect(0, 0, 10, 0, 0, 1, 10, 1));
  assertFalse(map.segmentsIntersect(0, 0, 10, 0, 5, 0, 15, 0));
 }

 @Test
 public void windows1251LettersBecomeCyrillicAndOnlyCapitalsAreLowered() {
  assertEquals("Ая-A1", JMNApp.latinToCyrillic("\u00C0\u00FF-A1"));
  assertEquals("аяъ Zя", JMNApp.toLowerCyrillic("АЯЪ Zя"));
 }
}
