/**
 * The UI texts. Each array is sized to the highest index the screens read, and only those slots
 * are filled.
 */
public class Strings {
 /**
  * Screens read these arrays by fixed index, so each text must keep its slot; slots not set here
  * stay null.
  */
 public String[] titles = new String[24];
 public String[] labels = new String[95];
 public String[] messages = new String[30];
 public String[] texts = new String[46];

 public Strings() {
  titles[7] = "Поиск";
  titles[21] = "OK";
  titles[23] = "Назад";

  // labels[1] titles the station list and labels[9] names its Back command.
  labels[0] = "Поиск";
  labels[1] = "Метро";
  labels[4] = "Курсор";
  labels[5] = "Помощь";
  labels[6] = "Выход";
  labels[7] = "OK";
  labels[8] = "Готово";
  labels[9] = "Назад";
  labels[10] = "Настройки";
  labels[94] = "О программе";

  labels[44] = "Показывать:";
  labels[32] = "Станции метро";
  labels[33] = "Реки";
  labels[85] = "Подробно на 2-м масштабе";
  labels[86] = "Значок отрисовки";
  labels[87] = "Раскладка поиска:";
  labels[88] = "По 4 буквы на клавишу";
  labels[89] = "Телефонная: 5-ЛМНО";
  labels[90] = "Знаки на 0: 5-МНО";

  // labels[43] is the search hint when no street matches the typed prefix, and labels[38] is the
  // text of the message shown after OK in that case, under titles[7].
  labels[39] = "Начало названия";
  labels[40] = "улицы:";
  labels[41] = "Найдено:";
  labels[43] = "нет совпадений";
  labels[38] = "Улица не найдена";
  labels[54] = "Улицы";

  // messages[24] is the text the Help command shows.
  messages[15] = "Подождите";
  messages[16] = "Идёт обработка...";
  messages[24] = "2 4 6 8 - сдвиг карты\n1 - рамка увеличения\n5 - увеличить или следующий объект\n3 - уменьшить\n0 - курсор\n7 - масштаб\n9 - мини-карта";
  messages[28] = "Карта города\nНомер копии: ";
  messages[29] = "\nОбразец города вымышлен.";

  // Suffixes 25 to 31 are picked as texts[25 + kind - 1] from a 3-bit kind in the street record,
  // so kind 1 gives texts[25] and kind 7 texts[31]; texts[45] ends bridge names.
  texts[25] = " ул.";
  texts[26] = " пр.";
  texts[27] = " пер.";
  texts[28] = " пл.";
  texts[29] = " наб.";
  texts[30] = " б-р";
  texts[31] = " ш.";
  texts[45] = " мост";
 }
}
