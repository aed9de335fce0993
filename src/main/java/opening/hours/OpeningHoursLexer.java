/*
 * Splits character input from a CharStream into Token objects, one per nextToken call. In mode 0
 * the first character picks one of three routes: a one-character token, hand-written checks for
 * fixed literals such as "24/7" and "||", or scanState. scanState is a table-driven automaton that
 * follows many states at once in two halves of stateStack and keeps the longest match. A failed
 * literal check hands over to it through recordMismatch. A double quote switches to mode 1, where
 * characters come back one at a time until the closing quote. The scanners leave tokenKind and
 * matchLength in shared fields, which nextToken turns into a token, a value and a mode change.
 */
package opening.hours;

import util.Codec;
import java.io.IOException;
import java.util.Locale;

/**
 * The static tables never change and are indexed by token kind, follow-set position or character
 * bit. The instance fields hold the one scan in progress, which nextToken and the scanning helpers
 * read and write in turn, so one instance serves one stream.
 */
public final class OpeningHoursLexer implements TokenSource
{
    /**
     * Successor states that pushRange and pushTokens copy onto stateStack, always as an inclusive
     * index range. scanState requests the ranges 0–3, 4–6, 7–9, 10–19, 20–23, 24–25, 26–31, 32–37
     * and 38–40, which cover all 41 entries. For example pushRange(24, 25) pushes states 56 and
     * 58, and pushRange(38, 40) pushes 28, 29 and 31.
     */
    public static final int[] followStates = {
        68, 102, 104, 106, 97, 99, 100, 89, 91, 93, 67, 68, 70, 71, 72, 38, 74, 75, 81, 86, 60, 62, 63,
        65, 56, 58, 48, 50, 38, 37, 52, 54, 36, 37, 38, 40, 43, 46, 28, 29, 31
    };
    
    /**
     * Fixed image per token kind, 0 to 34. createToken uses a non-null entry as it is and
     * otherwise takes the matched text from the reader. So "24/7" (kind 18) and "||" (kind 17)
     * always get these exact images, while kind 9, accepted for 'H' or 'h', gets its image from
     * the reader.
     */
    public static final String[] tokenTexts = {
        "", null, ",", ";", ":", "+", null, "/", ".", null, "[", "]", "\"", null, null,
        null, null, "||", "24/7", null, null, null, null, null, null, null, null, null,
        null, null, null, null, "(", ")", null
    };
    
    /**
     * Each table is four longs, 256 bits, one per value of a character's low byte: the word is (ch
     * & 255) >> 6 and the bit is 1L << (ch & 63). matchesMask chooses among letterMasks,
     * digitMasks and spaceMasks by the high byte. separatorMasks is tested only for characters
     * whose high byte is 32.
     */
    public static final long[] letterMasks = {0L, 0L, 4294967296L, 0L};
    public static final long[] digitMasks = {2044L, 0L, 0L, 0L};
    public static final long[] spaceMasks = {1L, 0L, 0L, 0L};
    public static final long[] separatorMasks = {1572864L, 0L, 0L, 0L};
    /**
     * Used only in mode 1. extendedMasks is indexed by the high byte (word charGroup >> 6, bit
     * charGroup & 63), and extendedMasksLow by the low byte when the high byte is 0. With these
     * values every character from 128 upward passes.
     */
    public static final long[] extendedMasks = {-2L, -1L, -1L, -1L};
    public static final long[] extendedMasksLow = {0L, 0L, -1L, -1L};
    
    /**
     * Mode to enter after a token of each kind, where -1 means stay. Only kind 12, the opening '"'
     * in mode 0, leads to mode 1, and only kind 13, the '"' recognised in mode 1, leads back to
     * mode 0.
     */
    public static final int[] nextLexState = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    
    /**
     * Bit sets over token kinds, with word kind >> 6 and bit 1L << (kind & 63); one word each is
     * enough for kinds up to 63. nextToken returns a kind found in finalTokens. Failing that, a
     * kind in chainTokens, which holds only bit 1 for kind 1, is linked into the special-token
     * chain. Any other kind is consumed and dropped.
     */
    public static final long[] finalTokens = {34359738365L};
    public static final long[] chainTokens = {2L};
    
    /**
     * One stamp per automaton state, 107 states: the generation in which pushState last pushed
     * that state. pushState skips a state already stamped with the current generation, so a state
     * reached along two paths for one character is stored once. Direct stateStack writes and
     * pushRange do not check the stamp.
     */
    public final int[] lastGeneration = new int[107];
    /**
     * Two halves of 107 slots, 0–106 and 107–213. While scanState reads the states active at the
     * current character from one half, it pushes those for the next character into the other, then
     * swaps. Mode 1 uses the same scheme with halves starting at slots 0 and 2.
     */
    public final int[] stateStack = new int[214];
    public final CharStream reader;
    /**
     * Best kind found so far in the current scan; Integer.MAX_VALUE means none. The nextState > k
     * guards in the automaton usually keep the smallest kind proposed at one character.
     */
    public int tokenKind;
    /**
     * Zero-based index of the last character of the best match, so the token spans matchLength + 1
     * characters; nextToken backs the reader up to that point.
     */
    public int matchLength;
    /**
     * Next free slot in stateStack, inside whichever half is collecting states for the next
     * character.
     */
    public int stackTop;
    /**
     * Advanced once per examined character by both automaton loops and compared with the
     * lastGeneration stamps.
     */
    public int generation;
    /**
     * Character under examination. The helpers read ahead into it, so after a scan it holds the
     * last character read, which the error report passes on.
     */
    public char currentChar;
    public final StringBuilder buffer = new StringBuilder();
    /**
     * Aliases buffer. nextToken empties it before each scan, and the value-building cases append
     * the matched text to it.
     */
    public StringBuilder text = buffer;
    /**
     * Lexical mode: 0 for ordinary input and 1 after an opening quote. It changes only through
     * nextLexState, once a token kind is settled.
     */
    public int lexState = 0;
    
    public OpeningHoursLexer(CharStream reader) {
        this.reader = reader;
    }
    
