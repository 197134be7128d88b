/**
 * Turns text into a string of decimal digits. Each char is XORed with the key char at the same
 * position modulo the key length, and each result is written as at least four zero-padded digits:
 * 7 becomes 0007, and 123 becomes 0123. An empty key makes charAt(0) throw on non-empty text.
 */
public final class XorStringCodec
{
  // XOR with the repeating key, each code written as a zero-padded number
  public static String decode(String text, String key)
  {
    int[] arrayOfInt = new int[text.length()];
    String str1 = "";
    String str2 = "";
    int i = 0;
    int j = 0;

    while (i < text.length()) {
      if (j == key.length()) {
        j = 0;
      }
      arrayOfInt[i] = (text.charAt(i) ^ key.charAt(j));

      i++;
      j++;
    }
    for (int k = 0; k < text.length(); k++) {
      if (arrayOfInt[k] < 10) {
        str2 = new StringBuffer("000").append(arrayOfInt[k]).toString();
      } else if (arrayOfInt[k] < 100) {
        str2 = new StringBuffer("00").append(arrayOfInt[k]).toString();
      } else if (arrayOfInt[k] < 1000) {
        str2 = new StringBuffer("0").append(arrayOfInt[k]).toString();
      } else {
        str2 = String.valueOf(arrayOfInt[k]);
      }
      str1 = new StringBuffer(String.valueOf(str1)).append(str2).toString();
    }

    return str1;
  }
}
