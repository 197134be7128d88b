import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class CodecTest {
   /** Job 18: the public calls give MD5 as lower-case hex and XOR codes zero-padded to four digits. */
   @Test
   public void md5HexAndPaddedXorCodes() {
      assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Digest.hash("abc"));
      assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Digest().compute(""));
      assertEquals("00960050", XorStringCodec.decode("ab", "\u0001P"));
   }

   /** MD5 agrees with the JDK's across the padding and block edges, on bytes above 127, with one digest reused. */
   @Test
   public void md5MatchesTheJdkAtEveryLengthUpToThreeBlocks() throws Exception {
      Md5Digest reused = new Md5Digest();
      StringBuffer text = new StringBuffer();
      for (int length = 0; length <= 200; length++) {
         String s = text.toString();
         StringBuffer expected = new StringBuffer();
         byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
         for (int i = 0; i < digest.length; i++) {
            expected.append(Integer.toHexString(0x100 | digest[i] & 0xFF).substring(1));
         }
         assertEquals("length " + length, expected.toString(), reused.compute(s));
         text.append(length % 3 == 0 ? '\u00e9' : (char) ('a' + length % 26));
      }
   }

   /** The key repeats, and codes of one to five digits are padded to at least four. */
   @Test
   public void xorKeyRepeatsAndEveryCodeWidthIsPadded() {
      assertEquals("0003" + "0099" + "0998" + "1000" + "20013" + "0003",
            XorStringCodec.decode("\u0002b\u03e7\u03e9\u4e2c\u0002", "\u0001"));
      assertEquals("0000" + "0000" + "0000", XorStringCodec.decode("xyx", "xy"));
   }
}