    /**
     * True when a character from 128 upward is in one of three tables picked by its high byte: 0
     * selects letterMasks, 0x30 spaceMasks and 0x20 digitMasks. The index and bit come from the
     * low byte. Any other high byte returns false, so characters outside these three 256-character
     * blocks never pass.
     */
    public static final boolean matchesMask(int charClass, int index, long bit) {
        return switch (charClass) {
            case 0 -> (letterMasks[index] & bit) != 0L;
            case 0x30 -> (spaceMasks[index] & bit) != 0L;
            case 0x20 -> (digitMasks[index] & bit) != 0L;
            default -> false;
        };
    }
    
    /**
     * Returns the next token to the caller. Each pass reads one character, scans a match in the
     * current mode and backs up to the match end. It then returns a token, or appends a kind-1
     * token to the special-token chain and loops, or drops the kind and loops. Running out of
     * input at the start of a pass returns a kind-0 token carrying that chain.
     */
    @Override
    public final Token nextToken() {
        // Characters read by the latest scan, as returned by the scanners; together with
        // matchLength it gives how many characters to push back.
        int scanPosition = 0;
        // Tail of the chain of kind-1 tokens met since the last returned token. The returned
        // token's specialToken points at it; earlier ones are reachable backward through
        // specialToken and forward through next.
        Token specialToken = null;
        
        while (true) {
            try {
                // tokenBegin becomes the position of the token's first character only after a
                // successful read; createToken takes beginLine and beginColumn from it.
                reader.tokenBegin = -1;
                char ch = reader.readChar();
                reader.tokenBegin = reader.bufferPosition;
                currentChar = ch;
            } catch (IOException e) {
                // No character is left for a new token, so kind 0 is built from its fixed
                // tokenTexts entry. It still carries any pending special tokens.
                tokenKind = 0;
                Token eofToken = createToken();
                eofToken.specialToken = specialToken;
                return eofToken;
            }
            
            text = buffer;
            text.setLength(0);
            
            if (lexState != 0) {
                if (lexState == 1) {
                    // Mode 1 runs a one-state automaton inline, with halves starting at slots 0
                    // and 2. Nothing in this branch pushes a state, so after the first character
                    // the pushed half is empty and the loop breaks; every mode-1 token is one
                    // character. For the characters '"', 'a', 'b', '"' the kinds are 12 (still in
                    // mode 0), then 14, 14 and 13.
                    tokenKind = Integer.MAX_VALUE;
                    matchLength = 0;
                    stackTop = 2;
                    stateStack[0] = 0;
                    scanPosition = 0;
                    int nextActiveState = 0;
                    int nextState = Integer.MAX_VALUE;
                    int stackIndex = 1;
                    
                    while (true) {
                        // Same generation wrap as in scanState, applied to the counter both loops
                        // share.
                        if (++generation == Integer.MAX_VALUE) {
                            generation = -2147483647;
                            int index = 107;
                            while (index > 0) {
                                lastGeneration[index - 1] = Integer.MIN_VALUE;
                                --index;
                            }
                        }
                        
                        char ch = currentChar;
                        
                        // Below '@' the character's own bit is tested against a mask that lacks
                        // only bit 34, the bit of '"'. Any other character proposes kind 14, and
                        // '"' proposes kind 13, the closing quote.
                        if (ch < '@') {
                            long bitSet = 1L << ch;
                            do {
                                --stackIndex;
                                int state = stateStack[stackIndex];
                                if (state == 0) {
                                    if ((bitSet & ~0x400000000L) != 0L) {
                                        if (nextState > 14)
                                            nextState = 14;
                                    } else if (currentChar == '"' && nextState > 13) {
                                        nextState = 13;
                                    }
                                } else if (state == 1 && (bitSet & ~0x400000000L) != 0L) {
                                    nextState = 14;
                                }
                            } while (stackIndex != nextActiveState);
                        } else if (ch < 128) {
                            long bitSet = 1L << (ch & 63);
                            do {
                                --stackIndex;
                                if (stateStack[stackIndex] == 0 && (bitSet & ~0x10000000L) != 0L)
                                    nextState = 14;
                            } while (stackIndex != nextActiveState);
                        } else {
                            // From 128 upward, a non-zero high byte is looked up in extendedMasks,
                            // and characters 128 to 255 look up their low byte in
                            // extendedMasksLow.
                            int charGroup = ch >> 8;
                            int groupIndex = charGroup >> 6;
                            long groupBit = 1L << (charGroup & 63);
                            
                            int lowGroup = (ch & 255) >> 6;
                            long lowBit = 1L << (ch & 63);
                            
                            do {
                                --stackIndex;
                                if (stateStack[stackIndex] == 0 && (charGroup != 0
                                        ? (extendedMasks[groupIndex] & groupBit) != 0L
                                        : (extendedMasksLow[lowGroup] & lowBit) != 0L) && nextState > 14)
                                    nextState = 14;
                            } while (stackIndex != nextActiveState);
                        }
                        
                        // A kind proposed at this character becomes the best match ending at index
                        // scanPosition.
                        if (nextState != Integer.MAX_VALUE) {
                            tokenKind = nextState;
                            matchLength = scanPosition;
                            nextState = Integer.MAX_VALUE;
                        }
                        
                        ++scanPosition;
                        // Swap halves: the top of the filled half becomes the read position, and
                        // the other half becomes the target for pushes.
                        stackIndex = stackTop;
                        stackTop = nextActiveState;
                        nextActiveState = 2 - nextActiveState;
                        
                        if (stackIndex != nextActiveState) {
                            try {
                                currentChar = reader.readChar();
                                continue;
                            } catch (IOException e) {
                                // end of input ends the match
                            }
                        }
                        
                        // Nothing was recorded, but one character is still consumed, as kind 34.
                        // createToken takes its image from the reader because tokenTexts has no
                        // entry for it.
                        if (matchLength == 0 && tokenKind > 34)
                            tokenKind = 34;
                        break;
                    }
                }
            } else {
                tokenKind = Integer.MAX_VALUE;
                matchLength = 0;
                
                // First-character dispatch. Punctuation with a fixed image is accepted at once by
                // acceptToken(0, kind), which reads nothing further. ' ', '2', 'E' or 'e', 'W' or
                // 'w', and '|' start multi-character literals; the long passed along is the bit of
                // the literal's kind, e.g. 262144L is 1L << 18 for kind 18. Any other character
                // starts the automaton in state 0 at index 0.
                switch (currentChar) {
                    case ' ':
                        // A space starts the four-character literal of space, 'T', 'O', space
                        // (kind 31, either case). A space that does not continue it becomes a
                        // one-character kind-1 token through recordMismatch.
                        scanPosition = scanFirstPart(2147483648L);
                        break;
                    case '"':
                        // The opening quote; nextLexState[12] switches the following calls to mode
                        // 1.
                        scanPosition = acceptToken(0, 12);
                        break;
                    case '(':
                        scanPosition = acceptToken(0, 32);
                        break;
                    case ')':
                        scanPosition = acceptToken(0, 33);
                        break;
                    case '+':
                        scanPosition = acceptToken(0, 5);
                        break;
                    case ',':
                        scanPosition = acceptToken(0, 2);
                        break;
                    case '.':
                        scanPosition = acceptToken(0, 8);
                        break;
                    case '/':
                        scanPosition = acceptToken(0, 7);
                        break;
                    // '2' starts "24/7": '2', '4', '/', '7' reach acceptToken(3, 18) in
                    // scanTimePart, which returns 4 with matchLength 3, so nothing is backed up. A
                    // '2' that does not continue the literal is resumed in automaton state 32 as
                    // kind 15.
                    case '2':
                        scanPosition = scanFirstPart(262144L);
                        break;
                    case ':':
                        scanPosition = acceptToken(0, 4);
                        break;
                    case ';':
                        scanPosition = acceptToken(0, 3);
                        break;
                    case 'E':
                    case 'e':
                        scanPosition = scanFirstPart(134217728L);
                        break;
                    // 'H' or 'h' is a one-character kind 9 token and never enters the automaton.
                    case 'H':
                    case 'h':
                        scanPosition = acceptToken(0, 9);
                        break;
                    case 'W':
                    case 'w':
                        scanPosition = scanFirstPart(1048576L);
                        break;
                    case '[':
                        scanPosition = acceptToken(0, 10);
                        break;
                    case ']':
                        scanPosition = acceptToken(0, 11);
                        break;
                    case '|':
                        scanPosition = scanFirstPart(131072L);
                        break;
                    default:
                        scanPosition = scanState(0, 0);
                        break;
                }
                
                if (matchLength == 0 && tokenKind > 34)
                    tokenKind = 34;
            }
            
            // No kind at all after the scan, so control leaves the loop for the error report
            // below.
            if (tokenKind == Integer.MAX_VALUE)
                break;
            
            // Push back what was read past the best match. For "24/x" the literal check reads four
            // characters and recordMismatch records "24" (kind 15, matchLength 1). backup(2) then
            // returns "/x" to the stream for the next call.
            if (matchLength + 1 < scanPosition)
                reader.backup(scanPosition - matchLength - 1);
            
            int wordIndex = tokenKind >> 6;
            long kindBit = 1L << (tokenKind & 63);
            
            if ((finalTokens[wordIndex] & kindBit) != 0L) {
                Token newToken = createToken();
                newToken.specialToken = specialToken;
                
                // Kinds 21 to 28 also get a value. getSuffix is asked for matchLength + 1
                // characters, the token's length, and the result is appended to the emptied
                // buffer. That text is then passed through Codec.convert, cut, mapped, or
                // case-folded with Locale.US, so the outcome does not depend on the default
                // locale.
                switch (tokenKind) {
                    case 21:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        newToken.value = Codec.convert(text.toString());
                        break;
                    case 22:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        // Only the first two characters of the converted text are kept; a
                        // converted result of length five keeps indices 0 and 1.
                        newToken.value = Codec.convert(text.toString()).substring(0, 2);
                        break;
                    case 23: {
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        // Lower-casing first lets "DO", "Do" and "do" all map to "Th"; any text
                        // outside the seven listed pairs leaves the value null.
                        String value = text.toString().toLowerCase(Locale.US);
                        // German day abbreviations become English ones
                        value = switch (value) {
                            case "di" -> "Tu";
                            case "do" -> "Th";
                            case "fr" -> "Fr";
                            case "mi" -> "We";
                            case "mo" -> "Mo";
                            case "sa" -> "Sa";
                            case "so" -> "Su";
                            
                            default -> null;
                        };
                        newToken.value = value;
                        break;
                    }
                    case 24:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        newToken.value = Codec.convert(text.toString());
                        break;
                    case 25:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        // Kind 25 is the one kind upper-cased. Kinds 26 to 28 are lower-cased, so
                        // a kind-27 "EASTER" gets "easter".
                        newToken.value = text.toString().toUpperCase(Locale.US);
                        break;
                    case 26:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        newToken.value = text.toString().toLowerCase(Locale.US);
                        break;
                    case 27:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        newToken.value = text.toString().toLowerCase(Locale.US);
                        break;
                    case 28:
                        text.append(reader.getSuffix(matchLength + 1 + 0));
                        newToken.value = text.toString().toLowerCase(Locale.US);
                        break;
                    default:
                        break;
                }
                
                // The mode change applies from the next call on; this token was scanned in the old
                // mode.
                int newState = nextLexState[tokenKind];
                if (newState != -1)
                    lexState = newState;
                
                return newToken;
            }
            
            // Kind 1: the token is built and linked after the previous one in both directions, and
            // scanning continues, so it never reaches the caller directly.
            if ((chainTokens[wordIndex] & kindBit) != 0L) {
                Token newToken = createToken();
                
                if (specialToken != null) {
                    newToken.specialToken = specialToken;
                    specialToken.next = newToken;
                }
                
                specialToken = newToken;
            }
            
            // Dropped kinds still apply their mode change before the loop reads on.
            int newState = nextLexState[tokenKind];
            if (newState != -1)
                lexState = newState;
        }
        
        // Error report: line and column are read at the current buffer position first. One more
        // character is then read as a probe, and a successful read is undone with backup(1). At
        // end of input the column instead moves past currentChar, or to column 0 of the next line
        // when currentChar is '\n' or '\r'.
        int errorLine = reader.bufferLines[reader.bufferPosition];
        int errorColumn = reader.bufferColumns[reader.bufferPosition];
        boolean eofSeen;
        String errorAfter;
        
        try {
            reader.readChar();
            reader.backup(1);
            errorAfter = null;
            eofSeen = false;
        } catch (IOException exception) {
            // With at most one character scanned there is no earlier text to show, so errorAfter
            // is empty rather than the reader's image.
            errorAfter = scanPosition <= 1 ? "" : reader.getImage();
            if (currentChar != '\n' && currentChar != '\r') {
                errorColumn++;
            } else {
                errorLine++;
                errorColumn = 0;
            }
            eofSeen = true;
        }
        
        // Not at end of input: a second backup(1) steps back once more before getImage, and the
        // image is reported only when more than one character was scanned.
        if (!eofSeen) {
            reader.backup(1);
            errorAfter = scanPosition > 1 ? reader.getImage() : "";
        }
        
        // eofSeen, the position, the scanned text and the offending character go to
        // ParseException2 in that order.
        throw new ParseException2(eofSeen, errorLine, errorColumn, errorAfter, currentChar);
    }
    
