/*
 * Decodes an 84-bit expanded-barcode payload into text by appending a compressed GTIN, a weight
 * and an optional date to one StringBuilder, in bit order. appendPrefixedValue and remainderValue
 * split a value at 100000: the quotient is written inside the bracket and the remainder goes back
 * to the caller.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public final class DateDecodedInformation extends AbstractExpandedDecoder {
    public final String dateAi;
    public final String prefix;

    /**
     * The second argument becomes the prefix and the third becomes the date AI, in that order.
     */
    public DateDecodedInformation(BitArray bits, String str, String str2) {
        super(bits);
        this.dateAi = str2;
        this.prefix = str;
    }

    @Override
    public final void appendPrefixedValue(StringBuilder sb, int i) {
        sb.append('(');
        sb.append(this.prefix);
        // Example: i = 312345 appends "(" + prefix + "3)", and remainderValue returns the 12345
        // left over.
        sb.append((int) (i / 100000));
        sb.append(')');
    }

    @Override
    public final int remainderValue(int i) {
        return i % 100000;
    }

    @Override
    public final String parseInformation() throws NotFoundException {
        // Only a payload of exactly 84 bits is accepted: the GTIN starts at bit 8, the 20-bit
        // weight at 48 and the 16-bit date at 68, which ends at bit 84. Any other size throws
        // NotFoundException.
        if (information.size == 84) {
            StringBuilder sb = new StringBuilder();
            encodeCompressedGtin(sb, 8);
            encodeCompressedWeight(sb, 48, 20);
            int packedDate = com.google.zxing.oned.rss.expanded.decoders.a.c(68, 16, generalDecoder.a);
            // 38400 means no date; otherwise the value packs (year * 12 + month - 1) * 32 + day
            if (packedDate != 38400) {
                sb.append('(');
                sb.append(this.dateAi);
                sb.append(')');
                // Example: 7713 gives day 7713 % 32 = 1, then 241 gives month 241 % 12 + 1 = 2 and
                // year 241 / 12 = 20, so the date is written as 200201.
                int i = packedDate % 32;
                int i2 = packedDate / 32;
                int i3 = (i2 % 12) + 1;
                int i4 = i2 / 12;
                // Each part below 10 gets a leading zero, so year, month and day take at least two
                // digits each.
                if (i4 / 10 == 0) {
                    sb.append('0');
                }
                sb.append(i4);
                if (i3 / 10 == 0) {
                    sb.append('0');
                }
                sb.append(i3);
                if (i / 10 == 0) {
                    sb.append('0');
                }
                sb.append(i);
            }
            return sb.toString();
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
