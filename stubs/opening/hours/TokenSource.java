// Stand-in for the token-manager interface that JavaCC generates beside a parser; OpeningHoursParser
// 0.28.2 ships its token manager without one. Implemented by OpeningHoursLexer.
package opening.hours;

import ch.poole.openinghoursparser.Token;

public interface TokenSource {
    Token nextToken();
}