    /**
     * Adds a state to the half being filled unless lastGeneration shows it was already added for
     * this character, then stamps it with the current generation.
     */
    public final void pushState(int state) {
        if (lastGeneration[state] != generation) {
            stateStack[stackTop++] = state;
            lastGeneration[state] = generation;
        }
    }
    
    /**
     * Builds a Token of the current tokenKind. The image is the fixed tokenTexts entry, or the
     * reader's image when that entry is null. Begin line and column are looked up at tokenBegin.
     * It relies on tokenKind and tokenBegin being set for this token, so nextToken calls it only
     * after the scan and the backup.
     */
    public final Token createToken() {
        String image = tokenTexts[tokenKind];
        if (image == null) {
            image = reader.getImage();
        }
        
        int beginLine = reader.bufferLines[reader.tokenBegin];
        int beginColumn = reader.bufferColumns[reader.tokenBegin];
        int endLine = reader.bufferLines[reader.bufferPosition];
        int endColumn = reader.bufferColumns[reader.bufferPosition];
        
        Token token = new Token(tokenKind, image);
        token.beginLine = beginLine;
        token.beginColumn = beginColumn;
        return token;
    }
    
    /**
     * Records a literal ending at index length and returns the count of characters read, length +
     * 1. acceptToken(3, 18) after "24/7" stores matchLength 3 and returns 4, and acceptToken(0, 2)
     * for ',' returns 1.
     */
    public final int acceptToken(int length, int kind) {
        tokenKind = kind;
        matchLength = length;
        return length + 1;
    }
    
