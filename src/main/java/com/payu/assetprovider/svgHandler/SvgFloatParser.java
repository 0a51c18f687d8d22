/*
 * Parses a decimal float, with optional sign, fraction and exponent, from a range of a string
 * without allocating, and records in position the index just past what was consumed. Digits build
 * an exact long mantissa. A decimal exponent is derived from the decimal point's offset and any
 * exponent suffix, and the result is scaled through lookup tables. Malformed or out-of-range input
 * yields NaN.
 */
package com.payu.assetprovider.svgHandler;

public class SvgFloatParser {
    /**
     * Float scale factors 10^0 to 10^38, indexed by the exponent; the magnitude check below keeps
     * that index at most 38.
     */
    public static final float[] POWERS_OF_TEN = {1.0f, 10.0f, 100.0f, 1000.0f, 10000.0f, 100000.0f, 1000000.0f, 1.0E7f, 1.0E8f, 1.0E9f, 1.0E10f, 1.0E11f, 1.0E12f, 1.0E13f, 1.0E14f, 1.0E15f, 1.0E16f, 1.0E17f, 1.0E18f, 1.0E19f, 1.0E20f, 1.0E21f, 1.0E22f, 1.0E23f, 1.0E24f, 1.0E25f, 1.0E26f, 1.0E27f, 1.0E28f, 1.0E29f, 1.0E30f, 1.0E31f, 1.0E32f, 1.0E33f, 1.0E34f, 1.0E35f, 1.0E36f, 1.0E37f, 1.0E38f};
    /**
     * Scale factors 10^-0 to 10^-38, indexed by the negated exponent.
     */
    public static final float[] NEGATIVE_POWERS_OF_TEN = {1.0f, 0.1f, 0.01f, 0.001f, 1.0E-4f, 1.0E-5f, 1.0E-6f, 1.0E-7f, 1.0E-8f, 1.0E-9f, 1.0E-10f, 1.0E-11f, 1.0E-12f, 1.0E-13f, 1.0E-14f, 1.0E-15f, 1.0E-16f, 1.0E-17f, 1.0E-18f, 1.0E-19f, 1.0E-20f, 1.0E-21f, 1.0E-22f, 1.0E-23f, 1.0E-24f, 1.0E-25f, 1.0E-26f, 1.0E-27f, 1.0E-28f, 1.0E-29f, 1.0E-30f, 1.0E-31f, 1.0E-32f, 1.0E-33f, 1.0E-34f, 1.0E-35f, 1.0E-36f, 1.0E-37f, 1.0E-38f};
    /**
     * Index where the last parse stopped; read it after each call.
     */
    public int position;

