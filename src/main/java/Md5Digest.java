// MD5 message digest producing a lowercase hex string.
public final class Md5Digest {
   /**
    * The four 32-bit chaining words, kept in longs; carries above bit 31 are left in place but
    * never reach the low 32 bits, which are all that rotate and encodeWords read.
    */
   private long[] state = new long[4];
   /**
    * Message length in bits, low part in count[0] and high part in count[1]; count[0] shifted
    * right by 3 and masked to 6 bits gives the fill position within the current 64-byte block.
    */
   private long[] count = new long[2];
   /**
    * Holds the bytes of an unfinished 64-byte block between update calls.
    */
   private byte[] buffer = new byte[64];
   private byte[] digest = new byte[16];
   /**
    * Result of the last compute call, 32 lowercase hex characters.
    */
   private String hexDigest;
   /**
    * Padding source: a single 1 bit (0x80) followed by zeros; update takes only its first
    * padLength bytes, which range from 1 to 64.
    */
   private static byte[] PADDING = new byte[]{Byte.MIN_VALUE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * Runs the whole digest over the text: hash the bytes, append padding and the 64-bit bit
    * length, then encode the state as hex.
    */
   public final String compute(String text) {
      this.init();
      // init() resets state and count, so one instance can be reused. getBytes() uses the platform
      // default charset, and all of its bytes are hashed.
      byte[] bytes = text.getBytes();
      this.update(bytes, bytes.length);
      // The length must be captured before padding, because the padding calls to update also
      // advance count.
      byte[] bits = new byte[8];
      encodeWords(bits, this.count, 8);
      // Bytes already in the partial block; padding brings the total to 56 mod 64 so the 8 length
      // bytes end a block. For an empty text index is 0 and 56 bytes are added (one block); for a
      // 60-byte text 120 - 60 = 60 bytes are added, giving 128 bytes with the length (two blocks).
      int index = (int)(this.count[0] >>> 3) & 63;
      int padLength = index < 56 ? 56 - index : 120 - index;
      this.update(PADDING, padLength);
      this.update(bits, 8);
      // Little-endian bytes of state[0] through state[3], low 32 bits each.
      encodeWords(this.digest, this.state, 16);
      this.hexDigest = "";

      // Each digest byte becomes two hex digits, high nibble first. For a byte value of -85 (0xab)
      // the int is sign-extended, >>> 4 then & 15 leaves 10, giving 'a', and & 15 alone gives 11,
      // giving 'b'.
      for(int i = 0; i < 16; ++i) {
         String current = this.hexDigest;
         StringBuffer builder = new StringBuffer(String.valueOf(current));
         byte value = this.digest[i];
         char[] HEX_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
         char[] pair;
         (pair = new char[2])[0] = HEX_CHARS[value >>> 4 & 15];
         pair[1] = HEX_CHARS[value & 15];
         this.hexDigest = builder.append(new String(pair)).toString();
      }

      return this.hexDigest;
   }

   /**
    * compute resets again on every call, so one instance can hash any number of texts in turn.
    */
   public Md5Digest() {
      this.init();
   }

   /**
    * Zeroes the bit count and loads the standard MD5 initial chaining values.
    */
   private void init() {
      this.count[0] = 0L;
      this.count[1] = 0L;
      this.state[0] = 1732584193L;
      this.state[1] = 4023233417L;
      this.state[2] = 2562383102L;
      this.state[3] = 271733878L;
   }

   /**
    * Takes bits of y where x has a 1 and bits of z elsewhere.
    */
   private static long F(long x, long y, long z) {
      return x & y | ~x & z;
   }

   /**
    * Takes bits of x where z has a 1 and bits of y elsewhere.
    */
   private static long G(long x, long y, long z) {
      return x & z | y & ~z;
   }

   /**
    * Bitwise parity of the three inputs.
    */
   private static long H(long x, long y, long z) {
      return x ^ y ^ z;
   }

   private static long I(long x, long y, long z) {
      return y ^ (x | ~z);
   }

   // 32-bit left rotation; the int result is sign-extended to long
   private static long rotate(long value, long shift) {
      return (int)value << (int)shift | (int)value >>> (int)(32L - shift);
   }

   /**
    * One step: adds the mixing function, message word and constant to a, rotates left by shift and
    * adds b; the caller stores the result back into the register it passed as a. The three round
    * methods below differ only in the mixing function.
    */
   private static long roundF(long a, long b, long c, long d, long word, long shift, long constant) {
      return rotate(a + F(b, c, d) + word + constant, shift) + b;
   }

   private static long roundG(long a, long b, long c, long d, long word, long shift, long constant) {
      return rotate(a + G(b, c, d) + word + constant, shift) + b;
   }

   private static long roundH(long a, long b, long c, long d, long word, long shift, long constant) {
      return rotate(a + H(b, c, d) + word + constant, shift) + b;
   }

   private static long roundI(long a, long b, long c, long d, long word, long shift, long constant) {
      return rotate(a + I(b, c, d) + word + constant, shift) + b;
   }

   /**
    * Feeds length bytes of input: fills the partial block first, transforms each full 64-byte
    * block straight from input, and keeps the tail in buffer. With 6 bytes buffered and length
    * 100, 58 bytes complete the buffered block, no further whole block fits, and the last 42 bytes
    * go to buffer[0..41].
    */
   private void update(byte[] input, int length) {
      byte[] block = new byte[64];
      int index = (int)(this.count[0] >>> 3) & 63;
      // Adds length * 8 to the low bit count; when the new count is below the bits just added,
      // count[1] is bumped.
      if ((this.count[0] += (long)(length << 3)) < (long)(length << 3)) {
         ++this.count[1];
      }

      int partLength = 64 - index;
      // Adds the bits of length * 8 that lie above bit 31 to the high count.
      this.count[1] += (long)(length >>> 29);
      int offset;
      if (length >= partLength) {
         copyBytes(this.buffer, input, index, 0, partLength);
         this.transform(this.buffer);

         // Each pass needs 64 more input bytes, so the loop stops once fewer than 64 remain.
         for(offset = partLength; offset + 63 < length; offset += 64) {
            copyBytes(block, input, 0, offset, 64);
            this.transform(block);
         }

         // The remainder starts a fresh block at buffer[0].
         index = 0;
      } else {
         offset = 0;
      }

      copyBytes(this.buffer, input, index, offset, length - offset);
   }

   private static void copyBytes(byte[] target, byte[] source, int targetOffset, int sourceOffset, int length) {
      for(int i = 0; i < length; ++i) {
         target[targetOffset + i] = source[sourceOffset + i];
      }

   }

   /**
    * Compresses one 64-byte block into state: reads it as 16 little-endian words, runs four rounds
    * of 16 steps, each round with its own mixing function, word order, shifts and constants, then
    * adds the results to the saved state.
    */
   private void transform(byte[] block) {
      long a = this.state[0];
      long b = this.state[1];
      long c = this.state[2];
      long d = this.state[3];
      long[] words = new long[16];
      int wordIndex = 0;

      for(int offset = 0; offset < 64; offset += 4) {
         // toUnsigned keeps a negative byte from setting the high bits of the whole word.
         words[wordIndex] = toUnsigned(block[offset]) | toUnsigned(block[offset + 1]) << 8 | toUnsigned(block[offset + 2]) << 16 | toUnsigned(block[offset + 3]) << 24;
         ++wordIndex;
      }

      a = roundF(a, b, c, d, words[0], 7L, 3614090360L);
      d = roundF(d, a, b, c, words[1], 12L, 3905402710L);
      c = roundF(c, d, a, b, words[2], 17L, 606105819L);
      b = roundF(b, c, d, a, words[3], 22L, 3250441966L);
      a = roundF(a, b, c, d, words[4], 7L, 4118548399L);
      d = roundF(d, a, b, c, words[5], 12L, 1200080426L);
      c = roundF(c, d, a, b, words[6], 17L, 2821735955L);
      b = roundF(b, c, d, a, words[7], 22L, 4249261313L);
      a = roundF(a, b, c, d, words[8], 7L, 1770035416L);
      d = roundF(d, a, b, c, words[9], 12L, 2336552879L);
      c = roundF(c, d, a, b, words[10], 17L, 4294925233L);
      b = roundF(b, c, d, a, words[11], 22L, 2304563134L);
      a = roundF(a, b, c, d, words[12], 7L, 1804603682L);
      d = roundF(d, a, b, c, words[13], 12L, 4254626195L);
      c = roundF(c, d, a, b, words[14], 17L, 2792965006L);
      b = roundF(b, c, d, a, words[15], 22L, 1236535329L);
      a = roundG(a, b, c, d, words[1], 5L, 4129170786L);
      d = roundG(d, a, b, c, words[6], 9L, 3225465664L);
      c = roundG(c, d, a, b, words[11], 14L, 643717713L);
      b = roundG(b, c, d, a, words[0], 20L, 3921069994L);
      a = roundG(a, b, c, d, words[5], 5L, 3593408605L);
      d = roundG(d, a, b, c, words[10], 9L, 38016083L);
      c = roundG(c, d, a, b, words[15], 14L, 3634488961L);
      b = roundG(b, c, d, a, words[4], 20L, 3889429448L);
      a = roundG(a, b, c, d, words[9], 5L, 568446438L);
      d = roundG(d, a, b, c, words[14], 9L, 3275163606L);
      c = roundG(c, d, a, b, words[3], 14L, 4107603335L);
      b = roundG(b, c, d, a, words[8], 20L, 1163531501L);
      a = roundG(a, b, c, d, words[13], 5L, 2850285829L);
      d = roundG(d, a, b, c, words[2], 9L, 4243563512L);
      c = roundG(c, d, a, b, words[7], 14L, 1735328473L);
      b = roundG(b, c, d, a, words[12], 20L, 2368359562L);
      a = roundH(a, b, c, d, words[5], 4L, 4294588738L);
      d = roundH(d, a, b, c, words[8], 11L, 2272392833L);
      c = roundH(c, d, a, b, words[11], 16L, 1839030562L);
      b = roundH(b, c, d, a, words[14], 23L, 4259657740L);
      a = roundH(a, b, c, d, words[1], 4L, 2763975236L);
      d = roundH(d, a, b, c, words[4], 11L, 1272893353L);
      c = roundH(c, d, a, b, words[7], 16L, 4139469664L);
      b = roundH(b, c, d, a, words[10], 23L, 3200236656L);
      a = roundH(a, b, c, d, words[13], 4L, 681279174L);
      d = roundH(d, a, b, c, words[0], 11L, 3936430074L);
      c = roundH(c, d, a, b, words[3], 16L, 3572445317L);
      b = roundH(b, c, d, a, words[6], 23L, 76029189L);
      a = roundH(a, b, c, d, words[9], 4L, 3654602809L);
      d = roundH(d, a, b, c, words[12], 11L, 3873151461L);
      c = roundH(c, d, a, b, words[15], 16L, 530742520L);
      b = roundH(b, c, d, a, words[2], 23L, 3299628645L);
      a = roundI(a, b, c, d, words[0], 6L, 4096336452L);
      d = roundI(d, a, b, c, words[7], 10L, 1126891415L);
      c = roundI(c, d, a, b, words[14], 15L, 2878612391L);
      b = roundI(b, c, d, a, words[5], 21L, 4237533241L);
      a = roundI(a, b, c, d, words[12], 6L, 1700485571L);
      d = roundI(d, a, b, c, words[3], 10L, 2399980690L);
      c = roundI(c, d, a, b, words[10], 15L, 4293915773L);
      b = roundI(b, c, d, a, words[1], 21L, 2240044497L);
      a = roundI(a, b, c, d, words[8], 6L, 1873313359L);
      d = roundI(d, a, b, c, words[15], 10L, 4264355552L);
      c = roundI(c, d, a, b, words[6], 15L, 2734768916L);
      b = roundI(b, c, d, a, words[13], 21L, 1309151649L);
      a = roundI(a, b, c, d, words[4], 6L, 4149444226L);
      d = roundI(d, a, b, c, words[11], 10L, 3174756917L);
      c = roundI(c, d, a, b, words[2], 15L, 718787259L);
      b = roundI(b, c, d, a, words[9], 21L, 3951481745L);
      this.state[0] += a;
      this.state[1] += b;
      this.state[2] += c;
      this.state[3] += d;
   }

   // Writes the low 32 bits of each word as little-endian bytes
   private static void encodeWords(byte[] output, long[] words, int length) {
      int wordIndex = 0;

      for(int offset = 0; offset < length; offset += 4) {
         output[offset] = (byte)((int)(words[wordIndex] & 255L));
         output[offset + 1] = (byte)((int)(words[wordIndex] >>> 8 & 255L));
         output[offset + 2] = (byte)((int)(words[wordIndex] >>> 16 & 255L));
         output[offset + 3] = (byte)((int)(words[wordIndex] >>> 24 & 255L));
         ++wordIndex;
      }

   }

   /**
    * Maps a byte to 0..255, for example -1 to 255.
    */
   private static long toUnsigned(byte value) {
      return value >= 0 ? (long)value : (long)(value & 255);
   }

   /**
    * Uses a fresh instance each call, so callers share no state.
    */
   public static String hash(String text) {
      return (new Md5Digest()).compute(text);
   }
}