    /**
     * Copies followStates[start] through followStates[end], both inclusive, straight onto
     * stateStack without the generation check. The loop stops only when the index equals end, so
     * start must not exceed end.
     */
    public final void pushRange(int start, int end) {
        while (true) {
            int index = start++;
            stateStack[stackTop++] = followStates[index];
            if (index == end) {
                return;
            }
        }
    }
    
    /**
     * Same inclusive range, but through pushState, so a state already pushed for this character is
     * skipped. pushTokens(10, 19) offers the ten states 67, 68, 70, 71, 72, 38, 74, 75, 81 and 86.
     */
    public final void pushTokens(int start, int end) {
        while (true) {
            pushState(followStates[start++]);
            if (start == end + 1) {
                return;
            }
        }
    }
    
    /**
     * Settles a failed literal check. state is the index of the last confirmed literal character
     * (0 after one, 1 after two, 2 after three), and bit names the literal being tried. It records
     * in tokenKind and matchLength the token the confirmed prefix already forms. It returns the
     * automaton state to resume in at the next character, or -1 when there is none.
     */
    public final int recordMismatch(int state, long bit) {
        switch (state) {
            // One character confirmed: 'W' resumes in state 56 with nothing recorded. '2' records
            // kind 15, with matchLength staying 0, and resumes in state 32. A space records kind 1
            // and stops. 'E' and '|' record nothing.
            case 0:
                if ((bit & 0x100000L) != 0L) {
                    return 56;
                }
                
                if ((bit & 0x40000L) != 0L) {
                    tokenKind = 15;
                    return 32;
                }
                
                if ((bit & 0x80000000L) != 0L) {
                    tokenKind = 1;
                }
                
                return -1;
            // Two confirmed: "24" is kind 15 with matchLength 1, and "WE" is kind 21 with
            // matchLength 1, resuming in state 57. A lone space is kept as kind 1 only when
            // nothing longer was recorded.
            case 1:
                if ((bit & 0x40000L) != 0L) {
                    tokenKind = 15;
                    matchLength = 1;
                    return 32;
                }
                
                if ((bit & 0x100000L) != 0L) {
                    tokenKind = 21;
                    matchLength = 1;
                    return 57;
                }
                
                if ((bit & 0x80000000L) != 0L && matchLength == 0) {
                    tokenKind = 1;
                    matchLength = 0;
                }
                
                return -1;
            // Three confirmed: the two-character kind is recorded only if no match of at least two
            // characters exists yet, and the automaton is not resumed. For "WEEX" this records
            // "WE" as kind 21, scanState(-1, 3) returns 4 at once, and nextToken backs up two
            // characters.
            case 2:
                if ((bit & 0x40000L) != 0L) {
                    if (matchLength < 1) {
                        tokenKind = 15;
                        matchLength = 1;
                    }
                    
                    return -1;
                }
                
                if ((bit & 0x100000L) != 0L) {
                    if (matchLength < 1) {
                        tokenKind = 21;
                        matchLength = 1;
                    }
                    
                    return -1;
                }
                
                if ((bit & 0x80000000L) != 0L && matchLength == 0) {
                    tokenKind = 1;
                    matchLength = 0;
                }
                
                return -1;
            // Same outcome as case 2, for a failure one character later.
            case 3:
                if ((bit & 0x40000L) != 0L) {
                    if (matchLength < 1) {
                        tokenKind = 15;
                        matchLength = 1;
                    }
                    
                    return -1;
                }
                
                if ((bit & 0x100000L) != 0L) {
                    if (matchLength < 1) {
                        tokenKind = 21;
                        matchLength = 1;
                    }
                    
                    return -1;
                }
                
                if ((bit & 0x80000000L) != 0L && matchLength == 0) {
                    tokenKind = 1;
                    matchLength = 0;
                }
                
                return -1;
            default:
                return -1;
        }
    }
    