    /**
     * Parses a float from str between start and end. After the call, position points
     * just past the parsed number. Returns NaN when no valid number is found.
     */
    public float parseFloat(String str, int start, int end) {
        this.position = start;
        if (start >= end) {
            return Float.NaN;
        }
        char firstChar = str.charAt(start);
        boolean negative;
        // An optional leading sign is consumed; only the magnitude is accumulated and the sign is
        // applied at the end.
        if (firstChar != '+') {
            if (firstChar != '-') {
                negative = false;
            } else {
                negative = true;
                this.position++;
            }
        } else {
            negative = false;
            this.position++;
        }
        int numberStart = this.position;
        long mantissa = 0;
        int numDigits = 0;
        // Zeros after the last significant digit are held back here until another digit follows;
        // later this holds the decimal exponent.
        int exponent = 0;
        // Zeros before the first nonzero digit add nothing to the mantissa but move the exponent
        // when a decimal point is present.
        int leadingZeroes = 0;
        boolean decimalSeen = false;
        // Offset of the decimal point from numberStart, in characters.
        int decimalPos = 0;
        while (true) {
            int current = this.position;
            if (current >= end) {
                break;
            }
            char ch = str.charAt(current);
            if (ch == '0') {
                if (numDigits == 0) {
                    leadingZeroes++;
                } else {
                    exponent++;
                }
            } else if (ch >= '1' && ch <= '9') {
                // A nonzero digit makes the held-back zeros significant, so they join the digit
                // count and are multiplied in; e.g. "105" holds one zero after 1, then builds 10
                // and then 105.
                numDigits += exponent;
                for (; exponent > 0; exponent--) {
                    // 922337203685477580 is Long.MAX_VALUE / 10, so a larger mantissa would
                    // overflow when multiplied by 10; such input returns NaN.
                    if (mantissa > 922337203685477580L) {
                        return Float.NaN;
                    }
                    mantissa *= 10;
                }
                if (mantissa > 922337203685477580L) {
                    return Float.NaN;
                }
                mantissa = (mantissa * 10) + (ch - '0');
                numDigits++;
                // Adding the final digit can still wrap past Long.MAX_VALUE, which shows up as a
                // negative value.
                if (mantissa < 0) {
                    return Float.NaN;
                }
            } else {
                if (ch != '.' || decimalSeen) {
                    break;
                }
                decimalPos = this.position - numberStart;
                decimalSeen = true;
            }
            this.position++;
        }
        if (decimalSeen && this.position == decimalPos + 1) {
            return Float.NaN;
        }
        // With no nonzero digit, zeros alone such as "0.0" parse as zero with one digit; input
        // with no digits at all is NaN.
        if (numDigits == 0) {
            if (leadingZeroes == 0) {
                return Float.NaN;
            }
            numDigits = 1;
        }
        if (decimalSeen) {
            // With a decimal point the exponent is recomputed and held-back trailing zeros are
            // dropped; e.g. "12.50" gives mantissa 125, three digits and the point at 2, so the
            // exponent is 2-0-3 = -1, giving 12.5.
            exponent = decimalPos - leadingZeroes - numDigits;
        }
        int afterNumber = this.position;
        if (afterNumber < end) {
            char expChar = str.charAt(afterNumber);
            // An exponent needs a digit after its optional sign: "1e" at the end or "1e+" with
            // nothing after returns NaN.
            if (expChar == 'E' || expChar == 'e') {
                int expPos = this.position + 1;
                this.position = expPos;
                if (expPos == end) {
                    return Float.NaN;
                }
                char signChar = str.charAt(expPos);
                boolean abortExponent;
                boolean expNegative;
                if (signChar != '+') {
                    if (signChar != '-') {
                        switch (signChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                expNegative = false;
                                abortExponent = false;
                                break;
                            default:
                                // Not an exponent: step back so the 'E' is left unparsed
                                this.position--;
                                abortExponent = true;
                                expNegative = false;
                                break;
                        }
                    } else {
                        expNegative = true;
                        this.position++;
                        abortExponent = false;
                    }
                } else {
                    expNegative = false;
                    this.position++;
                    abortExponent = false;
                }
                if (!abortExponent) {
                    int expStart = this.position;
                    int expValue = 0;
                    while (true) {
                        int current = this.position;
                        if (current >= end) {
                            break;
                        }
                        char digit = str.charAt(current);
                        if (digit < '0' || digit > '9') {
                            break;
                        }
                        if (expValue > 922337203685477580L) {
                            return Float.NaN;
                        }
                        expValue = expValue * 10 + (digit - '0');
                        this.position++;
                    }
                    if (this.position == expStart) {
                        return Float.NaN;
                    }
                    if (expNegative) {
                        exponent -= expValue;
                    } else {
                        exponent += expValue;
                    }
                }
            }
        }
        // Rough decimal order of the value; outside -44 to 39, about float's range including
        // subnormals, the result is NaN rather than zero or infinity.
        int magnitude = numDigits + exponent;
        if (magnitude <= 39 && magnitude >= -44) {
            float f = (float) mantissa;
            if (mantissa != 0) {
                if (exponent > 0) {
                    f *= POWERS_OF_TEN[exponent];
                } else if (exponent < 0) {
                    // The table stops at 10^-38, so deeper exponents are first pre-scaled by
                    // 10^-20 in double; e.g. exponent -40 becomes 10^-20 and then a table lookup
                    // of 10^-20.
                    if (exponent < -38) {
                        f = (float) (f * 1.0E-20d);
                        exponent += 20;
                    }
                    f *= NEGATIVE_POWERS_OF_TEN[-exponent];
                }
            }
            return negative ? -f : f;
        }
        return Float.NaN;
    }
}
