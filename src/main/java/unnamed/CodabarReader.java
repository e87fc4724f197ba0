/*
 * Decodes one scanned image row as a Codabar barcode for zxing. decodeRow first turns the row into
 * alternating white and black run lengths in mCounters. It then tries each bar run as a start
 * character through decodeCharacter and scans forward eight runs per character into mResult. Quiet
 * zones and bar and space widths are checked before a Result is built. mCounters, mCounterLength
 * and mResult are instance state reused on every call, so one reader must not decode two rows at
 * once.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

public final class CodabarReader extends OneDReader {

  /**
   * decodeCharacter returns one index that selects both a pattern in CHARACTER_ENCODINGS and the
   * character here, so the two arrays must stay in the same order.
   */
  public static final char[] ALPHABET = "0123456789-$:/.+ABCD".toCharArray();
  public static final int[] CHARACTER_ENCODINGS = {
      0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048, // 0-9
      0x00c, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E, // -$:/.+ABCD
  };
  /**
   * A candidate start must decode to one of these, and scanning stops at the next one.
   */
  public static final char[] START_END_CHARS = {'A', 'B', 'C', 'D'};

  /**
   * While scanning it holds ALPHABET indices stored as chars; it is then rewritten in place to the
   * real characters.
   */
  public final StringBuilder mResult = new StringBuilder(20);
  /**
   * Index 0 is the white run before the first bar; after that, odd indices are bars and even ones
   * are spaces.
   */
  public int[] mCounters = new int[80];
  public int mCounterLength = 0;

  public static boolean arrayContains(char[] array, char key) {
    if (array != null) {
      for (char c : array) {
        if (c == key) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType,?> hints)
      throws NotFoundException {

    // Resets the shared state so that runs from an earlier row don't leak into this one.
    Arrays.fill(mCounters, 0);
    mCounterLength = 0;

    // Counting starts at the first white pixel; a row with none throws at once.
    int i = row.getNextUnset(0);
    int numberOfBits = row.getSize();
    if (i >= numberOfBits) {
      throw NotFoundException.getNotFoundInstance();
    }

    boolean isWhite = true;
    int count = 0;
    while (i < numberOfBits) {
      // A pixel of the current colour extends the run. A change stores the finished run, flips the
      // colour and starts a new run of length 1.
      if (row.get(i) != isWhite) {
        count++;
      } else {
        mCounters[mCounterLength] = count;
        mCounterLength++;
        // Called after every store, so the next index written is always inside the array.
        ensureCapacity(mCounterLength);
        count = 1;
        isWhite = !isWhite;
      }
      i++;
    }

    // The last run ends at the row edge rather than at a colour change, so it is stored here.
    mCounters[mCounterLength] = count;
    mCounterLength++;
    ensureCapacity(mCounterLength);

    // Only odd indices are tried, because those are bar runs.
    for (i = 1; i < mCounterLength; i += 2) {

      // Loop over patterns starting at 1
      int charOffset = decodeCharacter(i);
      if (charOffset == -1
          || !arrayContains(START_END_CHARS, ALPHABET[charOffset])) {
        continue;
      }

      int patternSize = 0;
      for (int j = i; j < i + 7; j++) {
        patternSize += mCounters[j];
      }

      // The whitespace before the start character must be at least half its width
      if (i != 1 && mCounters[i - 1] < patternSize / 2) {
        continue;
      }

      // Scan the remainder of the row to see if we can build a complete message
      int pos = i;

      mResult.setLength(0);
      int charOffsetPos;
      // Each character is 7 runs plus one gap, so pos advances by 8. An undecodable character ends
      // the whole row with NotFoundException instead of moving on to the next candidate.
      do {
        charOffsetPos = decodeCharacter(pos);
        if (charOffsetPos == -1) {
          throw NotFoundException.getNotFoundInstance();
        }
        final int multiplier = 8;
        pos += multiplier;

        mResult.append((char) charOffsetPos);

        // Continue until a second start/end character is found or the counters run out
      } while (!(mResult.length() > 1 && arrayContains(START_END_CHARS, ALPHABET[charOffsetPos])) && pos < mCounterLength);

      // The whitespace after the end character must be at least half its width
      int trailingWhitespace = mCounters[pos - 1];
      // Sums the last character's seven runs, pos-8 to pos-2; pos-1 is the white run after it.
      int patternEndSize = 0;
      for (int j = pos - 8; j < pos - 1; j++) {
        patternEndSize += mCounters[j];
      }

      // The quiet-zone check is skipped when the symbol reaches the end of the row.
      if (pos < mCounterLength && trailingWhitespace < patternEndSize / 2) {
        throw NotFoundException.getNotFoundInstance();
      }

      // Verify the widths of the bars and spaces of each character
      int[] sums = {0, 0, 0, 0};
      int[] counts = {0, 0, 0, 0};
      int end = mResult.length() - 1;

      // Sum narrow and wide elements, separately for bars and spaces
      for (int j = 0, position = i; j <= end; j++, position += 8) {
        // Category = wide bit * 2 + (k & 1): 0 is a narrow bar, 1 a narrow space, 2 a wide bar, 3
        // a wide space. The pattern's low bit belongs to run k = 6, so bits are read as k counts
        // down.
        int pattern = CHARACTER_ENCODINGS[mResult.charAt(j)];
        for (int k = 6; k >= 0; k--) {
          int category = (pattern & 1) * 2 + (k & 1);
          sums[category] += mCounters[position + k];
          counts[category]++;
          pattern >>= 1;
        }
      }

      float[] maximums = new float[4];
      float[] minimums = new float[4];
      for (int j = 0; j < 2; j++) {
        minimums[j] = 0.0f;
        float narrowAverage = (float) sums[j] / counts[j];
        float wideSum = sums[j + 2];
        float wideCount = counts[j + 2];
        // The narrow maximum and the wide minimum are the midpoint of the narrow and wide
        // averages, and the wide maximum is about twice the wide average. Example: narrow bars
        // total 8 over 4 runs (2.0) and wide bars 12 over 2 (6.0), giving narrow max 4.0, wide min
        // 4.0 and wide max (24 + 1.5) / 2 = 12.75.
        maximums[j] = minimums[j + 2] = (wideSum / wideCount + narrowAverage) / 2.0f;
        maximums[j + 2] = (wideSum * 2.0f + 1.5f) / wideCount;
      }

      // Analyze each character
      for (int j = 0, position2 = i; j <= end; j++, position2 += 8) {
        int pattern2 = CHARACTER_ENCODINGS[mResult.charAt(j)];
        for (int k = 6; k >= 0; k--) {
          int category = (pattern2 & 1) * 2 + (k & 1);
          float size = mCounters[position2 + k];
          // A single run outside its category's range rejects the row.
          if (size < minimums[category] || size > maximums[category]) {
            throw NotFoundException.getNotFoundInstance();
          }
          pattern2 >>= 1;
        }
      }

      for (int j = 0; j < mResult.length(); j++) {
        // Turns the stored indices into ALPHABET characters.
        mResult.setCharAt(j, ALPHABET[mResult.charAt(j)]);
      }

      char startchar = mResult.charAt(0);
      if (!arrayContains(START_END_CHARS, startchar)) {
        throw NotFoundException.getNotFoundInstance();
      }

      char endchar = mResult.charAt(mResult.length() - 1);
      if (!arrayContains(START_END_CHARS, endchar)) {
        throw NotFoundException.getNotFoundInstance();
      }

      // At least four characters are required, so at least two data characters sit between start
      // and end.
      if (mResult.length() <= 3) {
        throw NotFoundException.getNotFoundInstance();
      }

      // The start and end characters are kept only when the hints contain
      // RETURN_CODABAR_START_END.
      if (hints == null || !hints.containsKey(DecodeHintType.RETURN_CODABAR_START_END)) {
        // Trim chars from start/end
        mResult.deleteCharAt(mResult.length() - 1);
        mResult.deleteCharAt(0);
      }

      // left is the start character's offset as a sum of run widths, counted from the first white
      // pixel and not from pixel 0. right stops before run pos-1, the white after the last
      // character.
      int runningCount = 0;
      for (int k = 0; k < i; k++) {
        runningCount += mCounters[k];
      }
      float left = runningCount;
      for (int k = i; k < pos - 1; k++) {
        runningCount += mCounters[k];
      }
      float right = runningCount;
      Result decodeResult = new Result(mResult.toString(),
          null,
          new ResultPoint[]{ new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)},
          BarcodeFormat.CODABAR);
      decodeResult.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]F0");
      return decodeResult;
    }

    // Reached only when no odd index decodes to a start character with enough white before it.
    throw NotFoundException.getNotFoundInstance();
  }

  /**
   * @return the index in {@link #CHARACTER_ENCODINGS} of the character starting at the given counter offset, or -1
   */
  public final int decodeCharacter(int offset) {
    int pos = offset;
    // Needs runs offset to offset+7, the seven of the character and the gap after it; otherwise it
    // returns -1.
    int end = pos + 7;
    if (end >= mCounterLength) {
      return -1;
    }
    int[] counters = mCounters;

    int minEpsilonCount0 = Integer.MAX_VALUE;
    int maxEpsilonCount0 = 0;
    for (int j = pos; j < end; j+=2) {
      int counter = counters[j];
      if (counter < minEpsilonCount0) {
        minEpsilonCount0 = counter;
      }
      if (counter > maxEpsilonCount0) {
        maxEpsilonCount0 = counter;
      }
    }

    // Bars, at even steps from offset, and spaces get separate thresholds, each at the midpoint of
    // its narrowest and widest run.
    int threshold0 = (minEpsilonCount0 + maxEpsilonCount0) / 2;

    int minEpsilonCount1 = Integer.MAX_VALUE;
    int maxEpsilonCount1 = 0;
    for (int j = pos + 1; j < end; j+=2) {
      int counter = counters[j];
      if (counter < minEpsilonCount1) {
        minEpsilonCount1 = counter;
      }
      if (counter > maxEpsilonCount1) {
        maxEpsilonCount1 = counter;
      }
    }

    int threshold1 = (minEpsilonCount1 + maxEpsilonCount1) / 2;

    int bitmask = 1 << 7;
    int pattern = 0;
    // Builds a 7-bit pattern with the first run as the high bit; each run wider than its threshold
    // sets its bit. Example: runs {2,2,2,6,2,2,6} give both thresholds 4 and set the bits for runs
    // 3 and 6, pattern 0b0001001. If all bars are equal, no bar bit is set.
    for (int i = 0; i < 7; i++) {
      int threshold = (i & 1) == 0 ? threshold0 : threshold1;
      bitmask >>= 1;
      if (counters[pos + i] > threshold) {
        pattern |= bitmask;
      }
    }

    // Returns the first index whose encoding equals the pattern, or -1 if none does.
    for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
      if (CHARACTER_ENCODINGS[i] == pattern) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Doubles the array to pos * 2 once pos reaches its length; copying pos entries keeps every
   * stored run.
   */
  private void ensureCapacity(int pos) {
    if (pos >= mCounters.length) {
      int[] temp = new int[pos * 2];
      System.arraycopy(mCounters, 0, temp, 0, pos);
      mCounters = temp;
    }
  }
}