    /**
     * Runs the automaton from startState, with currentChar at index length of the token. Each
     * round walks every state in the current half: a state tests the character, may push
     * successors into the other half, and may propose a kind for a match ending here. It stops
     * when no state survives or input ends, returning length + 1 at the last character examined,
     * the number read. A startState of -1 matches no case, so scanState(-1, n) returns n + 1
     * without reading.
     */
    public final int scanState(int startState, int length) {
        // The current half starts at slot 0 holding only startState, with position 1 as its top;
        // pushes go to the half starting at 107.
        stackTop = 107;
        stateStack[0] = startState;
        int startsAt = 0;
        int position = 1;
        int nextState = Integer.MAX_VALUE;
        
        while (true) {
            // Integer.MAX_VALUE is skipped: generation restarts one above Integer.MIN_VALUE and
            // every lastGeneration entry is stamped with MIN_VALUE. No stale stamp can then equal
            // a generation in use and block a push.
            if (++generation == Integer.MAX_VALUE) {
                generation = -2147483647;
                int index = 107;
                while (index > 0) {
                    lastGeneration[index - 1] = Integer.MIN_VALUE;
                    --index;
                }
            }
            
            char ch = currentChar;
            
            // Three character ranges. Below '@' the mask bit is 1L << ch. From '@' to 127 it is 1L
            // << (ch & 63), so a character and the one 32 above it test bits n and n + 32 of the
            // same mask. From 128 up the character tables decide.
            if (ch < '@') {
                long bit = 1L << ch;
                
                do {
                    --position;
                    switch (stateStack[position]) {
                        case 0:
                            // State 0 below '@': one class proposes kind 15 and pushes state 32,
                            // which repeats on the same class, so a run of those characters is one
                            // kind-15 token. Another class proposes kind 1, and '-' proposes kind
                            // 6.
                            if ((bit & 0x3ff000000000000L) != 0L) {
                                if (nextState > 15)
                                    nextState = 15;
                                pushState(32);
                            } else if ((bit & 0x100002600L) != 0L) {
                                if (nextState > 1)
                                    nextState = 1;
                            } else if (currentChar == '-' && nextState > 6) {
                                nextState = 6;
                            }
                            break;
                        case 1:
                            if (currentChar == '-')
                                nextState = 6;
                            break;
                        // Dotted forms: state 19 moves on '.' to 20, 20 moves on one letter class
                        // to 21, and 21 proposes kind 29 on '.'. States 23, 24 and 25 do the same
                        // for kind 30. State 0 starts both, and also pushes 100 and 95, which
                        // propose 29 and 30 for the same two letters without dots.
                        case 19:
                            if (currentChar == '.')
                                stateStack[stackTop++] = 20;
                            break;
                        case 21:
                            if (currentChar == '.' && nextState > 29)
                                nextState = 29;
                            break;
                        case 23:
                            if (currentChar == '.')
                                stateStack[stackTop++] = 24;
                            break;
                        case 25:
                            if (currentChar == '.' && nextState > 30)
                                nextState = 30;
                            break;
                        case 32:
                            if ((bit & 0x3ff000000000000L) != 0L) {
                                pushState(32);
                                nextState = 15;
                            }
                            break;
                        default:
                            break;
                    }
                } while (position != startsAt);
            } else if (ch < 128) {
                long bit = 1L << (ch & 63);
                
                do {
                    --position;
                    // states that leave the switch with break accept token kind 24
                    switch (stateStack[position]) {
                        // State 0 from '@' to 127: the first matching letter class starts its
                        // chains, by a followStates range or a single state. The two trailing ifs
                        // add states 23 and 19 for two of those classes, so the same first letter
                        // also begins a dotted form.
                        case 0:
                            if ((bit & 0x10000000100000L) != 0L) {
                                pushTokens(0, 3);
                            } else if ((bit & 0x200000002L) != 0L) {
                                pushRange(4, 6);
                            } else if ((bit & 0x1000000010000L) != 0L) {
                                pushState(75);
                                pushState(95);
                            } else if ((bit & 0x800000008000L) != 0L) {
                                pushRange(7, 9);
                            } else if ((bit & 0x8000000080000L) != 0L) {
                                pushTokens(10, 19);
                            } else if ((bit & 0x4000000040L) != 0L) {
                                pushRange(20, 23);
                            } else if ((bit & 0x80000000800000L) != 0L) {
                                pushRange(24, 25);
                            } else if ((bit & 0x200000002000L) != 0L) {
                                pushTokens(26, 31);
                            } else if ((bit & 0x1000000010L) != 0L) {
                                pushTokens(32, 37);
                            } else if ((bit & 0x40000000400L) != 0L) {
                                pushRange(38, 40);
                            } else if ((bit & 0x20000000200000L) != 0L) {
                                stateStack[stackTop++] = 16;
                            } else if ((bit & 0x800000008L) != 0L) {
                                stateStack[stackTop++] = 9;
                            } else if ((bit & 0x400000004000L) != 0L) {
                                stateStack[stackTop++] = 3;
                            }
                            if ((bit & 0x1000000010000L) != 0L) {
                                stateStack[stackTop++] = 23;
                                continue;
                            }
                            if ((bit & 0x200000002L) != 0L) {
                                stateStack[stackTop++] = 19;
                            }
                            continue;
                        // Cases 2 to 106 follow one pattern: test one letter class, then either
                        // push the next state of a chain or, at the chain's end, propose its kind.
                        // For example state 0 pushes 3, 3 pushes 2, and 2 breaks to kind 24, so
                        // that chain accepts three characters.
                        case 2:
                            if ((bit & 0x40000000400000L) != 0L)
                                break;
                            continue;
                        case 3:
                            if ((bit & 0x800000008000L) != 0L)
                                stateStack[stackTop++] = 2;
                            continue;
                        case 4:
                            if ((bit & 0x400000004000L) != 0L)
                                stateStack[stackTop++] = 3;
                            continue;
                        case 5:
                            if ((bit & 0x1000000010L) != 0L && nextState > 28)
                                nextState = 28;
                            continue;
                        case 6:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 5;
                            continue;
                        case 7:
                            if ((bit & 0x8000000080000L) != 0L)
                                stateStack[stackTop++] = 6;
                            continue;
                        case 8:
                            if ((bit & 0x800000008000L) != 0L)
                                stateStack[stackTop++] = 7;
                            continue;
                        case 9:
                            if ((bit & 0x100000001000L) != 0L)
                                stateStack[stackTop++] = 8;
                            continue;
                        case 10:
                            if ((bit & 0x800000008L) != 0L)
                                stateStack[stackTop++] = 9;
                            continue;
                        // Longest chain here: state 0 pushes 16, then 16 → 15 → 14 → 13 → 12 → 11,
                        // and 11 proposes kind 28 at the seventh character. State 90 also feeds
                        // 11.
                        case 11:
                            if ((bit & 0x400000004000L) != 0L && nextState > 28)
                                nextState = 28;
                            continue;
                        case 12:
                            if ((bit & 0x80000000800000L) != 0L)
                                pushState(11);
                            continue;
                        case 13:
                            if ((bit & 0x800000008000L) != 0L)
                                stateStack[stackTop++] = 12;
                            continue;
                        case 14:
                            if ((bit & 0x400000004000L) != 0L)
                                stateStack[stackTop++] = 13;
                            continue;
                        case 15:
                            if ((bit & 0x80000000800L) != 0L)
                                stateStack[stackTop++] = 14;
                            continue;
                        case 16:
                            if ((bit & 0x400000004000L) != 0L)
                                stateStack[stackTop++] = 15;
                            continue;
                        case 17:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 16;
                            continue;
                        case 18:
                            if ((bit & 0x200000002L) != 0L)
                                stateStack[stackTop++] = 19;
                            continue;
                        case 20:
                            if ((bit & 0x200000002000L) != 0L)
                                stateStack[stackTop++] = 21;
                            continue;
                        case 22:
                            if ((bit & 0x1000000010000L) != 0L)
                                stateStack[stackTop++] = 23;
                            continue;
                        case 24:
                            if ((bit & 0x200000002000L) != 0L)
                                stateStack[stackTop++] = 25;
                            continue;
                        case 26:
                            if ((bit & 0x40000000400L) != 0L)
                                pushRange(38, 40);
                            continue;
                        // Most break cases test nextState > 24 first, so a smaller kind proposed
                        // earlier at this character survives; cases 64 and 98 break without that
                        // test.
                        case 27:
                            if ((bit & 0x400000004000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 28:
                            if ((bit & 0x200000002L) != 0L)
                                pushState(27);
                            continue;
                        case 29:
                            if ((bit & 0x20000000200000L) != 0L)
                                pushState(27);
                            continue;
                        case 30:
                            if ((bit & 0x100000001000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 31:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 30;
                            continue;
                        case 33:
                            if ((bit & 0x1000000010L) != 0L)
                                pushTokens(32, 37);
                            continue;
                        // State 34 proposes kind 19 and also pushes 35, which proposes 19 for one
                        // further letter. So from state 0, through 36, both the three- and the
                        // four-character forms are kind 19, and the longer wins.
                        case 34:
                            if ((bit & 0x200000002000000L) == 0L)
                                continue;
                            if (nextState > 19)
                                nextState = 19;
                            stateStack[stackTop++] = 35;
                            continue;
                        case 35:
                            if ((bit & 0x8000000080000L) != 0L && nextState > 19)
                                nextState = 19;
                            continue;
                        case 36:
                            if ((bit & 0x200000002L) != 0L)
                                stateStack[stackTop++] = 34;
                            continue;
                        case 37:
                            if ((bit & 0x20000000200L) != 0L && nextState > 23)
                                nextState = 23;
                            continue;
                        case 38:
                            if ((bit & 0x800000008000L) != 0L && nextState > 23)
                                nextState = 23;
                            continue;
                        case 39:
                            if ((bit & 0x800000008L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 40:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 39;
                            continue;
                        case 41:
                            if ((bit & 0x400000004000L) != 0L && nextState > 26)
                                nextState = 26;
                            continue;
                        case 42:
                            if ((bit & 0x80000000800000L) != 0L)
                                stateStack[stackTop++] = 41;
                            continue;
                        case 43:
                            if ((bit & 0x200000002L) != 0L)
                                stateStack[stackTop++] = 42;
                            continue;
                        case 44:
                            if ((bit & 0x80000000800L) != 0L && nextState > 26)
                                nextState = 26;
                            continue;
                        case 45:
                            if ((bit & 0x8000000080000L) != 0L)
                                stateStack[stackTop++] = 44;
                            continue;
                        case 46:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 45;
                            continue;
                        case 47:
                            if ((bit & 0x200000002000L) != 0L)
                                pushTokens(26, 31);
                            continue;
                        case 48:
                            if ((bit & 0x800000008000L) != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        case 49:
                            if ((bit & 0x400000004000L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 50:
                            if ((bit & 0x800000008000L) != 0L)
                                pushState(49);
                            continue;
                        case 51:
                            if ((bit & 0x4000000040000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 52:
                            if ((bit & 0x200000002L) != 0L)
                                pushState(51);
                            continue;
                        case 53:
                            if ((bit & 0x200000002000000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 54:
                            if ((bit & 0x200000002L) != 0L)
                                stateStack[stackTop++] = 53;
                            continue;
                        case 55:
                            if ((bit & 0x80000000800000L) != 0L)
                                pushRange(24, 25);
                            continue;
                        // recordMismatch resumes here after a 'W' that the literal check gave up
                        // on at the next character. State 56 proposes kind 21 and pushes 57, and
                        // 57 proposes kind 22 on one more character. recordMismatch also resumes
                        // at 57 after "WE", which it has already recorded as kind 21.
                        case 56: {
                            long matched = bit & 0x2000000020L;
                            if (matched != 0L)
                                stateStack[stackTop++] = 57;
                            if (matched != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        }
                        case 57:
                            if ((bit & 0x1000000010L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 58:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 57;
                            continue;
                        case 59:
                            if ((bit & 0x4000000040L) != 0L)
                                pushRange(20, 23);
                            continue;
                        case 60:
                            if ((bit & 0x4000000040000L) != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        case 61:
                            if ((bit & 0x20000000200L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 62:
                            if ((bit & 0x4000000040000L) != 0L)
                                stateStack[stackTop++] = 61;
                            continue;
                        case 63:
                            if ((bit & 0x4000000040000L) != 0L && nextState > 23)
                                nextState = 23;
                            continue;
                        case 64:
                            if ((bit & 0x400000004L) != 0L)
                                break;
                            continue;
                        case 65:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 64;
                            continue;
                        case 66:
                            if ((bit & 0x8000000080000L) != 0L)
                                pushTokens(10, 19);
                            continue;
                        case 67:
                            if ((bit & 0x200000002L) != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        case 68:
                            if ((bit & 0x20000000200000L) != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        case 69:
                            if ((bit & 0x10000000100000L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 70:
                            if ((bit & 0x200000002L) != 0L)
                                stateStack[stackTop++] = 69;
                            continue;
                        case 71:
                            if ((bit & 0x20000000200000L) != 0L)
                                pushState(49);
                            continue;
                        case 72:
                            if ((bit & 0x200000002L) != 0L && nextState > 23)
                                nextState = 23;
                            continue;
                        case 73:
                            if ((bit & 0x1000000010000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 74:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 73;
                            continue;
                        case 75:
                            if ((bit & 0x10000000100L) != 0L && nextState > 25)
                                nextState = 25;
                            continue;
                        case 76:
                            if ((bit & 0x2000000020L) != 0L && nextState > 26)
                                nextState = 26;
                            continue;
                        case 77:
                            if ((bit & 0x8000000080000L) != 0L)
                                stateStack[stackTop++] = 76;
                            continue;
                        case 78:
                            if ((bit & 0x20000000200L) != 0L)
                                stateStack[stackTop++] = 77;
                            continue;
                        case 79:
                            if ((bit & 0x4000000040000L) != 0L)
                                stateStack[stackTop++] = 78;
                            continue;
                        case 80:
                            if ((bit & 0x400000004000L) != 0L)
                                stateStack[stackTop++] = 79;
                            continue;
                        case 81:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 80;
                            continue;
                        case 82:
                            if ((bit & 0x10000000100000L) != 0L && nextState > 26)
                                nextState = 26;
                            continue;
                        case 83:
                            if ((bit & 0x2000000020L) != 0L)
                                stateStack[stackTop++] = 82;
                            continue;
                        case 84:
                            if ((bit & 0x8000000080000L) != 0L)
                                stateStack[stackTop++] = 83;
                            continue;
                        case 85:
                            if ((bit & 0x400000004000L) != 0L)
                                stateStack[stackTop++] = 84;
                            continue;
                        case 86:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 85;
                            continue;
                        case 87:
                            if ((bit & 0x800000008000L) != 0L)
                                pushRange(7, 9);
                            continue;
                        case 88:
                            if ((bit & 0x10000000100000L) != 0L && nextState > 24)
                                break;
                            continue;
                        case 89:
                            if ((bit & 0x800000008L) != 0L)
                                stateStack[stackTop++] = 88;
                            continue;
                        case 90:
                            if ((bit & 0x2000000020L) != 0L)
                                pushState(11);
                            continue;
                        case 91:
                            if ((bit & 0x1000000010000L) != 0L)
                                stateStack[stackTop++] = 90;
                            continue;
                        case 92:
                            if ((bit & 0x4000000040L) != 0L && nextState > 28)
                                nextState = 28;
                            continue;
                        case 93:
                            if ((bit & 0x4000000040L) != 0L)
                                stateStack[stackTop++] = 92;
                            continue;
                        case 94:
                            if ((bit & 0x1000000010000L) != 0L) {
                                pushState(75);
                                pushState(95);
                            }
                            continue;
                        case 95:
                            if ((bit & 0x200000002000L) != 0L && nextState > 30)
                                nextState = 30;
                            continue;
                        case 96:
                            if ((bit & 0x200000002L) != 0L)
                                pushRange(4, 6);
                            continue;
                        case 97:
                            if ((bit & 0x1000000010000L) != 0L)
                                pushState(51);
                            continue;
                        case 98:
                            if ((bit & 0x8000000080L) != 0L)
                                break;
                            continue;
                        case 99:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 98;
                            continue;
                        case 100:
                            if ((bit & 0x200000002000L) != 0L && nextState > 29)
                                nextState = 29;
                            continue;
                        case 101:
                            if ((bit & 0x10000000100000L) != 0L)
                                pushTokens(0, 3);
                            continue;
                        case 102:
                            if ((bit & 0x10000000100L) != 0L && nextState > 21)
                                nextState = 21;
                            continue;
                        case 103:
                            if ((bit & 0x2000000020L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 104:
                            if ((bit & 0x20000000200000L) != 0L)
                                stateStack[stackTop++] = 103;
                            continue;
                        case 105:
                            if ((bit & 0x20000000200000L) != 0L && nextState > 22)
                                nextState = 22;
                            continue;
                        case 106:
                            if ((bit & 0x10000000100L) != 0L)
                                stateStack[stackTop++] = 105;
                            continue;
                        default:
                            continue;
                    }
                    nextState = 24;
                } while (position != startsAt);
            } else {
                // From 128 up only states 0 and 1 react. State 0 proposes kind 1 when matchesMask
                // accepts the character. States 0 and 1 propose kind 6 when the high byte is 32
                // and separatorMasks has the low-byte bit.
                int charGroup = ch >> 8;
                int classIndex = (ch & 255) >> 6;
                long lowBit = 1L << (ch & 63);
                
                do {
                    --position;
                    int kind = stateStack[position];
                    
                    if (kind != 0) {
                        if (kind == 1 && charGroup == 32 && (separatorMasks[classIndex] & lowBit) != 0L
                                && nextState > 6)
                            nextState = 6;
                    } else {
                        if (matchesMask(charGroup, classIndex, lowBit) && nextState > 1)
                            nextState = 1;
                        
                        if (charGroup == 32 && (separatorMasks[classIndex] & lowBit) != 0L && nextState > 6)
                            nextState = 6;
                    }
                } while (position != startsAt);
            }
            
            // The best match so far ends at index length; later characters overwrite it, which is
            // why the longest match wins.
            if (nextState != Integer.MAX_VALUE) {
                tokenKind = nextState;
                matchLength = length;
                nextState = Integer.MAX_VALUE;
            }
            
            // Swap halves: position becomes the top of the half just filled, stackTop restarts at
            // the old half, and startsAt flips between 0 and 107. If the filled half is empty no
            // state can use another character, so the scan ends without reading one.
            length++;
            position = stackTop;
            stackTop = startsAt;
            startsAt = 107 - startsAt;
            if (position == startsAt)
                return length;
            
            // The next character is read only when some state survives; at end of input whatever
            // was recorded stands.
            try {
                currentChar = reader.readChar();
            } catch (IOException e) {
                return length;
            }
        }
    }
    
    /**
     * Hands a failed literal over to the automaton. recordMismatch records what the confirmed
     * prefix matched and picks the resume state, and scanState goes on at currentChar, which is at
     * index state + 1. For '2' then 'A', scanFallback(0, 262144L) records kind 15, state 32
     * ignores 'A' and scanState returns 2. nextToken then backs up one character, leaving the
     * token "2".
     */
    public final int scanFallback(int state, long bit) {
        int nextState = recordMismatch(state, bit);
        return scanState(nextState, state + 1);
    }
    
    /**
     * Checks the second character of a literal. bit holds the one literal picked by the first
     * character, and each case passes on the literal this character would continue; scanSecondPart
     * goes on only if the two agree. '|' ends "||" here with acceptToken(1, 17). At end of input
     * recordMismatch settles the first character and one character counts as read.
     */
    public final int scanFirstPart(long bit) {
        try {
            currentChar = reader.readChar();
        } catch (IOException e) {
            recordMismatch(0, bit);
            return 1;
        }
        
        switch (currentChar) {
            case '4':
                return scanSecondPart(bit, 262144L);
            case 'A':
            case 'a':
                return scanSecondPart(bit, 134217728L);
            case 'E':
            case 'e':
                return scanSecondPart(bit, 1048576L);
            case 'T':
            case 't':
                return scanSecondPart(bit, 2147483648L);
            case '|':
                return (bit & 131072L) != 0L ? acceptToken(1, 17) : scanFallback(0, bit);
            default:
                return scanFallback(0, bit);
        }
    }
    
    /**
     * Keeps only the literal that the first two characters both allow. For '2' then '4' both masks
     * are 262144L, so active stays non-zero. '2' then 'A' leaves zero and falls back with one
     * character confirmed. At end of input two characters have been read.
     */
    public final int scanSecondPart(long bit, long mask) {
        long active = mask & bit;
        if (active == 0L) {
            return scanFallback(0, bit);
        }
        
        try {
            currentChar = reader.readChar();
        } catch (IOException e) {
            recordMismatch(1, active);
            return 2;
        }
        
        // The third character picks the literal again: '/' for "24/7", 'E' for "WEEK", 'O' for the
        // spaced literal and 'S' for "EASTER".
        return switch (currentChar) {
            case '/' -> scanTimePart(active, 262144L);
            case 'E', 'e' -> scanTimePart(active, 1048576L);
            case 'O', 'o' -> scanTimePart(active, 2147483648L);
            case 'S', 's' -> scanTimePart(active, 134217728L);
            default -> scanFallback(1, active);
        };
    }
    
    /**
     * Third check, using the same intersection. The fourth character then completes the space
     * literal (kind 31), "24/7" (kind 18) or "WEEK" (kind 20), each with acceptToken(3, kind), or
     * continues "EASTER" on 'T'. A fourth character that fits none of these leaves the switch and
     * falls back with three characters confirmed.
     */
    public final int scanTimePart(long bit, long mask) {
        long active = mask & bit;
        if (active == 0L) {
            return scanFallback(1, bit);
        }
        
        try {
            currentChar = reader.readChar();
        } catch (IOException e) {
            recordMismatch(2, active);
            return 3;
        }
        
        switch (currentChar) {
            case ' ':
                if ((active & 0x80000000L) != 0L)
                    return acceptToken(3, 31);
                break;
            case '7':
                if ((active & 0x40000L) != 0L)
                    return acceptToken(3, 18);
                break;
            case 'K':
            case 'k':
                if ((active & 0x100000L) != 0L)
                    return acceptToken(3, 20);
                break;
            case 'T':
            // result counts the characters read, 4 through 'T'. Each further character either
            // advances, or ends at end of input with recordMismatch and the count so far.
            // Otherwise it falls back with the index of the last confirmed character, 3 or 4.
            case 't': {
                long easterActive = 0x8000000L & active;
                int result;
                if (easterActive == 0L) {
                    result = scanFallback(2, active);
                } else {
                    result = 4;
                    char fourth;
                    try {
                        fourth = reader.readChar();
                        currentChar = fourth;
                    } catch (IOException e) {
                        recordMismatch(3, easterActive);
                        return result;
                    }
                    if (fourth != 'E' && fourth != 'e') {
                        result = scanFallback(3, easterActive);
                    } else {
                        long lastActive = easterActive & 0x8000000L;
                        if (lastActive == 0L) {
                            result = scanFallback(3, easterActive);
                        } else {
                            char fifth;
                            try {
                                fifth = reader.readChar();
                                currentChar = fifth;
                            } catch (IOException e) {
                                recordMismatch(4, lastActive);
                                return 5;
                            }
                            // acceptToken(5, 27) returns 6 for the whole word; nextToken later
                            // lower-cases kind 27, so "Easter" yields "easter".
                            result = (fifth == 'R' || fifth == 'r') && (0x8000000L & lastActive) != 0L
                                    ? acceptToken(5, 27)
                                    : scanFallback(4, lastActive);
                        }
                    }
                }
                return result;
            }
            default:
                break;
        }
        
        // Fourth characters that matched a case but not the active literal also end up here, e.g.
        // '7' after " TO", which leaves a one-character kind-1 space.
        return scanFallback(2, active);
    }
}
