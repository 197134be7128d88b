public final class XorStringCodec
{
  // XOR with the repeating key, each code written as a zero-padded number
  public static String decode(String paramString1, String paramString2)
  {
    int[] arrayOfInt = new int[paramString1.length()];
    String str1 = "";
    String str2 = "";
    int i = 0;
    int j = 0;

    while (i < paramString1.length()) {
      if (j == paramString2.length()) {
        j = 0;
      }
      arrayOfInt[i] = (paramString1.charAt(i) ^ paramString2.charAt(j));

      i++;
      j++;
    }
    for (int k = 0; k < paramString1.length(); k++) {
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
